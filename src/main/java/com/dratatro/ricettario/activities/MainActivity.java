/*
 * Runs the home screen: a five-tab bar whose selection swaps a fragment into the main frame, and a
 * navigation drawer whose menu depends on whether a user is signed in. The field me is refreshed
 * from the application object by initUserMenu on every resume and after logout. It decides whether
 * the first two tabs show their content or a login prompt. Fragments call back through the two
 * implemented interfaces, and the activity either opens other screens or forwards create-recipe
 * steps to the CreateRecipeFragment in the frame. Most actions also report to amMonitor, when it
 * is non-null, and to the analytics tracker.
 */
package com.dratatro.ricettario.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.norrovio.lib.AmProperties;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.joooonho.SelectableRoundedImageView;
import com.dratatro.ricettario.KenwoodApp;
import com.dratatro.ricettario.R;
import com.dratatro.ricettario.fragments.CreateRecipeFragment;
import com.dratatro.ricettario.fragments.GoToLoginFragment;
import com.dratatro.ricettario.fragments.PreferredRecipesFragment;
import com.dratatro.ricettario.fragments.ProfileRecipesFragment;
import com.dratatro.ricettario.fragments.RecipesFragment;
import com.dratatro.ricettario.fragments.SearchFragment;
import com.dratatro.ricettario.fragments.ShoppingIngredientsFragment;
import com.dratatro.ricettario.fragments.ShoppingListFragment;
import com.dratatro.ricettario.fragments.dialogs.TutorialDialogFragment;
import com.dratatro.ricettario.interfaces.CreateRecipeInterface;
import com.dratatro.ricettario.interfaces.MainInterface;
import com.dratatro.ricettario.models.Accessory;
import com.dratatro.ricettario.models.CreateRecipeStep;
import com.dratatro.ricettario.models.Ingredient;
import com.dratatro.ricettario.models.Product;
import com.dratatro.ricettario.models.Recipe;
import com.dratatro.ricettario.models.User;
import com.dratatro.ricettario.network.ConnectionManager;
import com.dratatro.ricettario.push.PushUtils;
import com.dratatro.ricettario.tools.PersistentPreferences;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;

/**
 * Hosts the five-tab home screen and the navigation drawer. It routes fragment callbacks to
 * screens and screen changes to the NorroVio monitor and Google Analytics.
 */
