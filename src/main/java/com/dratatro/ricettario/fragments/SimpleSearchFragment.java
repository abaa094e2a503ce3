/*
 * Shows a fixed search layout and nothing more: onCreateView inflates layout_simple_search without
 * a parent, and the fragment wires no views, listeners or data.
 */
package com.dratatro.ricettario.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dratatro.ricettario.R;

public class SimpleSearchFragment extends Fragment {

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_simple_search, null);
    }
}
