/*
 * Lets the user pick an accessory from a list in an AlertDialog, reports the choice to the
 * listener set through setListener, then closes. The list comes from the application's accessories
 * cache. When that cache is empty, onCreate asks Bridge for the last fetched page, and the result
 * arrives as an AccessoriesResponse on the HTTP bus. On a successful response the list, page
 * number and next-page flag are reread from the cache and the list is given to the adapter.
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
import com.dratatro.ricettario.adapters.AccessoryListAdapter;
import com.dratatro.ricettario.api.Bridge;
import com.dratatro.ricettario.api.responses.AccessoriesResponse;
import com.dratatro.ricettario.models.Accessory;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class AccessoryPickerDialog extends DialogFragment {
    /**
     * Read from the app cache in onCreate and again on each successful response. Item clicks index
     * it by position, so it has to be the list last given to the adapter.
     */
    private ArrayList<Accessory> accessories;
    private ListView list;
    private AccessoryListAdapter adapter;
    private onAccesoryPickedListener listener;
    private boolean hasNextPage = false;
    private int currentPage = 1;

    public interface onAccesoryPickedListener {
        void onAccessoryPicked(Accessory accessory);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only between resume and pause, so only responses posted in that window reach
        // onAccessoriesResponse.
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
        accessories = KenwoodApp.getInstance().getAccessories();
        hasNextPage = KenwoodApp.getInstance().accessoriesHasNextPage();
        currentPage = KenwoodApp.getInstance().getLastAccessoriesPage();
        // With no cached list, the adapter starts with null and is filled when onAccessoriesResponse
        // arrives.
        if(accessories == null) {
            Bridge.getAccessories(currentPage);
        }
    }

    @Override public @NonNull Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_product_picker, null);
        list = view.findViewById(R.id.dialog_product_picker_list);

        adapter = new AccessoryListAdapter(getActivity(), accessories);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // With no listener set, a tap only dismisses the dialog.
                if(listener != null) {
                    Accessory accessory = accessories.get(pos);
                    listener.onAccessoryPicked(accessory);
                }
                dismiss();

            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setTitle(getString(R.string.select_product));

        return builder.create();
    }

    @Subscribe
    public void onAccessoriesResponse(AccessoriesResponse response) {
        // An error response leaves the list and adapter unchanged. On success the data is read
        // back from the app cache, not from the response object.
        if(!response.hasError()) {
            accessories = KenwoodApp.getInstance().getAccessories();
            currentPage = KenwoodApp.getInstance().getLastAccessoriesPage();
            hasNextPage = KenwoodApp.getInstance().accessoriesHasNextPage();
            adapter.updateData(accessories);
        }
    }

    /**
     * The listener is a plain field and is not kept in the saved state, so it has to be set on
     * each instance before a tap.
     */
    public void setListener(onAccesoryPickedListener listener) {
        this.listener = listener;
    }
}
