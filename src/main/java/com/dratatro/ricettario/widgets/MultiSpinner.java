/*
 * Replaces the spinner's own dropdown with a dialog built from items and the shared selected
 * array, so setItems must run first. Each later change flows from the dialog's checkboxes into
 * selected, and then, on dismiss, into the one-line summary and the listener.
 */
package com.dratatro.ricettario.widgets;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner that opens a multi-choice dialog. It shows the chosen items' names, or allText when
 * none or all are chosen, and reports the choice to its listener when the dialog closes.
 */
public class MultiSpinner extends Spinner implements DialogInterface.OnMultiChoiceClickListener {

    public interface MultiSpinnerListener {
        void onItemsSelected(boolean[] selected);
    }

    private List<String> items;
    private boolean[] selected;
    private String allText;
    private MultiSpinnerListener listener;

    public MultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItems(List<String> items, String allText, MultiSpinnerListener listener) {
        this.items = items;
        this.allText = allText;
        this.listener = listener;
        // Each setItems clears the choice by making a fresh array of all false, as long as items.
        selected = new boolean[items.size()];
        showSelection();
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        selected[which] = isChecked;
    }

    @Override
    public boolean performClick() {
        // Before setItems there is nothing to show, so a click is swallowed.
        if (items == null) return true;
        new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(items.toArray(new CharSequence[items.size()]), selected, this)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Runs on any dismissal, whether by OK or by back, so the listener hears
                        // of every close; it receives the field itself, not a copy.
                        showSelection();
                        if (listener != null) listener.onItemsSelected(selected);
                    }
                })
                .show();
        return true;
    }

    private void showSelection() {
        List<String> chosen = new ArrayList<>();
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) chosen.add(items.get(i));
        }
        // Items A, B, C with A and C checked give "A, C"; none checked, or all three checked, give
        // allText.
        String text = chosen.isEmpty() || chosen.size() == items.size() ? allText : TextUtils.join(", ", chosen);
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, new String[]{text}));
    }
}