public class MainActivity extends TrackedActivity
        implements NavigationView.OnNavigationItemSelectedListener, MainInterface, CreateRecipeInterface {
    private NavigationView navigationView;
    private DrawerLayout drawer;
    private ActionBarDrawerToggle toggle;
    private TabLayout tabLayout;
    private TextView userNameText;
    private SelectableRoundedImageView userAvatarImage;
    /**
     * Signed-in user cached by initUserMenu; null means logged out. The tab listeners read it to
     * choose between content and GoToLoginFragment, so it must be current before a tab is
     * selected.
     */
    private User me;
    /**
     * Default tracker from the application, set in onCreate before any tab is selected, because
     * the tab listener sends hits through it.
     */
    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        KenwoodApp application = (KenwoodApp) getApplication();
        mTracker = application.getDefaultTracker();
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Ties the drawer to the toolbar's navigation icon; syncState below makes the icon match
        // the drawer's current open or closed state.
        toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // A null tint list leaves menu icons in their own drawable colours instead of tinting them
        // uniformly.
        navigationView.setItemIconTintList(null);
        tabLayout = (TabLayout) findViewById(R.id.main_tabs);
        // The order of these five addTab calls fixes the positions used everywhere else: 0 add
        // recipe, 1 favourites, 2 recipes, 3 shopping list, 4 search. The switch statements and
        // every getTabAt index depend on it.
        tabLayout
                .addTab(tabLayout.newTab().setCustomView(R.layout.tab).setText(getString(R.string.tab_add))
                        .setIcon(R.drawable.bg_add_tab));
        tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.tab).setText(getString(R.string.tab_favorite))
                .setIcon(R.drawable.bg_favorite_tab));
        tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.tab).setText(getString(R.string.tab_recipes))
                .setIcon(R.drawable.bg_recipes_tab));
        tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.tab).setText(getString(R.string.tab_shop_list))
                .setIcon(R.drawable.bg_shopping_list_tab));
        tabLayout.addTab(tabLayout.newTab().setCustomView(R.layout.tab).setText(getString(R.string.tab_search))
                .setIcon(R.drawable.bg_search_tab));
        // Scrollable mode lets five custom tab views overflow horizontally instead of being
        // squeezed to the screen width.
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // The listener is set only after the tabs exist, so the fragment shown at start comes from
        // the explicit select call further down in onCreate.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // One transaction removes whatever is in the frame and puts in a fresh fragment
                // for the chosen position, so switching tabs never keeps a previous fragment's
                // state.
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.main_frame);
                AmProperties customData = new AmProperties();

                // The frame is empty on the first selection after launch, so there is nothing to
                // remove.
                if (currentFragment != null) {
                    fragmentTransaction.remove(currentFragment);
                }

                switch (tab.getPosition()) {
                    case 0:
                        // Tabs 0 and 1 need a signed-in user; without one both show
                        // GoToLoginFragment and report a login click instead of their own.
                        if (me == null) {
                            fragmentTransaction.replace(R.id.main_frame, new GoToLoginFragment());
                            if (amMonitor != null) {
                                amMonitor.clicked("dratatroHomeLogin", customData);
                            }
                        } else {
                            if (amMonitor != null) {
                                amMonitor.clicked("dratatroHomeNewRecipe", customData);
                            }
                            // The new-recipe analytics action is built with step number 1; the
                            // wizard callbacks below send 2, 3 and 4 as the user advances.
                            fragmentTransaction.replace(R.id.main_frame, new CreateRecipeFragment());
                            // Analytics
                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory(getString(R.string.analytics_event_category_recipe))
                                    .setAction(getString(R.string.analytics_event_action_new_recipe, 1)).build());
                        }
                        break;
                    case 1:
                        if (me == null) {
                            if (amMonitor != null) {
                                amMonitor.clicked("dratatroHomeLogin", customData);
                            }
                            fragmentTransaction.replace(R.id.main_frame, new GoToLoginFragment());
                        } else {
                            if (amMonitor != null) {
                                amMonitor.clicked("dratatroHomeFavoriteList", customData);
                            }
                            fragmentTransaction.replace(R.id.main_frame, new PreferredRecipesFragment());
                        }
                        break;
                    // Tabs 2 to 4 do not depend on the login state and always load their fragment.
                    case 2:
                        if (amMonitor != null) {
                            amMonitor.clicked("dratatroHomeRecipesList", customData);
                        }
                        fragmentTransaction.replace(R.id.main_frame, new RecipesFragment());
                        // Analytics
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory(getString(R.string.analytics_event_category_recipe))
                                .setAction(getString(R.string.analytics_event_action_list_recipe)).build());
                        break;
                    case 3:
                        if (amMonitor != null) {
                            amMonitor.clicked("dratatroHomeShoppingList", customData);
                        }
                        fragmentTransaction.replace(R.id.main_frame, new ShoppingListFragment());
                        break;
                    case 4:
                        if (amMonitor != null) {
                            amMonitor.clicked("dratatroHomeSearch", customData);
                        }
                        fragmentTransaction.replace(R.id.main_frame, new SearchFragment());
                        break;
                }
                // A position outside 0 to 4 would commit only the removal and leave the frame
                // empty.
                fragmentTransaction.commit();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            // Reached when select is called on the tab that is already selected, as initUserMenu
            // does on every resume and after logout. Only tabs 0 and 1 react. If the login state
            // no longer matches the fragment shown, it is swapped: for example, after returning
            // from LoginActivity with me set, a GoToLoginFragment on tab 0 becomes a
            // CreateRecipeFragment. On tabs 2 to 4 nothing is committed.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.main_frame);
                switch (tab.getPosition()) {
                    case 0:
                        // The type checks keep a matching fragment in place, so reselecting tab 0
                        // while signed in does not discard a recipe being written.
                        if (me == null && currentFragment instanceof CreateRecipeFragment) {

                            fragmentTransaction.remove(currentFragment);
                            fragmentTransaction.replace(R.id.main_frame, new GoToLoginFragment());

                        } else if (me != null && currentFragment instanceof GoToLoginFragment) {
                            fragmentTransaction.remove(currentFragment);
                            fragmentTransaction.replace(R.id.main_frame, new CreateRecipeFragment());
                            // Analytics
                            mTracker.send(new HitBuilders.EventBuilder()
                                    .setCategory(getString(R.string.analytics_event_category_recipe))
                                    .setAction(getString(R.string.analytics_event_action_new_recipe, 1)).build());
                        }
                        fragmentTransaction.commit();
                        break;
                    case 1:
                        if (me == null && currentFragment instanceof PreferredRecipesFragment) {
                            fragmentTransaction.remove(currentFragment);
                            fragmentTransaction.replace(R.id.main_frame, new GoToLoginFragment());

                        } else if (me != null && currentFragment instanceof GoToLoginFragment) {
                            fragmentTransaction.remove(currentFragment);
                            fragmentTransaction.replace(R.id.main_frame, new PreferredRecipesFragment());
                        }
                        fragmentTransaction.commit();
                        break;
                }
            }
        });

        /*
         * Se sono connesso vado sul tab 2 (le ricette)
         * altrimenti sul tab 3 (la lista della spesa)
         */
        if (ConnectionManager.isConnected(this)) {
            // Selecting a tab here triggers onTabSelected, which loads that tab's fragment into
            // the empty frame.
            tabLayout.getTabAt(2).select();
        } else {
            tabLayout.getTabAt(3).select();
        }
        // The tutorial dialog opens at every launch while the tutorial_showed preference is empty.
        if (PersistentPreferences.getPreference("tutorial_showed").isEmpty()) {
            showTutorial();
        }
        // Registers the push token on each creation of this activity.
        PushUtils.registerToken(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The bus subscription lives between onResume and onPause, so onConnectionChanged only
        // runs while this screen is in the foreground.
        KenwoodApp.getInstance().getConnectionBus().register(this);
        // Rebuilding the user menu on each resume picks up logins, logouts and profile edits made
        // in other activities.
        initUserMenu();
    }

    /**
     * Looks up the drawer header views, reloads me, rebuilds the drawer menu for the current login
     * state and refreshes the header name and avatar. It finishes by reselecting the current tab
     * so that onTabReselected can swap tabs 0 and 1 to match the new state.
     */
    private void initUserMenu() {
        View navHeader = navigationView.getHeaderView(0);
        userNameText = (TextView) navHeader.findViewById(R.id.menu_profile_name);
        userAvatarImage = (SelectableRoundedImageView) navHeader.findViewById(R.id.menu_profile_avatar);
        me = KenwoodApp.getInstance().getMe();
        // inflateMenu adds items to the existing menu, so without this clear every resume would
        // append another copy of the items.
        navigationView.getMenu().clear();
        if (me != null) {
            navigationView.inflateMenu(R.menu.main_drawer_logged);
            userNameText.setVisibility(View.VISIBLE);
            userNameText.setText(me.getFullName());
            // The placeholder shows while the avatar downloads.
            KenwoodApp.getInstance().getPicassoInstance()
                    .load(me.getAvatarUrl()).placeholder(R.drawable.profile_placeholder).into(userAvatarImage);
        } else {
            userAvatarImage.setImageResource(R.drawable.profile_placeholder);
            navigationView.inflateMenu(R.menu.activity_main_drawer);
            userNameText.setVisibility(View.GONE);
        }
        // The tab is already selected, so this fires onTabReselected and not onTabSelected.
        tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).select();
    }

    @Override
    protected void onPause() {
        super.onPause();
        KenwoodApp.getInstance().getConnectionBus().unregister(this);
    }

    /**
     * The bus delivers a Boolean connection state. On loss, a snackbar offers to jump to the
     * shopping-list tab, and it is not shown when that tab is already selected. On recovery, a
     * confirmation is always shown.
     */
    @Subscribe
    public void onConnectionChanged(Boolean connected) {
        /*
         * Reagisco alla notifica di cambio della connessione
         */
        if (!connected) {
            if (!tabLayout.getTabAt(3).isSelected())
                Snackbar.make(findViewById(R.id.app_bar_main), getString(R.string.you_are_disconnected),
                                Snackbar.LENGTH_LONG)
                        .setAction(getString(R.string.show), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                tabLayout.getTabAt(3).select();
                            }
                        }).show();
        } else {
            Snackbar.make(findViewById(R.id.app_bar_main), getString(R.string.connection_restored),
                    Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the activity alone.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        drawer.closeDrawer(GravityCompat.START);
        int id = item.getItemId();
        AmProperties customData = new AmProperties();

        if (id == R.id.nav_contacts) {
            if (amMonitor != null) {
                amMonitor.clicked("dratatroMenuContacts", customData);
            }
            openLink("https://www.ricettario.example/contattaci");
        } else if (id == R.id.nav_find_cooking) {
            if (amMonitor != null) {
                amMonitor.clicked("dratatroMenuCookingChefx", customData);
            }
            openLink("https://www.ricettario.example/cookingchef");
        } else if (id == R.id.nav_what_is) {
            // This item reports a generic "menu" click with an action property, unlike the other
            // items, which use their own event names.
            customData.addProperty("action", "kenwood_club");
            if (amMonitor != null) {
                amMonitor.clicked("menu", customData);
            }
            openLink("https://www.ricettario.example/chi-siamo");
        } else if (id == R.id.nav_login) {
            if (amMonitor != null) {
                amMonitor.clicked("dratatroMenuKenwoodClub", customData);
            }
            showLogin();
        } else if (id == R.id.nav_profile) {
            if (amMonitor != null) {
                amMonitor.clicked("dratatroMenuMyProfile", customData);
            }
            Intent myIntent = new Intent(this, ProfileActivity.class);
            startActivity(myIntent);
        } else if (id == R.id.nav_tutorial) {
            if (amMonitor != null) {
                amMonitor.clicked("dratatroMenuTutorial", customData);
            }
            showTutorial();
        } else if (id == R.id.nav_edit_profile) {
            if (amMonitor != null) {
                amMonitor.clicked("dratatroMenuEditMyProfile", customData);
            }
            Intent editProfileIntent = new Intent(this, EditProfileActivity.class);
            startActivity(editProfileIntent);
        } else if (id == R.id.nav_recipes) {
            if (amMonitor != null) {
                amMonitor.clicked("dratatroMenuMyRecipes", customData);
            }

            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(getString(R.string.analytics_event_category_user))
                    .setAction(getString(R.string.analytics_event_action_user_recipes))
                    .build());

            Intent userRecipesIntent = new Intent(this, ProfileRecipesActivity.class);
            // The profile-recipes screen is told to list the current user's own recipes and
            // receives that user.
            userRecipesIntent.putExtra("type", ProfileRecipesFragment.TYPE_MINE);
            userRecipesIntent.putExtra("user", KenwoodApp.getInstance().getMe());
            startActivity(userRecipesIntent);
        } else if (id == R.id.nav_logout) {
            if (amMonitor != null) {
                amMonitor.clicked("dratatroMenuLogout", customData);
            }
            // After logout, initUserMenu rebuilds the drawer for a logged-out user, and its
            // reselect replaces any signed-in content on tabs 0 and 1 with the login prompt.
            KenwoodApp.getInstance().logout();
            initUserMenu();
        }
        // Returning true marks every item as handled, including ids that match no branch.
        return true;
    }

    private void openLink(String url) {
        // ACTION_VIEW lets the system pick an app, such as a browser, to open the URL.
        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(webIntent);
    }

    @Override
    public void showRecipeDetails(Recipe recipe, Boolean fromRecipes, Boolean fromFavorites) {
        AmProperties customData = new AmProperties();
        customData.addProperty("recipe", recipe.getTitle());

        AmProperties customData2 = new AmProperties();
        customData2.addProperty("action", "open");
        customData2.addProperty("recipe", recipe.getTitle());

        if (amMonitor != null) {
            amMonitor.eventCustom("recipe_detail", customData);
            if (fromRecipes) {
                amMonitor.clicked("dratatroRecipeDetail", customData2);
                amMonitor.clicked("dratatroRecipesRecipe", customData2);
            }
            if (fromFavorites) {
                amMonitor.clicked("dratatroRecipeDetailFavorites", customData2);
                amMonitor.clicked("dratatroFavoriteRecipe", customData2);
            }
        }
        Intent intent = new Intent(this, RecipeDetailsActivity.class);
        intent.putExtra("recipe", recipe);
        startActivity(intent);

    }

    @Override
    public void searchFilterSelected(String phrase, Integer maxExecutionTime, String prepTime, long[] courseIds, String[] course, long[] products, String productsName, Boolean needVideo) {

        searchAnalyticsTracking(phrase, prepTime, course, productsName);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.main_frame);
        fragmentTransaction.remove(currentFragment);
        fragmentTransaction.replace(R.id.main_frame,
                RecipesFragment.newInstance(phrase, maxExecutionTime, courseIds, products, needVideo));
        // Putting the results on the back stack lets Back return to the fragment that was showing
        // before the search, usually the search tab.
        fragmentTransaction.addToBackStack("main");
        fragmentTransaction.commit();
    }

    /**
     * Each filter that is present sets "search_type" and "search_content" again, in the order
     * timing, products, courses. A single NorroVio click is then sent with the result.
     */
    private void searchAnalyticsTracking(String phrase, String prepTime, String[] course, String productsName) {
        AmProperties customData = new AmProperties();
        customData.addProperty("search_query", phrase);
        if (prepTime != null) {
            customData.addProperty("search_type", "timing");
            customData.addProperty("search_content", prepTime);

            // Analytics
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(getString(R.string.analytics_event_category_filter))
                    .setAction(getString(R.string.analytics_event_action_filter_preparation_time))
                    .setLabel(prepTime)
                    .build());
        }
        // Each present filter sends its own tracker event, but amMonitor gets a single click. For
        // example, prepTime "30" plus course {"A","B"} sends two tracker hits and one click whose
        // search_content is "A,B".
        if (productsName != null) {
            customData.addProperty("search_type", "products");
            customData.addProperty("search_content", productsName);

            // Analytics
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(getString(R.string.analytics_event_category_filter))
                    .setAction(getString(R.string.analytics_event_action_filter_product))
                    .setLabel(productsName)
                    .build());
        }
        if (course != null) {
            customData.addProperty("search_type", "courses");
            customData.addProperty("search_content", TextUtils.join(",", course));

            // Analytics
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(getString(R.string.analytics_event_category_filter))
                    .setAction(getString(R.string.analytics_event_action_filter_course))
                    .setLabel(TextUtils.join(",", course))
                    .build());
        }
        // Without a monitor, the tracker hits above are still sent.
        if (amMonitor != null) {
            amMonitor.clicked("dratatroSearchSearch", customData);
        }
    }

    @Override
    public void showRecipeIngredients(Recipe recipe) {
        AmProperties customData = new AmProperties();
        customData.addProperty("action", "ingredients");
        customData.addProperty("recipe", recipe.getTitle());

        AmProperties customData2 = new AmProperties();
        customData2.addProperty("action", "open");
        customData2.addProperty("recipe", recipe.getTitle());

        if (amMonitor != null) {
            amMonitor.clicked("dratatroRecipeDetailIngredientes", customData);
            amMonitor.clicked("dratatroRecipeDetailShoppingList", customData2);
            amMonitor.clicked("dratatroShoppingListRecipe", customData2);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.main_frame);
        fragmentTransaction.remove(currentFragment);
        fragmentTransaction.replace(R.id.main_frame, ShoppingIngredientsFragment.newInstance(recipe));
        fragmentTransaction.addToBackStack("main");
        fragmentTransaction.commit();
    }

    @Override
    public void showRecipes() {
        // Selecting tab 2 runs onTabSelected, which loads a fresh RecipesFragment.
        tabLayout.getTabAt(2).select();
    }

    @Override
    public void showTutorial() {
        TutorialDialogFragment fragment = new TutorialDialogFragment();
        // The tag identifies the dialog in the fragment manager.
        fragment.show(getSupportFragmentManager(), "tutorialFragment");
    }

    @Override
    public void showLogin() {
        startActivity(new Intent(this, LoginActivity.class));
    }

    @Override
    public void onRecipeDetailsCreated(String title, String description, File photo, String video, Long courseId,
                                       Integer prepTimeMin, Integer restMin, Integer cookingTimeMin, Long cookingModeId, Integer forHowMany, String courseName) {

        CreateRecipeFragment recipeFragment = (CreateRecipeFragment) getSupportFragmentManager()
                .findFragmentById(R.id.main_frame);
        recipeFragment.onRecipeDetailsCreated(title, description, photo, video, courseId, prepTimeMin, restMin, cookingTimeMin,
                cookingModeId, forHowMany, courseName);

        if (amMonitor != null) {
            amMonitor.clicked("kclubNewRecipeStep2", new AmProperties());
        }

        // Analytics
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(getString(R.string.analytics_event_category_recipe))
                .setAction(getString(R.string.analytics_event_action_new_recipe, 2))
                .build());
    }

    @Override
    public void onRecipeProductsCreated(ArrayList<Product> products, ArrayList<Accessory> accessories) {
        CreateRecipeFragment recipeFragment = (CreateRecipeFragment) getSupportFragmentManager()
                .findFragmentById(R.id.main_frame);
        // Forwarded data counts as step 3 of the wizard for tracking.
        recipeFragment.onRecipeProductsCreated(products, accessories);

        if (amMonitor != null) {
            amMonitor.clicked("kclubNewRecipeStep3", new AmProperties());
        }

        // Analytics
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(getString(R.string.analytics_event_category_recipe))
                .setAction(getString(R.string.analytics_event_action_new_recipe, 3))
                .build());
    }

    @Override
    public void onRecipeIngredientsCreated(ArrayList<Ingredient> ingredients) {
        CreateRecipeFragment recipeFragment = (CreateRecipeFragment) getSupportFragmentManager()
                .findFragmentById(R.id.main_frame);
        // Forwarded data counts as step 4, the last numbered step that is tracked.
        recipeFragment.onRecipeIngredientsCreated(ingredients);

        if (amMonitor != null) {
            amMonitor.clicked("kclubNewRecipeStep4", new AmProperties());
        }

        // Analytics
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(getString(R.string.analytics_event_category_recipe))
                .setAction(getString(R.string.analytics_event_action_new_recipe, 4))
                .build());
    }

    @Override
    public void onRecipeStepsCreated(ArrayList<CreateRecipeStep> steps, String tips) {
        CreateRecipeFragment recipeFragment = (CreateRecipeFragment) getSupportFragmentManager()
                .findFragmentById(R.id.main_frame);
        // Unlike the earlier steps, this one sends no monitor or tracker event.
        recipeFragment.onRecipeStepsCreated(steps, tips);
    }

    @Override
    public void onRecipeCreated() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.recipe_created));
        builder.setMessage(getString(R.string.you_will_noticed));
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tabLayout.getTabAt(2).select();
            }
        });
        builder.show();
        AmProperties customData = new AmProperties();
        customData.addProperty("action", "submited");
        customData.addProperty("success", true);
        if (amMonitor != null) {
            amMonitor.eventCustom("dratatroNewRecipe", customData);
        }
        // Analytics
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(getString(R.string.analytics_event_category_recipe))
                .setAction(getString(R.string.analytics_event_action_new_completed))
                .build());
    }

    @Override
    public void onRecipeError() {
        // Leaving for the recipes tab replaces the wizard fragment and its entered data.
        tabLayout.getTabAt(2).select();
    }
}
