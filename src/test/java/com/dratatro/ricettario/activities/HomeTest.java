/*
 * Covers the launch path from SplashActivity, the home's tabs, drawer, tutorial and links, push
 * registration, and the recipe list's paging, filtering and recreation, all against the replies
 * set in setUp. The preferences that returning stores decide which screen the splash opens. main
 * builds MainActivity and runs its first requests. next skips started intents that have no
 * component, such as the permission request. title and shows read what the list and window
 * display. Recipe pages use sequential ids, so counts and titles can be checked directly.
 */
package com.dratatro.ricettario.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dratatro.ricettario.KenwoodApp;
import com.dratatro.ricettario.R;
import com.dratatro.ricettario.Screens;
import com.dratatro.ricettario.TestApi;
import com.dratatro.ricettario.fragments.FilterCourseFragment;
import com.dratatro.ricettario.fragments.ShoppingListFragment;
import com.dratatro.ricettario.models.Recipe;
import com.dratatro.ricettario.models.User;
import com.dratatro.ricettario.tools.PersistentDataUtils;
import com.dratatro.ricettario.tools.PersistentPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.List;


/**
 * Launch, home screen and recipe browsing: SplashActivity → IntroActivity or
 * MainActivity, tabs, drawer, tutorial, links, push token and the paged, filtered recipe list.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Before
    public void setUp() throws InterruptedException {
        // The course-filtered key must come before the plain page-1 key, because the plain key is
        // a prefix of it. Unfiltered paging has two pages, ids 1 to 10 and then 11 to 12. The
        // course 2 filter gets a single page holding only id 30.
        Screens.serve("/api/v1/mobile_tokens.json", "{\"mobile_token\":{\"id\":7,\"token\":\"t\"}}",
                "/api/v1/recipes.json?page=1&course_ids[]=2", recipes(1, 1, 30, 30),
                "/api/v1/recipes.json?page=1", recipes(1, 2, 1, 10), "/api/v1/recipes.json?page=2", recipes(2, 2, 11, 12));
    }

    /**
     * One recipe for each id from from to to inclusive, titled with its id; for example,
     * recipes(2, 2, 11, 12) gives recipes 11 and 12 on the last of two pages.
     */
    private static String recipes(int page, int pages, int from, int to) {
        String[] list = new String[to - from + 1];
        for (int id = from; id <= to; id++) list[id - from] = Screens.recipe(id, "Ricetta " + id);
        return Screens.page("recipes", page, pages, list);
    }

    /** A returning user: not the first run, tutorial seen, optionally logged in. */
    private static void returning(boolean loggedIn) {
        // first_time set means the splash skips the intro; tutorial_showed set keeps the tutorial
        // closed.
        PersistentPreferences.setPreference("first_time", "1");
        PersistentPreferences.setPreference("tutorial_showed", "1");
        if (loggedIn) {
            // Only the id and name are set. The saved user is what the splash loads as the current
            // user, as the id check in the first test shows.
            User user = new User();
            user.setId(2L);
            user.setFirstName("Giulia");
            user.setLastName("Rossi");
            PersistentDataUtils.saveCurrentUser(user);
        }
    }

    /** Starts SplashActivity with the given extras and returns what it started next. */
    private static Intent splash(String action, String link) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class);
        intent.putExtra(SplashActivity.EXTRA_ACTION, action).putExtra(SplashActivity.EXTRA_LINK, link);
        // setup runs the splash's start logic at once; it must have finished itself after starting
        // the next screen.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        assertTrue(splash.isFinishing());
        return next(splash);
    }

    /** The next screen the activity started (the permission request is not one). */
    private static Intent next(Activity activity) {
        Intent next;
        // Loops until it reaches an explicit intent, so the splash must have started one.
        do next = shadowOf(activity).getNextStartedActivity(); while (next.getComponent() == null);
        return next;
    }

    private static MainActivity main() throws InterruptedException {
        // Unlike Screens.home, this leaves tutorial_showed alone, so each test decides whether the
        // tutorial appears.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApi.runServices();
        return main;
    }

    private static String title(RecyclerView list, int row) {
        // row is a child index of the laid-out list, not an adapter position.
        return ((TextView) list.getChildAt(row).findViewById(R.id.row_receipt_text)).getText().toString();
    }

    /**
     * Depth-first search of the view tree for a shown TextView with exactly this text. It finds
     * snackbar messages without needing their view ids.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString()))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    /** A returning user's launch reaches MainActivity, which lists the server's recipes. */
    @Test
    public void returningUserLaunchListsRecipes() throws Exception {
        returning(true);
        Intent next = splash(null, null);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash has loaded the saved user into the app.
        assertEquals(Long.valueOf(2), KenwoodApp.getInstance().getMe().getId());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TestApi.runServices();
        // With a network, the home opens on tab 2, the recipe list.
        assertEquals(2, ((TabLayout) main.findViewById(R.id.main_tabs)).getSelectedTabPosition());
        RecyclerView list = (RecyclerView) main.findViewById(R.id.receipts_recycler);
        assertEquals(11, list.getAdapter().getItemCount()); // ten recipes and the loading footer
        assertEquals("Ricetta 1", title(list, 0));
        // The author shown comes from the recipe's embedded user, not from the logged-in one.
        assertEquals("Anna Verdi", ((TextView) list.getChildAt(0).findViewById(R.id.row_receipt_name)).getText().toString());
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        assertNotNull(menu.findItem(R.id.nav_logout));
        assertNull(menu.findItem(R.id.nav_login));
        // The tutorial was already seen, so no tutorialFragment is added.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("tutorialFragment"));
    }

    /** Scrolling to the end loads the next page, a course filter replaces the list, a tap opens details. */
    @Test
    public void recipesPageFilterAndOpen() throws Exception {
        returning(false);
        MainActivity main = main();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.receipts_recycler);
        // The app's unfiltered path ends in &, which is why the exact entry is "page=1&".
        assertTrue(Screens.calls.contains("GET /api/v1/recipes.json?page=1&"));
        assertFalse(Screens.calls.toString().contains("page=2"));

        // Scrolling far past the end makes the list ask for page 2.
        list.scrollBy(0, 100000);
        TestApi.runServices();
        assertTrue(Screens.calls.contains("GET /api/v1/recipes.json?page=2&"));
        // Twelve recipes plus one extra row; every count here has that one extra row, as the
        // filtered list of one recipe has 2 rows.
        assertEquals(13, list.getAdapter().getItemCount());

        // Tapping course 2 replaces the list with the filtered page 1 instead of appending to it.
        main.findViewById(R.id.course_2).performClick();
        TestApi.runServices();
        assertTrue(Screens.calls.contains("GET /api/v1/recipes.json?page=1&course_ids[]=2"));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Ricetta 30", title(list, 0));

        // Tapping the first row opens the details screen with the recipe object as its "recipe"
        // extra.
        Screens.touch(list, 0, false);
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(RecipeDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Ricetta 30", ((Recipe) details.getSerializableExtra("recipe")).getTitle());
    }

    /** The course filter keeps the user's taps when its screen is recreated. */
    @Test
    public void courseFilterKeepsItsTapsOnRecreation() {
        // A bare FragmentActivity hosts the filter alone, so only the fragment's own state is
        // tested.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // All seven flags start false.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, FilterCourseFragment.newInstance(new boolean[7])).commitNow();
        host.get().findViewById(R.id.course_2).performClick();
        // recreate saves and restores the fragment; the tap on course 2 must survive it.
        host.recreate();
        assertTrue(host.get().findViewById(R.id.course_2).isSelected());
    }

    /** A page asked for before a pause, a filter picked while a page is coming, and a new view of the list. */
    @Test
    public void recipesPagesAfterPauseFilterAndNewView() throws Exception {
        returning(false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestApi.runServices();
        MainActivity main = controller.get();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.receipts_recycler);
        // The page-2 request is started, then the screen pauses before it is served. After resume
        // the page still arrives and the list has 13 rows.
        list.scrollBy(0, 100000);
        controller.pause();
        TestApi.runServices();
        controller.resume();
        TestApi.runServices();
        assertEquals(13, list.getAdapter().getItemCount());

        Fragment recipes = main.getSupportFragmentManager().findFragmentById(R.id.main_frame);
        // Detaching and attaching rebuilds the fragment's view, so the list is looked up again.
        // The new view starts from page 1 with 11 rows.
        main.getSupportFragmentManager().beginTransaction().detach(recipes).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(recipes).commitNow();
        TestApi.runServices();
        list = (RecyclerView) main.findViewById(R.id.receipts_recycler);
        assertEquals(11, list.getAdapter().getItemCount());

        // The scroll asks for page 2 and the filter is tapped before that is served. The filtered
        // result wins with 2 rows, so the late page is not appended.
        list.scrollBy(0, 100000);
        main.findViewById(R.id.course_2).performClick();
        TestApi.runServices();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Ricetta 30", title(list, 0));

        // A second rebuilt view keeps the filter. laidOut is needed because the new list has no
        // rows until it is measured.
        main.getSupportFragmentManager().beginTransaction().detach(recipes).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(recipes).commitNow();
        TestApi.runServices();
        list = (RecyclerView) main.findViewById(R.id.receipts_recycler);
        assertEquals("Ricetta 30", title(Screens.laidOut(list), 0));
    }

    /** The first run asks for the permissions, shows the intro once, which leads into the app. */
    @Test
    public void firstRunShowsIntroThenHome() {
        // No preferences are set, so this is a first run.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = next(splash);
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        // The splash marks the first run as done before showing the intro.
        assertEquals("1", PersistentPreferences.getPreference("first_time"));
        assertNull(KenwoodApp.getInstance().getMe());
        // The permission request is recorded on the shadow and must include at least these four.
        List<String> asked = Arrays.asList(shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        assertTrue(asked.containsAll(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE)));
        Activity intro = Robolectric.buildActivity(IntroActivity.class, next).setup().get();
        intro.findViewById(R.id.intro_start).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
        // A second launch now skips the intro and reaches MainActivity.
        assertEquals(MainActivity.class.getName(), splash(null, null).getComponent().getClassName());
    }

    /** The tutorial opens on launch until it has been closed once; the drawer opens it again. */
    @Test
    public void tutorialUntilClosed() throws Exception {
        // tutorial_showed is unset here, so the home shows the tutorial dialog.
        MainActivity main = main();
        DialogFragment tutorial = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("tutorialFragment");
        assertTrue(tutorial.getDialog().isShowing());
        // Closing it stores tutorial_showed, so a new home shows no tutorial.
        tutorial.getDialog().findViewById(R.id.tutorial_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", PersistentPreferences.getPreference("tutorial_showed"));
        assertNull(main().getSupportFragmentManager().findFragmentByTag("tutorialFragment"));

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_tutorial, 0);
        // The drawer item opens the tutorial again, whatever the stored flag says.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("tutorialFragment"));
    }

    /** The logged-out drawer's links and "forgot password" go to the browser. */
    @Test
    public void externalLinksOpenTheBrowser() throws Exception {
        returning(false);
        MainActivity main = main();
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        assertNull(menu.findItem(R.id.nav_logout));
        // Each drawer item is paired by index with the path its browser URL must end in.
        String[] urls = {"contattaci", "cookingchef", "chi-siamo"};
        int[] items = {R.id.nav_contacts, R.id.nav_find_cooking, R.id.nav_what_is};
        for (int i = 0; i < items.length; i++) {
            // performIdentifierAction runs the item's handler as a tap would.
            menu.performIdentifierAction(items[i], 0);
            Intent web = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, web.getAction());
            assertEquals("https://www.ricettario.example/" + urls[i], web.getDataString());
        }
        // The login screen's forgot-password link also opens an ACTION_VIEW intent.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_forgot_password).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(login).getNextStartedActivity().getAction());
    }

    /** A push's launch extras open the web page or the recipe instead of the home. */
    @Test
    public void pushExtrasOpenPageOrRecipe() {
        returning(false);
        // The link points at the mock server, so the page load stays local.
        String url = TestApi.server.url("/pagine/privacy").toString();
        // The push action and link go in as splash extras; WebViewActivity must then load exactly
        // that URL.
        Intent page = splash(SplashActivity.ACTION_LINK, url);
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        Activity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());

        // For a recipe push the link is the id as text, passed on as a long extra.
        Intent recipe = splash(SplashActivity.ACTION_RECIPE, "20");
        assertEquals(RecipeDetailsActivity.class.getName(), recipe.getComponent().getClassName());
        assertEquals(20L, recipe.getLongExtra(RecipeDetailsActivity.KEY_RECIPE_ID, -1));
    }

    /** The home registers the device's push token and keeps the server's id for the logout. */
    @Test
    public void pushTokenIsRegisteredAndKept() throws Exception {
        returning(false);
        // Building the home posts the device token; the reply's token and id are then stored.
        main();
        assertTrue(Screens.calls.contains("POST /api/v1/mobile_tokens.json"));
        assertEquals("t", PersistentPreferences.getPreference("registered_token"));
        // The reply's mobile_token id 7 is kept under registered_app_version, which logout reads
        // for its DELETE path.
        assertEquals("7", PersistentPreferences.getPreference("registered_app_version"));
    }

    /** Offline the home opens the shopping list; connectivity changes show a snackbar. */
    @Test
    public void offlineStartAndConnectivitySnackbars() throws Exception {
        returning(false);
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current active network is kept so it can be restored later.
        NetworkInfo online = manager.getActiveNetworkInfo();
        // With no active network at start, the home opens tab 3, the shopping list.
        shadowOf(manager).setActiveNetworkInfo(null);
        MainActivity main = main();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.main_tabs);
        assertEquals(3, tabs.getSelectedTabPosition());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_frame) instanceof ShoppingListFragment);

        shadowOf(manager).setActiveNetworkInfo(online);
        // The broadcast makes the home recheck connectivity, and the idle delivers it.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(main.getWindow().getDecorView(), main.getString(R.string.connection_restored)));

        // The recipes are shown again first, so the snackbar's action has a tab to move away from.
        main.showRecipes();
        // A wifi network in the DISCONNECTED state, rather than null, also counts as offline.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shows(main.getWindow().getDecorView(), main.getString(R.string.you_are_disconnected)));
        // The snackbar's action switches to the shopping list tab.
        main.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals(3, tabs.getSelectedTabPosition());
    }
}
