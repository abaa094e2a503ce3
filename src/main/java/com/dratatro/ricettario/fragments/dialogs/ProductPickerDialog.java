/*
 * Lets the user pick a product from an AlertDialog list, reports it to the listener set through
 * setListener, then dismisses. onCreate uses the application's cached product list when present
 * and otherwise asks Bridge for products. The reply arrives as a ProductsResponse on the HTTP bus,
 * which the dialog listens to only between onResume and onPause. A successful reply replaces the
 * list with the response's products rather than rereading the cache.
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
import com.dratatro.ricettario.adapters.ProductsListAdapter;
import com.dratatro.ricettario.api.Bridge;
import com.dratatro.ricettario.api.responses.ProductsResponse;
import com.dratatro.ricettario.models.Product;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class ProductPickerDialog extends DialogFragment {
    private ArrayList<Product> products;
    private ListView list;
    private ProductsListAdapter adapter;
    private onProductSelectedListener listener;

    public interface onProductSelectedListener {
        void onProductSelected(Product product);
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

    @Override public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_product_picker, null);
        list = view.findViewById(R.id.dialog_product_picker_list);

        // products is null here only when the cache was empty. In that case the adapter is filled
        // later by onProductsResponse.
        adapter = new ProductsListAdapter(getActivity(), products);

        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                if(listener != null) {
                    // pos indexes the list last passed to the adapter, so the reported product
                    // matches the tapped row.
                    Product product = products.get(pos);
                    listener.onProductSelected(product);
                }
                dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setTitle(getString(R.string.select_product));

        return builder.create();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        products = KenwoodApp.getInstance().getProducts();
        // With a cached list the dialog shows it at once and sends no request. Later changes then
        // appear only if a ProductsResponse is posted while the dialog is resumed.
        if(products == null) {
            Bridge.getProducts();
        }
    }

    @Subscribe
    public void onProductsResponse(ProductsResponse response) {
        if(!response.hasError()) {
            // An error response keeps the previous list and the adapter unchanged.
            products = response.getProducts();
            adapter.updateData(products);
        }
    }

    /**
     * Plain field, not kept in the saved state, so it has to be set on each instance to receive
     * the selection.
     */
    public void setListener(onProductSelectedListener listener) {
        this.listener = listener;
    }
}
