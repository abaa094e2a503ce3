/*
 * Declares an empty generic DialogFragment that adds no behaviour to its parent.
 */
package com.dratatro.ricettario.fragments.dialogs;

import android.support.v4.app.DialogFragment;

public class BasePickerDialog<T> extends DialogFragment {
}
