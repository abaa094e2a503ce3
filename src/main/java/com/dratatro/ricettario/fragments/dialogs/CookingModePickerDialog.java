/*
 * Lets the user pick a cooking mode from an AlertDialog list and reports it to the listener set
 * through setOnCookingModeSelectedListener before dismissing. onCreate always requests the first
 * page of cooking modes from Bridge; no cached data is used. The list fills when a successful
 * CookingModesResponse arrives on the HTTP bus, which the dialog listens to only between onResume
 * and onPause.
 */
package com.dratatro.ricettario.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dratatro.ricettario.KenwoodApp;
import com.dratatro.ricettario.R;
import com.dratatro.ricettario.adapters.CookingModesAdapter;
import com.dratatro.ricettario.api.Bridge;
import com.dratatro.ricettario.api.responses.CookingModesResponse;
import com.dratatro.ricettario.models.CookingMode;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class CookingModePickerDialog extends DialogFragment {
    private ListView list;
    private CookingModesAdapter adapter;
    private ArrayList<CookingMode> modes;
    private OnCookingModeSelectedListener onCookingModeSelectedListener;

    public interface OnCookingModeSelectedListener {
        public void onCookingModeSelected(CookingMode cookingMode);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Page 1 is requested on every creation. The reply is handled in onCookingModesRespose
        // once the dialog is registered in onResume.
        Bridge.getCookingModes(1);
    }

    @Override public void onResume() {
        super.onResume();
        KenwoodApp.getInstance().getHttpBus().register(this);
    }

    @Override public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_product_picker, null);
        list = view.findViewById(R.id.dialog_product_picker_list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if(onCookingModeSelectedListener != null) {
                    // i indexes the list last passed to the adapter, so the tapped row and the
                    // mode reported match.
                    onCookingModeSelectedListener.onCookingModeSelected(modes.get(i));
                }
                dismiss();
            }
        });

        // modes is still null here, because responses are handled only after onResume. The adapter
        // is built with null and filled by onCookingModesRespose.
        adapter = new CookingModesAdapter(getActivity(), modes);
        list.setAdapter(adapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setTitle(getString(R.string.select_a_course));
        return builder.create();
    }

    @Subscribe
    public void onCookingModesRespose(CookingModesResponse response) {
        if(!response.hasError()) {
            // The whole list is replaced with the response's modes. An error response keeps
            // whatever was shown.
            modes = response.getCookingModes();
            adapter.updateData(modes);
        }
    }

    @Override public void onPause() {
        super.onPause();
        KenwoodApp.getInstance().getHttpBus().unregister(this);
    }

    /**
     * Plain field, not kept in the saved state, so it has to be set on each instance to receive
     * the selection.
     */
    public void setOnCookingModeSelectedListener(OnCookingModeSelectedListener onCookingModeSelectedListener) {
        this.onCookingModeSelectedListener = onCookingModeSelectedListener;
    }
}
