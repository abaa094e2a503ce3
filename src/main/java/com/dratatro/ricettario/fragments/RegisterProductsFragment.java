/*
 * Runs sign-up step 2, where the user marks products as owned or desired in a three-column grid
 * and the choices are sent to the server. onViewCreated builds the grid and an empty adapter, then
 * calls Bridge.getProducts. The result comes back on the HTTP bus as onProductsResponse, which
 * fills the adapter. The bus is registered only between onResume and onPause, so responses are
 * handled only while the fragment is resumed. Each tap opens a dialog that edits ownedIds and
 * desideredIds. Next sends both lists, and onUserUpdateResponse stores the returned user and moves
 * on to the accessories picker.
 */
package com.dratatro.ricettario.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dratatro.ricettario.KenwoodApp;
import com.dratatro.ricettario.R;
import com.dratatro.ricettario.adapters.RegisterProductsAdapter;
import com.dratatro.ricettario.api.Bridge;
import com.dratatro.ricettario.api.responses.ProductsResponse;
import com.dratatro.ricettario.api.responses.UserUpdateResponse;
import com.dratatro.ricettario.interfaces.SignupInterface;
import com.dratatro.ricettario.models.Product;
import com.dratatro.ricettario.models.User;
import com.dratatro.ricettario.tools.PersistentDataUtils;
import com.dratatro.ricettario.tools.RecyclerItemClickListener;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class RegisterProductsFragment extends Fragment {

    /**
     * Host activity used for step navigation; it is set in onAttach and cleared in onDetach, so
     * every use is null-checked.
     */
    private SignupInterface commInter;

    private RecyclerView recyclerView;
    private RegisterProductsAdapter adapter;
    private GridLayoutManager layoutManager;

    /**
     * Stays null until the first successful onProductsResponse; until then item taps return early.
     */
    private ArrayList<Product> products;

    /**
     * These two list objects are shared with the adapter and sent to Bridge.updateProducts; the
     * dialog handlers keep any id in at most one of them.
     */
    private ArrayList<Long> desideredIds = new ArrayList<Long>();
    private ArrayList<Long> ownedIds = new ArrayList<Long>();


    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the unregister in onPause so the bus never delivers to a paused fragment.
        KenwoodApp.getInstance().getHttpBus().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        KenwoodApp.getInstance().getHttpBus().unregister(this);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root view's layout params are not taken from the
        // container.
        return inflater.inflate(R.layout.fragment_register_products, null);
    }

    @Override
    public void onAttach(Context context) {
        // A host that does not implement SignupInterface fails here with ClassCastException.
        super.onAttach(context);
        commInter = (SignupInterface) context;
    }

    @Override
    public void onAttach(Activity activity) {
        // Same cast as the Context overload; if both overloads run on one attach, assigning the
        // same host twice is harmless.
        super.onAttach(activity);
        commInter = (SignupInterface) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        commInter = null;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Tells the host this is step 2 so it can update its progress display.
        if (commInter != null) commInter.onRegisterStep(2);

        recyclerView = (RecyclerView) view.findViewById(R.id.register_products_recycler);

        layoutManager = new GridLayoutManager(getActivity(), 3);
        // Position 0 (the header) and the last position (the footer) span all 3 columns, and
        // products take one cell each; for example, with an item count of 7, positions 0 and 6 are
        // full rows and 1 to 5 fill rows of three.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 0) return 3;
                if (adapter.getItemCount() - 1 == position) return 3;
                else return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        // Starts with no products; onProductsResponse supplies them later through updateData.
        adapter = new RegisterProductsAdapter(getActivity(), null, ownedIds, desideredIds);
        adapter.setFooterButtonPressListener(new RegisterProductsAdapter.FooterButtonPressListener() {
            @Override
            public void onSkipPressed() {
                // Skip moves to the accessories picker without sending any selection to the
                // server.
                if (commInter != null)
                {
                    commInter.showAccessoriesPicker();
                    commInter.onRegisterStepSkip(2);
                }
            }

            @Override
            public void onNextPressed() {
                if (commInter != null)
                {
                    commInter.onRegisterStepNext(2);
                }
                // The lists are sent even when no host is attached; the accessories picker is
                // shown only after a successful reply in onUserUpdateResponse.
                Bridge.updateProducts(ownedIds, desideredIds);
            }
        });
        recyclerView.setAdapter(adapter);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {

                // the first element is the header, with -1 I get for sure a product I touch
                int index = position - 1;

                // Rejects the header (index -1), the footer and taps made before products are
                // loaded; for example, with 5 products the footer at position 6 gives index 5,
                // which is not below 5.
                if (products == null || index >= products.size() || index < 0) return;

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());


                // Owned moves the product's id out of the desired list and into the owned list.
                builder.setPositiveButton(getString(R.string.owned), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // newProductId is a Long, so ArrayList.remove(Object) is chosen below and
                        // the id is removed by value, not treated as an index.
                        Long newProductId = products.get(position - 1).getId();
                        // remove it from the other list
                        if (desideredIds.contains(newProductId)) desideredIds.remove(newProductId);

                        // add it to the correct list if it's not already there
                        if (!ownedIds.contains(newProductId)) ownedIds.add(newProductId);

                        // Refreshes the grid so the tile shows its new state.
                        adapter.updateData(products, ownedIds, desideredIds);

                    }
                });

                // Desired mirrors Owned: the id leaves the owned list and joins the desired list.
                builder.setNegativeButton(getString(R.string.desidered), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Long newProductId = products.get(position - 1).getId();
                        // remove it from the other list
                        if (ownedIds.contains(newProductId)) ownedIds.remove(newProductId);

                        // add it to the correct list if it's not already there
                        if (!desideredIds.contains(newProductId)) desideredIds.add(newProductId);

                        adapter.updateData(products, ownedIds, desideredIds);
                    }
                });

                // The neutral button removes the product from both lists, leaving it unmarked.
                builder.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // clear the selected product from both lists
                        Long newProductId = products.get(position - 1).getId();
                        if (desideredIds.contains(newProductId)) desideredIds.remove(newProductId);

                        if (ownedIds.contains(newProductId)) ownedIds.remove(newProductId);

                        adapter.updateData(products, ownedIds, desideredIds);
                    }
                });

                builder.show();


            }
        }, null, false));

        // Requests products each time the view is created; the reply arrives in
        // onProductsResponse.
        Bridge.getProducts();
    }


    /**
     * Reply to Bridge.updateProducts; on error nothing happens and the user stays on this step.
     */
    @Subscribe
    public void onUserUpdateResponse(UserUpdateResponse r){
        if (!r.hasError()){
            final User u = r.getUser();
            // Stores the updated user both in the app singleton and in persistent storage before
            // leaving the step.
            KenwoodApp.getInstance().setMe(u);

            PersistentDataUtils.saveCurrentUser(u);
            if (commInter != null) commInter.showAccessoriesPicker();
        }
    }

    /**
     * On success, replaces the product list and passes the current id lists again, so marks made
     * earlier survive a reload.
     */
    @Subscribe
    public void onProductsResponse(ProductsResponse r){

        if (!r.hasError()) {
            products = r.getProducts();
            adapter.updateData(products, ownedIds, desideredIds);
        }

    }
}
