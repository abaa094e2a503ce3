/*
 * Lets the user pick an ingredient from an AlertDialog list and reports it to the listener set
 * through setListener before dismissing. onCreate asks Bridge for the ingredients page held in
 * currentPage, which starts at 1, and no cached list is used. The list appears when a successful
 * IngredientsResponse arrives on the HTTP bus, which the dialog listens to only between onResume
 * and onPause. Each successful response replaces the whole list given to the adapter.
 */
package com.dratatro.ricettario.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dratatro.ricettario.KenwoodApp;
import com.dratatro.ricettario.R;
import com.dratatro.ricettario.adapters.IngredientsListAdapter;
import com.dratatro.ricettario.api.Bridge;
import com.dratatro.ricettario.api.responses.IngredientsResponse;
import com.dratatro.ricettario.models.Ingredient;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class IngredientsPickerDialog extends DialogFragment {
    private ArrayList<Ingredient> ingredients;
    private ListView list;
    private IngredientsListAdapter adapter;
    private onIngredientPickedListener listener;
    private int currentPage = 1;

    public interface onIngredientPickedListener {
        void onIngredientPicked(Ingredient ingredient);
    }

    @Override
    public void onResume() {
        super.onResume();
        KenwoodApp.getInstance().getHttpBus().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        KenwoodApp.getInstance().getHttpBus().unregister(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sent on every creation. The reply reaches onIngredientsResponse only after registration
        // in onResume.
        Bridge.getIngredients(currentPage);
    }

    @Subscribe
    public void onIngredientsResponse(IngredientsResponse response) {
        if(!response.hasError()) {
            // An error response keeps the previous list and the adapter unchanged.
            ingredients = response.getIngredients();
            adapter.updateData(ingredients);
        }
    }

    @Override
    public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_product_picker, null);
        list = view.findViewById(R.id.dialog_product_picker_list);

        // ingredients is still null here, since responses are handled only after onResume. The
        // adapter is built with null and filled by onIngredientsResponse.
        adapter = new IngredientsListAdapter(getActivity(), ingredients);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                if(listener != null) {
                    // pos indexes the list last passed to the adapter, so the reported ingredient
                    // matches the tapped row.
                    Ingredient ingredient = ingredients.get(pos);
                    listener.onIngredientPicked(ingredient);
                }
                dismiss();
            }
        });

        list.setAdapter(adapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setTitle(getString(R.string.select_ingredient));

        return builder.create();
    }

    /**
     * Plain field, not kept in the saved state, so it has to be set on each instance to receive
     * the pick.
     */
    public void setListener(onIngredientPickedListener listener) {
        this.listener = listener;
    }
}
