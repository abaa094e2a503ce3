/*
 * Shows a paged list of recipes fetched through Bridge.getRecipts and delivered back as
 * RecipesResponse events on the application's HTTP bus. The mode is fixed at creation: a search
 * when newInstance supplied arguments, otherwise a browse list with a sliding course-filter
 * drawer. Every request carries the same query, time, course, product, video and filter values;
 * page 1 replaces the list and later pages are appended as the user scrolls to the end.
 * currentPage, loading and hasNextPage are shared by the scroll listener, onResume and
 * recipesResponse, which is the only place that clears loading. A long press opens a menu that
 * toggles shopping list, like and preferred state, and like or preferred responses store the user
 * the server returns.
 */
package com.dratatro.ricettario.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dratatro.ricettario.KenwoodApp;
import com.dratatro.ricettario.R;
import com.dratatro.ricettario.activities.LoginActivity;
import com.dratatro.ricettario.adapters.RecipesAdapter;
import com.dratatro.ricettario.api.Bridge;
import com.dratatro.ricettario.api.responses.AddToLikeResponse;
import com.dratatro.ricettario.api.responses.AddToPreferResponse;
import com.dratatro.ricettario.api.responses.RecipesResponse;
import com.dratatro.ricettario.api.responses.RemoveRecipeFromLikedResponse;
import com.dratatro.ricettario.api.responses.RemoveRecipeFromPreferredResponse;
import com.dratatro.ricettario.interfaces.MainInterface;
import com.dratatro.ricettario.models.Recipe;
import com.dratatro.ricettario.models.User;
import com.dratatro.ricettario.tools.PersistentDataUtils;
import com.dratatro.ricettario.tools.RecyclerItemClickListener;
import com.dratatro.ricettario.tools.ShoppingListUtils;
import com.squareup.otto.Subscribe;

import hollowsoft.slidingdrawer.OnDrawerCloseListener;
import hollowsoft.slidingdrawer.OnDrawerOpenListener;
import hollowsoft.slidingdrawer.SlidingDrawer;

import java.util.ArrayList;

public class RecipesFragment extends Fragment {

    /**
     * Argument keys written by newInstance and read back in onCreate; both sides must use the same
     * key for each value.
     */
    private static final String KEY_QUERY = "query";
    private static final String KEY_MAX_EXECUTION = "max_execution";
    private static final String KEY_PRODUCT_IDS = "product_ids";
    private static final String KEY_COURSE_IDS = "course_ids";
    private static final String KEY_VIDEO = "video";
    /**
     * True whenever the fragment has arguments, and newInstance always sets them, so only a
     * fragment built without arguments shows the filter drawer.
     */
    private boolean isSearch = false;
    /**
     * Search criteria sent with every page request; null marks a criterion as unset, since
     * onCreate maps the absent-value defaults to null.
     */
    private String currentQueryText = null;
    private Integer maxExecutionTime = null;
    private long[] currentCourseIds = null;
    private long[] currentProductIds = null;
    private Boolean needVideo = null;


