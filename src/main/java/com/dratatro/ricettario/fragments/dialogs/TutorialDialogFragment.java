package com.dratatro.ricettario.fragments.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dratatro.ricettario.R;
import com.dratatro.ricettario.tools.PersistentPreferences;

/**
 * Explains the home tabs. Once closed, the "tutorial_showed" preference is set, so MainActivity
 * stops opening it on launch; the drawer can still show it again.
 */
public class TutorialDialogFragment extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_tutorial, container, false);
        view.findViewById(R.id.tutorial_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        PersistentPreferences.setPreference("tutorial_showed", "1");
    }
}
