package com.dratatro.ricettario.tools;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * A TextWatcher that tells which EditText changed, so one watcher class can serve recycled rows.
 */
public abstract class MyTextWatcher implements TextWatcher {
    private final EditText editText;

    public MyTextWatcher(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        afterTextChanged(editText, s);
    }

    public abstract void afterTextChanged(EditText editText, Editable s);
}