    private LinearLayoutManager mLayoutManager;
    private RecipesAdapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * True while a page request is outstanding; it blocks further scroll-triggered loads until
     * recipesResponse clears it.
     */
    private boolean loading = false;
    /**
     * Page number of the last response applied; the next page asked for is currentPage + 1.
     */
    private int currentPage = 1;
    /**
     * Set from each successful response; the scroll listener loads more only while it is true.
     */
    private boolean hasNextPage = false;
    private MainInterface commInter;
    private ArrayList<Recipe> recipes;
    private FilterCourseFragment filterCourseFragment;
    private boolean[] currentFilterSelected;
    private View drawerHandlerOpenImage;
    private View drawerHandlerOpenText;
    private SlidingDrawer drawer;
    private View drawerCloseHandler;
    private View noResultsView;
    private Button noResultsButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            currentQueryText = getArguments().getString(KEY_QUERY);
            // -1 is the default for a missing key, and newInstance writes the key only for a
            // non-null time, so -1 maps back to null; a caller passing -1 is also read as no
            // limit.
            maxExecutionTime = getArguments().getInt(KEY_MAX_EXECUTION, -1);
            if (maxExecutionTime == -1) {
                maxExecutionTime = null;
            }
            currentProductIds = getArguments().getLongArray(KEY_PRODUCT_IDS);
            currentCourseIds = getArguments().getLongArray(KEY_COURSE_IDS);
            // Only true is kept: false and an absent key both become null, so they are sent the
            // same way.
            needVideo = getArguments().getBoolean(KEY_VIDEO, false);
            if (needVideo == false) {
                needVideo = null;
            }
            isSearch = true;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        KenwoodApp.getInstance().invalidatePicassoCache();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.recipes_list, menu);
    }

    /**
     * Always sets a Bundle, so any fragment made here runs in search mode even with every
     * criterion null. A null time or video flag is left out so onCreate reads its default; a null
     * query or null arrays are stored as null.
     */
    public static RecipesFragment newInstance(String query, Integer maxExecutionTime, long[] courseIds, long[] productIds, Boolean needVideo) {
        Bundle args = new Bundle();
        args.putString(KEY_QUERY, query);
        if(maxExecutionTime != null) {
            args.putInt(KEY_MAX_EXECUTION, maxExecutionTime);
        }
        args.putLongArray(KEY_PRODUCT_IDS, productIds);
        args.putLongArray(KEY_COURSE_IDS, courseIds);
        if (needVideo != null) {
            args.putBoolean(KEY_VIDEO, needVideo);
        }
        RecipesFragment fragment = new RecipesFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No parent is passed, so the layout parameters of the XML root are not applied; the
        // fragment manager adds the returned view to its container.
        return inflater.inflate(R.layout.fragment_receipts, null);
    }

    /**
     * The fragment receives HTTP bus events only between onResume and onPause. Otto does not queue
     * events for an unregistered subscriber, so a response posted while paused never reaches this
     * fragment: a page still loading is asked for again here.
     */
    @Override
    public void onResume() {
        super.onResume();
        KenwoodApp.getInstance().getHttpBus().register(this);
        if (loading)
            loadNextPage();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement MainInterface or this cast throws ClassCastException; the
        // Context overload makes the same cast.
        this.commInter = (MainInterface) activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.commInter = (MainInterface) context;
    }

    @Override
    public void onDetach() {
        // Cleared so that taps arriving after detachment are dropped by the null check in the item
        // click listener.
        this.commInter = null;
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with register in onResume; Otto throws if a subscriber is unregistered while not
        // registered.
        KenwoodApp.getInstance().getHttpBus().unregister(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.receipts_recycler);
        mRecyclerView.setHasFixedSize(true);

        drawer = (SlidingDrawer)view.findViewById(R.id.recipes_drawer);
        drawerHandlerOpenText = view.findViewById(R.id.handler_open_text);
        drawerCloseHandler = view.findViewById(R.id.recipes_handler_close);
        drawerHandlerOpenImage = view.findViewById(R.id.handler_open_image);
        noResultsView = view.findViewById(R.id.recipes_no_results);
        noResultsButton = (Button)view.findViewById(R.id.recipes_no_results_button);
        // Leaves an empty result the same way the Back key would.
        noResultsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        // The two listeners swap the handles: the open text and image show while closed, the close
        // handle while open.
        drawer.setOnDrawerOpenListener(new OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                drawerHandlerOpenText.setVisibility(View.INVISIBLE);
                drawerHandlerOpenImage.setVisibility(View.INVISIBLE);
                drawerCloseHandler.setVisibility(View.VISIBLE);
            }
        });

        drawer.setOnDrawerCloseListener(new OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                drawerHandlerOpenText.setVisibility(View.VISIBLE);
                drawerHandlerOpenImage.setVisibility(View.VISIBLE);
                drawerCloseHandler.setVisibility(View.GONE);
            }
        });

        // Seven course flags, all off at first. The same array is passed to FilterCourseFragment
        // and to every page request until a filter selection replaces it; a new view keeps it.
        if (currentFilterSelected == null) {
            currentFilterSelected = new boolean[7];
            for(int i = 0 ; i < 7 ; i++) {
                currentFilterSelected[i] = false;
            }
        }

        // Each view gets a fresh empty list and adapter, which the page-1 request below fills.
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        recipes = new ArrayList<>();
        mAdapter = new RecipesAdapter(getActivity(), recipes);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Loads the next page once the last attached row reaches the adapter's item count.
                // Example: first visible position 5 with 6 rows attached and 11 items gives 11 >=
                // 11, so page currentPage + 1 is requested if hasNextPage is set and no load is
                // running.
                int visibleItemCount = mRecyclerView.getChildCount();
                int totalItemCount = mLayoutManager.getItemCount();
                int pastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();

                if (!loading) {
                    if ( (pastVisibleItems + visibleItemCount) >= totalItemCount) {
                        if (hasNextPage)
                            loadNextPage();
                    }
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
                // Positions past the recipes, such as the loader row, open nothing, and taps are
                // dropped while no host is attached.
                if (position < recipes.size()) {
                    if (commInter != null) {
                        commInter.showRecipeDetails(recipes.get(position),true,false);
                    }
                }
            }
        }, new RecyclerItemClickListener.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
                // Not on the loader row after the recipes, as for a tap.
                if (position < recipes.size())
                    showAddRecipeDialog(position);
            }
        }));
        // The first request of every view uses page 1. Its response replaces the list.
        currentPage = 1;
        Bridge.getRecipts(currentPage,currentFilterSelected, currentQueryText,maxExecutionTime, currentCourseIds, currentProductIds, needVideo);
        if (isSearch == false) {
            // The filter fragment and its listener are created once per RecipesFragment instance
            // and reused by later views; it is added as a child only when not already attached.
            if (filterCourseFragment == null) {
                filterCourseFragment = FilterCourseFragment.newInstance(currentFilterSelected);
                filterCourseFragment.setOnFilterSelectedListener(new FilterCourseFragment.OnFilterSelectedListener() {
                    @Override
                    public void onFilterSelected(boolean[] selectedIndexes) {
                        drawer.animateClose();
                        // Page 1's response replaces the current list instead of appending to it,
                        // also after a page still loading for the old filter.
                        currentPage = 1;
                        // The array from the filter fragment replaces the shared one, so later
                        // pages and a rebuilt view use this selection.
                        currentFilterSelected = selectedIndexes;
                        Bridge.getRecipts(currentPage,currentFilterSelected, currentQueryText,maxExecutionTime, currentCourseIds, currentProductIds, needVideo);
                    }
                });
            }
            if (filterCourseFragment.isAdded() == false) {
                getChildFragmentManager().beginTransaction().add(R.id.recipes_drawer_content, filterCourseFragment).commit();
            }
        } else {
            // Search mode has no course filter: the drawer is hidden and no filter fragment is
            // made.
            drawer.setVisibility(View.GONE);
        }

    }

    private void loadNextPage() {
        // Flags the load before requesting so that the scroll listener does not send the same page
        // again. currentPage changes only when the response arrives, so onResume can repeat this
        // call for the same page.
        loading = true;
        Bridge.getRecipts(currentPage + 1,currentFilterSelected, currentQueryText,maxExecutionTime, currentCourseIds, currentProductIds, needVideo);
    }

    /**
     * Builds a three-item menu whose labels reflect the recipe's current state. Indexes 0, 1 and 2
     * map to the shopping list, like and preferred toggles in the switch below, so the items array
     * and the switch must keep the same order.
     */
    private void showAddRecipeDialog(int position) {
        final Recipe r = recipes.get(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        CharSequence[] items = { getString(ShoppingListUtils.hasRecipe(r)?R.string.delete_recipe_to_shopping_list:R.string.save_recipe_to_shopping_list), getString(KenwoodApp.getInstance().isLikedRecipe(r.getId())?R.string.unlike:R.string.like),getString(KenwoodApp.getInstance().isPreferredRecipe(r.getId())?R.string.unprefer:R.string.prefer)};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch (i) {
                    case 0:
                        // Shopping list changes go through ShoppingListUtils and need neither a
                        // login nor a server response.
                        if (ShoppingListUtils.hasRecipe(r))
                            ShoppingListUtils.deleteRecipe(r);
                        else
                            ShoppingListUtils.saveRecipe(r);
                        break;
                    case 1:
                        // Like and preferred need a signed-in user, and the server's reply arrives
                        // as a bus event handled below; without a user, a prompt offers to open
                        // LoginActivity.
                        if (KenwoodApp.getInstance().getMe() != null) {
                            if (KenwoodApp.getInstance().isLikedRecipe(r.getId())) {
                                Bridge.removeRecipeFromLiked(r.getId());
                            }else {
                                Bridge.addRecipeToLiked(r.getId());
                            }
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage(getString(R.string.you_must_be_logged));
                            builder.setPositiveButton(getString(R.string.register), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                                    startActivity(intent);
                                }
                            });
                            builder.show();
                        }
                        break;
                    case 2:
                        if (KenwoodApp.getInstance().getMe() != null) {
                            if (KenwoodApp.getInstance().isPreferredRecipe(r.getId())) {
                                Bridge.removeRecipeFromPreferred(r.getId());
                            } else {
                                Bridge.addRecipeToPreferred(r.getId());
                            }
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage(getString(R.string.you_must_be_logged));
                            builder.setPositiveButton(getString(R.string.register), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                                    startActivity(intent);
                                }
                            });
                            builder.show();
                        }
                }
            }
        });
        builder.show();

    }

    @Subscribe
    public void addToLikedRecipe(AddToLikeResponse response) {
        // Each of the four like and preferred handlers stores the user returned by the server in
        // place of the one held by the app; an error response changes nothing.
        if (response.hasError() == false) {
            saveNewUser(response.getUser());
        }
    }

    @Subscribe
    public void removeFromLikeRecipe(RemoveRecipeFromLikedResponse response) {
        if (response.hasError() == false) {
            saveNewUser(response.getUser());
        }
    }

    @Subscribe
    public void addToPreferedRecipe(AddToPreferResponse response) {
        if (response.hasError() == false) {
            saveNewUser(response.getUser());
        }
    }

    @Subscribe
    public void removeFromPreferedRecipe(RemoveRecipeFromPreferredResponse response) {
        if (response.hasError() == false) {
            saveNewUser(response.getUser());
        }
    }
    /**
     * Updates both the in-memory user on the application object and the persisted copy, so the two
     * stay the same.
     */
    private void saveNewUser(User u) {
        KenwoodApp.getInstance().setMe(u);
        PersistentDataUtils.saveCurrentUser(u);
    }


    @Subscribe
    public void recipesResponse(RecipesResponse response) {
        if (response.hasError() == false) {
            // A response for page 1 replaces the list: the first load or a filter reset. A later
            // page is appended, one already shown is not. Example: currentPage 2 and a response for
            // page 3 appends, then currentPage becomes 3.
            if (response.getMeta().getCurrentPage() == 1) {
                recipes = response.getRecipes();
            }else if (response.getMeta().getCurrentPage() > currentPage) {
                recipes.addAll(response.getRecipes());
            }
            // Chosen from the whole list after merging: an empty page 1 shows the no-results view,
            // and a page appended to a non-empty list never does.
            if (recipes.size() == 0) {
                noResultsView.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            }else {
                noResultsView.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
            }
            mAdapter.updateData(recipes);
            currentPage = response.getMeta().getCurrentPage();
            // Example: page 3 of 3 gives false, so the loader row is removed and scrolling stops
            // requesting; page 2 of 3 keeps the loader row.
            hasNextPage = (response.getMeta().getCurrentPage() != response.getMeta().getTotalPages());
            if (hasNextPage) {
                mAdapter.setHasLoader(true);
            } else {
                mAdapter.setHasLoader(false);
            }
        }
        // Cleared on an error too, so the next scroll to the end can request the page again.
        loading = false;
    }
}
