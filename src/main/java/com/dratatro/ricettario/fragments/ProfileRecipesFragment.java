/*
 * Shows a paged list of one user's recipes, either their own (TYPE_MINE) or their favourites
 * (TYPE_PREFERRED), as chosen by the arguments from newInstance. onViewCreated asks Bridge for
 * page 1. Replies come back as events on the app's HTTP bus, which the fragment listens to only
 * between onResume and onPause. Each handler ignores replies of the other type, merges the page
 * into recipes, toggles the empty view and records the page number and whether more pages remain.
 * Scrolling to the end calls loadNextPage, which sets the loading flag that the handlers clear,
 * and tapping an item opens its recipe details.
 */
package com.dratatro.ricettario.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dratatro.ricettario.KenwoodApp;
import com.dratatro.ricettario.R;
import com.dratatro.ricettario.activities.RecipeDetailsActivity;
import com.dratatro.ricettario.adapters.RecipesAdapter;
import com.dratatro.ricettario.api.Bridge;
import com.dratatro.ricettario.api.responses.PreferredRecipesResponse;
import com.dratatro.ricettario.api.responses.UserRecipesResponse;
import com.dratatro.ricettario.models.Recipe;
import com.dratatro.ricettario.models.User;
import com.dratatro.ricettario.tools.RecyclerItemClickListener;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class ProfileRecipesFragment extends Fragment {

    /**
     * Argument keys; ProfileFragment passes intent extras under the same strings.
     */
    public static final String KEY_TYPE = "type";
    public static final String KEY_USER = "user";


    public static final int TYPE_MINE = 0;
    public static final int TYPE_PREFERRED = 1;

    /**
     * TYPE_MINE or TYPE_PREFERRED; it picks the Bridge call and which response handler acts.
     */
    int currentType;
    /**
     * Id of the listed user, copied from user in onCreate and sent with every page request.
     */
    long currentUserId;

    /**
     * Set by loadNextPage and cleared by the handler for this type; while set it blocks
     * scroll-triggered requests, and if it is still set on resume the page is asked for again.
     */
    private boolean loading = false;

    private RecyclerView mRecyclerView;
    private RecipesAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Null until the first successful page-1 reply assigns it; later pages are appended to this
     * same list.
     */
    private ArrayList<Recipe> recipes;
    private View noResultsView;
    private User user;

    /**
     * Highest page merged so far; loadNextPage asks for currentPage + 1.
     */
    private int currentPage = 1;
    /**
     * Stays false until a reply says more pages remain, so scrolling sends no request before page
     * 1 arrives.
     */
    private boolean hasNextPage = false;


    public static ProfileRecipesFragment newInstance(User user, int type) {
        Bundle args =  new Bundle();
        args.putInt(KEY_TYPE, type);
        args.putSerializable(KEY_USER, user);
        ProfileRecipesFragment fragment = new ProfileRecipesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_recipes, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, currentUserId stays 0 and currentType stays 0, which is TYPE_MINE.
        if (getArguments() != null) {
            user = (User) getArguments().getSerializable(KEY_USER);
            if (user == null) {
                user = KenwoodApp.getInstance().getMe();
            }

            currentUserId = user.getId();
            currentType = getArguments().getInt(KEY_TYPE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Once unregistered, replies posted while paused are not delivered to this fragment.
        KenwoodApp.getInstance().getHttpBus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        KenwoodApp.getInstance().getHttpBus().register(this);
        // A page still loading when paused is asked for again.
        if (loading) {
            loadNextPage();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Set the views
        mRecyclerView = (RecyclerView) view.findViewById(R.id.profile_recipes_recycler);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        noResultsView = view.findViewById(R.id.recipes_no_results);

        // recipes can still be null here; the list reaches the adapter later through updateData.
        mAdapter = new RecipesAdapter(getActivity(), recipes);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int visibleItemCount = mRecyclerView.getChildCount();
                int totalItemCount = mLayoutManager.getItemCount();
                int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

                // Fires when the last visible position reaches the item count; for example, first
                // visible 15 plus 5 children against 20 items loads the next page.
                if (!loading && (firstVisibleItem + visibleItemCount) >= totalItemCount && hasNextPage) {
                    // End has been reached
                    loadNextPage();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });


        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Only positions inside recipes open a recipe, so any other row the adapter shows
                // is ignored.
                if (position < recipes.size()) {
                    // Open the recipe detail
                    Intent intent = new Intent(getActivity(), RecipeDetailsActivity.class);
                    intent.putExtra("recipe", recipes.get(position));
                    startActivity(intent);
                }

            }
        }, null));

        // Runs on every view creation, restarting from page 1.
        currentPage = 1;
        if (currentType == TYPE_MINE) {
            // Unlike loadNextPage, this page-1 request does not set loading.
            Bridge.getMyRecipes(currentUserId, currentPage);
        } else {
            Bridge.getPreferredRecipes(currentUserId, currentPage);
        }
    }

    /**
     * Otto calls this for every PreferredRecipesResponse posted on the bus while the fragment is
     * registered.
     */
    @Subscribe
    public void recipesPreferredResponse(PreferredRecipesResponse recipesResponse) {
        // The favourites' reply is not for a list of the user's own recipes.
        if (currentType == TYPE_MINE) {
            return;
        }
        // On an error reply the list and the page stay as they were, but loading is still cleared
        // below.
        if (!recipesResponse.hasError()) {

            // Page 1 replaces the data, a later page is added to the array, one already shown is not
            if (recipesResponse.getMeta().getCurrentPage() == 1) {
                recipes = recipesResponse.getRecipes();
            } else if (recipesResponse.getMeta().getCurrentPage() > currentPage) {
                recipes.addAll(recipesResponse.getRecipes());
            }

            // An empty list shows the no-results view in place of the recycler.
            if (recipes.size() == 0) {
                noResultsView.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            } else {
                noResultsView.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
            }

            mAdapter.updateData(recipes);

            currentPage = recipesResponse.getMeta().getCurrentPage();

            // Check whether this is the last page
            hasNextPage = (recipesResponse.getMeta().getCurrentPage() != recipesResponse.getMeta().getTotalPages());
            if (hasNextPage) {
                mAdapter.setHasLoader(true);
            } else {
                mAdapter.setHasLoader(false);
            }

        }
        // Cleared even after an error, so scrolling can ask for the same page again.
        loading = false;
    }

    @Subscribe
    public void recipesResponse(UserRecipesResponse recipesResponse) {
        // The favourites handler returns for TYPE_MINE and this one for any other type, so each
        // fragment reacts to only one response type.
        if (currentType != TYPE_MINE) {
            return;
        }
        if (!recipesResponse.hasError()) {

            // Page 1 replaces the data, a later page is added to the array, one already shown is not
            if (recipesResponse.getMeta().getCurrentPage() == 1) {
                recipes = recipesResponse.getRecipes();
            } else if (recipesResponse.getMeta().getCurrentPage() > currentPage) {
                recipes.addAll(recipesResponse.getRecipes());
            }

            if (recipes.size() == 0) {
                noResultsView.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            } else {
                noResultsView.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
            }

            mAdapter.updateData(recipes);

            // Recorded after merging, so the next loadNextPage asks for the page after this one.
            currentPage = recipesResponse.getMeta().getCurrentPage();

            // Check whether this is the last page
            hasNextPage = (recipesResponse.getMeta().getCurrentPage() != recipesResponse.getMeta().getTotalPages());
            if (hasNextPage) {
                mAdapter.setHasLoader(true);
            } else {
                mAdapter.setHasLoader(false);
            }

        }
        loading = false;
    }

    /**
     * Sets loading before sending so the scroll listener does not repeat the request while the
     * reply is pending.
     */
    private void loadNextPage() {
        loading = true;
        if (currentType == TYPE_MINE) {
            Bridge.getMyRecipes(currentUserId, currentPage + 1);
        } else {
            Bridge.getPreferredRecipes(currentUserId, currentPage + 1);
        }
    }
}
