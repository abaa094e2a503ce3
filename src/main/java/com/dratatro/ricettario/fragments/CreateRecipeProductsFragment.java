/*
 * Collects the products and accessories a recipe uses in one RecyclerView whose adapter sends add,
 * remove and Next actions back here. The add buttons open ProductPickerDialog or
 * AccessoryPickerDialog in the child fragment manager, and a pick is skipped when an item with the
 * same id is already listed. Every change edits the fragment's own lists and then calls updateData
 * with both, so the adapter redraws both sections together. Next passes the same list objects to
 * the CreateRecipeInterface host without further checks here.
 */
package com.dratatro.ricettario.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dratatro.ricettario.R;
import com.dratatro.ricettario.adapters.ProductsAccessoriesRecyclerAdapter;
import com.dratatro.ricettario.fragments.dialogs.AccessoryPickerDialog;
import com.dratatro.ricettario.fragments.dialogs.ProductPickerDialog;
import com.dratatro.ricettario.interfaces.CreateRecipeInterface;
import com.dratatro.ricettario.models.Accessory;
import com.dratatro.ricettario.models.Product;

import java.util.ArrayList;

/**
 * The second wizard step: the products and accessories the recipe is made with. The adapter's
 * Next button is enabled only once a product is listed; both lists go to the host through
 * CreateRecipeInterface, never null.
 */
public class CreateRecipeProductsFragment extends Fragment {

    /**
     * Taken from the host on attach and cleared on detach; the Next handler skips the call while
     * it is null.
     */
    private CreateRecipeInterface commInter;

    private RecyclerView list;
    private ProductsAccessoriesRecyclerAdapter adapter;

    /**
     * Created with the fragment and never replaced, so the adapter and the host hold these same
     * list objects.
     */
    private ArrayList<Product> products = new ArrayList<>();
    private ArrayList<Accessory> accessories = new ArrayList<>();

    /**
     * Kept public and empty because Android re-creates fragments with a no-argument constructor.
     */
    public CreateRecipeProductsFragment() {
    }

    @Nullable
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_create_recipe_products, null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement CreateRecipeInterface.
        commInter = (CreateRecipeInterface) context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        commInter = (CreateRecipeInterface) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so a detached fragment cannot call into an activity that has
        // gone.
        commInter = null;
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        list = (RecyclerView) view.findViewById(R.id.create_recipe_products_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Both lists go in by reference; the adapter renders the products and accessories from
        // them.
        adapter = new ProductsAccessoriesRecyclerAdapter(getActivity(), products, accessories);

        adapter.setOnAddProductsClickListener(new ProductsAccessoriesRecyclerAdapter.OnAddProductsClickListener() {
            @Override
            public void onAddProductsClicked() {
                ProductPickerDialog dialog = new ProductPickerDialog();
                dialog.setListener(new ProductPickerDialog.onProductSelectedListener() {
                    @Override
                    public void onProductSelected(Product product) {
                        // Each product is listed at most once.
                        for (Product p : products) {
                            // Matching ids with equals: picking product 12 again returns before
                            // add, so the list never gets a duplicate row.
                            if (p.getId().equals(product.getId()))
                                return;
                        }
                        products.add(product);
                        adapter.updateData(products, accessories);
                    }
                });
                dialog.show(getChildFragmentManager(), "dialog");
            }
        });

        adapter.setOnAddAccessoryClickListener(new ProductsAccessoriesRecyclerAdapter.OnAddAccessoryClickListener() {
            @Override
            public void onAddAccessoryClicked() {
                AccessoryPickerDialog dialog = new AccessoryPickerDialog();
                dialog.setListener(new AccessoryPickerDialog.onAccesoryPickedListener() {
                    @Override
                    public void onAccessoryPicked(Accessory accessory) {
                        // Same rule as for products: an accessory whose id is already listed is
                        // ignored.
                        for (Accessory a : accessories) {
                            if (a.getId().equals(accessory.getId()))
                                return;
                        }
                        accessories.add(accessory);
                        adapter.updateData(products, accessories);
                    }
                });
                dialog.show(getChildFragmentManager(), "dialog");
            }
        });

        adapter.setOnRemoveProductsListener(new ProductsAccessoriesRecyclerAdapter.OnRemoveProductsListener() {
            @Override
            public void onRemoveProductsClicked(Product p) {
                // remove drops the first element equal to the tapped product; updateData then
                // redraws both sections.
                products.remove(p);
                adapter.updateData(products, accessories);
            }
        });

        adapter.setOnRemoveAccessoryListener(new ProductsAccessoriesRecyclerAdapter.OnRemoveAccessoryListener() {
            @Override
            public void onRemoveAccessoryClicked(Accessory a) {
                accessories.remove(a);
                adapter.updateData(products, accessories);
            }
        });

        adapter.setOnNextStepClickedListener(new ProductsAccessoriesRecyclerAdapter.OnNextStepClickedListener() {
            @Override
            public void onNextStepClicked() {
                // Nothing is checked at this point, so both lists reach the host exactly as they
                // stand, the accessories possibly empty.
                if (commInter != null)
                    commInter.onRecipeProductsCreated(products, accessories);
            }
        });

        // The adapter is attached only after every listener is set, so no row can be tapped before
        // its handler exists.
        list.setAdapter(adapter);
    }
}
