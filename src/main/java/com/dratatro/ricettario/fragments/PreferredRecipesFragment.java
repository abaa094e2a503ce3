/*
 * Shows the preferred recipes of the user held by the application as a paged list, loaded through
 * the HTTP bus. onViewCreated requests page 1. While the fragment is resumed, the bus delivers
 * PreferredRecipesResponse to recipesResponse, which fills the list, records the page and decides
 * whether more pages exist. Scrolling to the end requests the next page, and the loading flag
 * keeps it to one request at a time. A tap opens the recipe's details through the host activity,
 * and an empty result shows a button that leads to the recipes screen.
 */
package com.dratatro.ricettario.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dratatro.ricettario.KenwoodApp;
import com.dratatro.ricettario.R;
import com.dratatro.ricettario.adapters.RecipesAdapter;
import com.dratatro.ricettario.api.Bridge;
import com.dratatro.ricettario.api.responses.PreferredRecipesResponse;
import com.dratatro.ricettario.interfaces.MainInterface;
import com.dratatro.ricettario.models.Recipe;
import com.dratatro.ricettario.models.User;
import com.dratatro.ricettario.tools.RecyclerItemClickListener;
import com.dratatro.ricettario.tools.ShoppingListUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class PreferredRecipesFragment extends Fragment {
	
	private RecyclerView mRecyclerView;
	private RecipesAdapter mAdapter;
	private LinearLayoutManager mLayoutManager;
	private ArrayList<Recipe> recipes;
	
	private View noResultsView;
	private Button noResultsButton;
	
	/**
	 * Set by loadNextPage and cleared by every response, error or not. While it is true, the
	 * scroll listener requests nothing more.
	 */
	private boolean loading = false;
	/**
	 * Last page shown. The next request asks for currentPage + 1.
	 */
	private int currentPage = 1;
	/**
	 * True while the last response's page differs from its total pages. It also decides whether
	 * the adapter shows its loader row.
	 */
	private boolean hasNextPage = false;
	
	private MainInterface commInter;
	
	private User me;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_preferred_recipes, null);
		return view;
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Read once per fragment. Both the page 1 request and each next-page request use its id.
		me = KenwoodApp.getInstance().getMe();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Registered only between onResume and onPause; a response posted while paused is not
		// delivered to this fragment, so a page still loading is asked for again.
		KenwoodApp.getInstance().getHttpBus().register(this);
		if(loading)
			loadNextPage();
	}

	@Override
	public void onPause() {
		super.onPause();
		KenwoodApp.getInstance().getHttpBus().unregister(this);
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Both onAttach overloads keep the same host. commInter is null after onDetach, and each
		// use checks for that.
		commInter = (MainInterface) context;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		commInter = (MainInterface) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		commInter = null;
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mRecyclerView = (RecyclerView) view.findViewById(R.id.preferred_recipes);
		mRecyclerView.setHasFixedSize(true);
		
		mLayoutManager = new LinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(mLayoutManager);
		
		recipes = new ArrayList<>();
		mAdapter = new RecipesAdapter(getActivity(),recipes);
		noResultsView = view.findViewById(R.id.recipes_no_results);
		noResultsButton = (Button) view.findViewById(R.id.recipes_no_results_button);
		
		noResultsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				if(commInter != null)
					commInter.showRecipes();
			}
		});
		
		mRecyclerView.setAdapter(mAdapter);
		
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// For example, with 20 items, the first visible at position 15 and 5 children on
				// screen, 15 + 5 >= 20 triggers the request.
				int visibleItems = mRecyclerView.getChildCount();
				int toatlItems = mLayoutManager.getItemCount();
				int positionFirstItem = mLayoutManager.findFirstVisibleItemPosition();
				
				// load the next page once the end of the list is visible
				if (!loading && positionFirstItem + visibleItems >= toatlItems && hasNextPage) {
					loadNextPage();
				}
			}
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// NO HANDLE HERE
			}
		});
		
		mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(),
						new RecyclerItemClickListener.OnItemClickListener() {
							
					@Override
					public void onItemClick(View view, int position) {
						// Positions at or past the end of recipes, such as a loader row, are
						// ignored.
						if(position < recipes.size()){
							if(commInter != null)
								commInter.showRecipeDetails(recipes.get(position), false, true);
						}
					}
				},new RecyclerItemClickListener.OnItemLongClickListener() {
					
					@Override
					public void onItemLongClick(View view, int position) {
						// Asks for confirmation, then adds the recipe to the shopping list or
						// removes it, depending on whether it is already there. Not on the loader row.
						if(position < recipes.size())
							showAddRecipeDialog(position);
					}
				}));
		
		//fetch recipes, from page 1 for every new view
		currentPage = 1;
		Bridge.getPreferredRecipes(me.getId(), currentPage);
	}
	
	private void showAddRecipeDialog(int position) {
		// Captured as final, so the dialog acts on the recipe that was pressed even if the list
		// changes before the user answers. The current shopping list decides whether removal or
		// addition is offered.
		final Recipe r = recipes.get(position);
		if(ShoppingListUtils.hasRecipe(r)){
			
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.remove);
			builder.setMessage(R.string.delete_recipe_to_shopping_list);
			builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					ShoppingListUtils.deleteRecipe(r);
				}
			});
			builder.setNegativeButton(R.string.no, null);
			builder.show();
			
		}else{
			
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.add);
			builder.setMessage(R.string.save_recipe_to_shopping_list);
			builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					ShoppingListUtils.saveRecipe(r);
				}
			});
			builder.setNegativeButton(R.string.no, null);
			builder.show();
			
		}
	}
	
	private void loadNextPage() {
		// Set before the request, so further scroll events cannot ask for the same page until a
		// response clears the flag.
		loading = true;
		Bridge.getPreferredRecipes(me.getId(), currentPage+1);
	}
	
	@Subscribe
	public void recipesResponse(PreferredRecipesResponse response){
		// A response for page 1 replaces the list, as on the first load; a later page is appended,
		// one already shown is not. Page 1 replaces; after loadNextPage, page 2 is appended and
		// currentPage becomes 2.
		if(!response.hasError()){
			//add recipes to adapter
			if(response.getMeta().getCurrentPage() == 1)
				recipes = response.getRecipes();
			else if(response.getMeta().getCurrentPage() > currentPage)
				recipes.addAll(response.getRecipes());
			
			// Appended pages never shrink the list, so an empty list can only follow a page 1
			// reply. It then shows the no-results view in place of the list.
			if(recipes.size() == 0){
				noResultsView.setVisibility(View.VISIBLE);
				mRecyclerView.setVisibility(View.GONE);
			}else{
				noResultsView.setVisibility(View.GONE);
				mRecyclerView.setVisibility(View.VISIBLE);
			}
			
			mAdapter.updateData(recipes);
			
			// Takes the page of the reply even when its recipes were not appended. For example,
			// page 2 of 3 sets currentPage to 2 and keeps hasNextPage true, while page 3 of 3
			// clears it and hides the loader.
			currentPage = response.getMeta().getCurrentPage();
			if(response.getMeta().getCurrentPage() != response.getMeta().getTotalPages())
				hasNextPage = true;
			else
				hasNextPage = false;
			
			if(hasNextPage){
				mAdapter.setHasLoader(true);
			}else{
				mAdapter.setHasLoader(false);
			}
		}
		// Cleared even after an error. currentPage is then unchanged, so scrolling asks for the
		// same page again.
		loading = false;
	};
}
