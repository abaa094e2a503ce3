/*
 * Shows a grid of either products or accessories, limited to the ids passed to newInstance and
 * kept in that order. Items are always read from the application's shared product or accessory
 * cache. If that cache is empty when the view is built, a request is sent through Bridge. The bus
 * response, or the next onResume, then rebuilds the grid from the cache. Tapping an item opens its
 * URL in WebViewActivity.
 */
package com.dratatro.ricettario.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dratatro.ricettario.KenwoodApp;
import com.dratatro.ricettario.R;
import com.dratatro.ricettario.activities.WebViewActivity;
import com.dratatro.ricettario.adapters.AccessoriesGridAdapter;
import com.dratatro.ricettario.adapters.ProductsGridAdapter;
import com.dratatro.ricettario.api.Bridge;
import com.dratatro.ricettario.api.responses.AccessoriesResponse;
import com.dratatro.ricettario.api.responses.ProductsResponse;
import com.dratatro.ricettario.models.Accessory;
import com.dratatro.ricettario.models.Product;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class ProductsAccessoryFragment extends Fragment {
	
	/**
	 * Values for the data type argument. onViewCreated and onResume treat any value other than
	 * DATA_TYPE_PRODUCTS as accessories.
	 */
	public static final int DATA_TYPE_PRODUCTS = 0;
	public static final int DATA_TYPE_ACCESSORIES = 1;
	
	private static final String KEY_DATA_TYPE = "data_type";
	private static final String KEY_IDS = "ids";

	private int currentDataType;
	private ArrayList<Long> ids;
	
	private GridView grid;
	private ArrayList<Product> products = new ArrayList<Product>();
	private ArrayList<Accessory> accessories = new ArrayList<Accessory>();
	private ProductsGridAdapter productsAdapter;
	private AccessoriesGridAdapter accessoriesAdapter;
	
	public static ProductsAccessoryFragment newInstance(int dataType, ArrayList<Long> ids){
		Bundle args = new Bundle();
		args.putSerializable(KEY_IDS, ids);
		args.putInt(KEY_DATA_TYPE, dataType);
		ProductsAccessoryFragment fragment = new ProductsAccessoryFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getArguments() != null){
			// ids must come from newInstance, because both update methods iterate over it.
			ids = (ArrayList<Long>) getArguments().getSerializable(KEY_IDS);
			currentDataType = getArguments().getInt(KEY_DATA_TYPE);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		KenwoodApp.getInstance().getHttpBus().register(this);
		// A response that came while paused filled only the app's cache: the grid is rebuilt from it.
		if(currentDataType == DATA_TYPE_PRODUCTS && KenwoodApp.getInstance().getProducts() != null){
			updateProducts();
		}else if(currentDataType != DATA_TYPE_PRODUCTS && KenwoodApp.getInstance().getAccessories() != null){
			updateAccessories();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		KenwoodApp.getInstance().getHttpBus().unregister(this);
	}
	
	/**
	 * Rebuilds the product adapter whatever the current type, so in an accessories grid this only
	 * refills the adapter that is not shown.
	 */
	@Subscribe
	public void onProductsResponse(ProductsResponse response) {
		if(!response.hasError()){
			updateProducts();
		}
	}

	@Subscribe
	public void onAccessoriesResponse(AccessoriesResponse response) {
		if(!response.hasError()){
			updateAccessories();
		}
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_products_details, null);
		return view;
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		grid = (GridView) view.findViewById(R.id.products_accessories_grid);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				String url;
				// The id the grid reports for the tapped item is looked up again in the shared
				// cache, and its URL is passed under the "url" extra.
				if(currentDataType == DATA_TYPE_ACCESSORIES){
					url = KenwoodApp.getInstance().findAccessoryById(id).getUrl();
				}else{
					url = KenwoodApp.getInstance().findProductById(id).getUrl();
				}
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}
		});
		
		// Both adapters start with no data and are filled by the update methods. Only the one for
		// the current type is attached to the grid.
		productsAdapter = new ProductsGridAdapter(getActivity(), null);
		accessoriesAdapter = new AccessoriesGridAdapter(getActivity(), null);
		
		if(currentDataType == DATA_TYPE_PRODUCTS){
			if(KenwoodApp.getInstance().getProducts() == null){
				Bridge.getProducts();
			}else{
				updateProducts();
			}
			grid.setAdapter(productsAdapter);
		}else{
			if(KenwoodApp.getInstance().getAccessories() == null){
				Bridge.getAccessories(KenwoodApp.getInstance().getLastAccessoriesPage());
			}else{
				updateAccessories();
			}
			grid.setAdapter(accessoriesAdapter);
		}
	}
	
	private void updateAccessories() {
		Accessory accessory;
		// Cleared first, so repeated calls from onViewCreated, onResume and the bus do not
		// duplicate items. The order follows ids, so ids {5, 2} give accessory 5 and then
		// accessory 2.
		accessories.clear();
		for(Long id : ids){
			accessory = KenwoodApp.getInstance().findAccessoryById(id);
			accessories.add(accessory);
		}
		accessoriesAdapter.updateData(accessories);
	}

	/**
	 * Same rebuild as updateAccessories, but from the product cache into the product adapter.
	 */
	private void updateProducts() {
		Product product;
		products.clear();
		for(Long id : ids){
			product = KenwoodApp.getInstance().findProductById(id);
			products.add(product);
		}
		productsAdapter.updateData(products);
	}
}
