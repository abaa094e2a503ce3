/*
 * Builds the canned JSON replies that the app's models parse (users, recipes, list pages). It
 * installs a path-prefix dispatcher on TestApi's server that records every API call, and it drives
 * screens the way a user would: a stored login, the home, tabs, row touches, photo picks and
 * dialog answers. Helpers that can start a request end with TestApi.runServices, so the app's
 * service work and its replies land before the test asserts. Helpers that only touch views idle
 * the main looper instead. serve must run before the screen under test makes its first request,
 * because it clears calls and replaces the dispatcher.
 */
package com.dratatro.ricettario;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.dratatro.ricettario.activities.MainActivity;
import com.dratatro.ricettario.models.Recipe;
import com.dratatro.ricettario.models.User;
import com.dratatro.ricettario.tools.PersistentDataUtils;
import com.dratatro.ricettario.tools.PersistentPreferences;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/** What the browsing tests share: small API replies, a user's touches and the home screen. */
public final class Screens {
    /** "METHOD path" of each request the app made since {@link #serve}. */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private Screens() {
    }

    /**
     * liked and preferred are pasted raw between the brackets of the id arrays, so pass
     * comma-separated ids such as "1,2", or "" for an empty list. Every other field is fixed,
     * including id 7.
     */
    public static String user(String liked, String preferred) {
        return "{\"id\":7,\"first_name\":\"Anna\",\"last_name\":\"Verdi\",\"email\":\"anna@example.it\","
                + "\"avatar\":{\"avatar\":{\"url\":\"/a.png\"}},\"cover\":{\"cover\":{\"url\":\"/c.png\"}},\"recipes_count\":0,"
                + "\"liked_recipes_count\":0,\"preferred_recipes_count\":0,\"owned_product_ids\":[],\"desired_product_ids\":[],"
                + "\"owned_product_accessory_ids\":[],\"desired_product_accessory_ids\":[],\"liked_recipe_ids\":[" + liked + "],\"preferred_recipe_ids\":[" + preferred + "]}";
    }

    /**
     * title goes in unescaped, so it must hold no quote or backslash. The two step images are
     * absolute URLs on TestApi.server, which means calling this loads TestApi and starts its
     * server. The other images stay relative paths. The embedded author is user("", "").
     */
    public static String recipe(long id, String title) {
        return "{\"id\":" + id + ",\"title\":\"" + title + "\",\"abstract\":\"Buona.\",\"image\":{\"image\":{\"url\":\"/r.png\"}},"
                + "\"portions\":4,\"difficulty\":10,\"expence\":20,\"video_url\":\"http://video.test/" + id + "\","
                + "\"course\":{\"id\":7,\"name\":\"Dolci\"},\"cooking_modes\":[{\"id\":1,\"name\":\"Impastare\"}],"
                + "\"user_liked_count\":3,\"kenwood_owner\":false,\"user\":" + user("", "") + ",\"recipe_steps\":["
                + "{\"id\":1,\"description\":\"<b>Impasta</b> tutto.\",\"duration\":10,\"image\":{\"image\":{\"url\":\"" + TestApi.server.url("/s1.png") + "\"}}},"
                + "{\"id\":2,\"description\":\"Cuoci.\",\"duration\":5,\"image\":{\"image\":{\"url\":\"" + TestApi.server.url("/s2.png") + "\"}}}],"
                + "\"ingredients\":[{\"id\":1,\"name\":\"Farina\",\"quantity\":\"300 g\"},{\"id\":2,\"name\":\"Burro\",\"quantity\":\"150 g\"}],"
                + "\"url\":\"http://club.test/ricette/" + id + "\"}";
    }

    /**
     * Always page 1 of 1, so a paging list that gets this reply asks for nothing more.
     */
    public static String recipes(String... recipes) {
        return page("recipes", 1, 1, recipes);
    }

    /** A page of a list reply: {key:[items],meta:{page of pages}}. */
    public static String page(String key, int page, int pages, String... items) {
        // With no items this gives an empty array under key. current_page 1 with total_pages 2
        // leaves a second page to fetch, which is how AccountTest's countries are split.
        return "{\"" + key + "\":[" + String.join(",", items) + "],\"meta\":{\"current_page\":" + page + ",\"total_pages\":" + pages + "}}";
    }

    /**
     * Parsed with the app's own Gson, so the model matches what the app builds from the same
     * reply.
     */
    public static Recipe recipeModel(long id, String title) {
        return KenwoodApp.gson.fromJson(recipe(id, title), Recipe.class);
    }

    /**
     * Answers each request whose path starts with a key (pairs of path, body) with 200, else 422;
     * a key "path|text" takes only a request whose body holds text, and an answer may be a
     * MockResponse. calls lists the API requests (not the images the screens load).
     */
    public static void serve(final Object... pathsAndBodies) throws InterruptedException {
        // Cleared before the new dispatcher is set, so an earlier test's requests are not counted.
        // It is copy-on-write because the server thread appends while the test reads.
        calls.clear();
        TestApi.answer(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Only /api/ paths are recorded, because image loads hit the same server and would
                // otherwise fill calls.
                if (request.getPath().startsWith("/api/"))
                    calls.add(request.getMethod() + " " + request.getPath());
                // Keys are tried in argument order and the first match wins. A narrower key such
                // as a path with a body text must therefore come before its bare path, and a
                // catch-all "/" must come last.
                for (int i = 0; i < pathsAndBodies.length; i += 2) {
                    // The | is escaped because split takes a regex. A key with no | gives one
                    // element and matches on the path alone.
                    String[] key = ((String) pathsAndBodies[i]).split("\\|");
                    Object answer = pathsAndBodies[i + 1];
                    // Matching is by prefix, so "/api/v1/recipes.json?page=1" also takes
                    // "?page=1&...". The body is cloned before reading, so this check does not
                    // consume the body that TestApi.request later reads.
                    if (request.getPath().startsWith(key[0]) && (key.length == 1 || request.getBody().clone().readUtf8().contains(key[1])))
                        return answer instanceof MockResponse ? (MockResponse) answer : new MockResponse().setBody((String) answer);
                }
                // Any request that no key matches gets a 422 with an error body.
                return new MockResponse().setResponseCode(422).setBody("{\"error\":\"Non valido\"}");
            }
        });
    }

    /** Logs Anna in the way LoginActivity leaves it. */
    public static void logIn(String liked, String preferred) {
        // Parses the fixture like a server reply. It then stores the token, e-mail and user where
        // the app reads them at start, and also sets the in-memory user. New screens and the
        // running app therefore both see a logged-in user.
        User me = KenwoodApp.gson.fromJson(user(liked, preferred), User.class);
        PersistentPreferences.setPreference("authToken", "tok");
        PersistentPreferences.setPreference("auth_email", me.getEmail());
        PersistentDataUtils.saveCurrentUser(me);
        KenwoodApp.getInstance().setMe(me);
    }

    /** The home screen after the first run, with its first requests answered. */
    public static MainActivity home() throws InterruptedException {
        // With the tutorial marked as seen, no tutorial dialog covers the home.
        PersistentPreferences.setPreference("tutorial_showed", "1");
        // setup runs create, start, resume and visible. runServices then serves the requests the
        // home started on the way.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApi.runServices();
        return main;
    }

    /**
     * Selecting the tab switches the screen; runServices then serves what the new tab asks for.
     */
    public static void tab(MainActivity main, int position) throws InterruptedException {
        ((TabLayout) main.findViewById(R.id.main_tabs)).getTabAt(position).select();
        TestApi.runServices();
    }

    /**
     * Views get no size in Robolectric until measured. A RecyclerView also adds its rows only in
     * layout, so this lays the view out in a fixed 480 by 1600 box.
     */
    public static <T extends View> T laidOut(T view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 1600);
        return view;
    }

    /** A finger on row position, held for a long press or lifted at once for a tap. */
    public static void touch(RecyclerView list, int position, boolean longPress) {
        // position is a child index among the laid-out rows. It equals the adapter position only
        // while the first item is the top child.
        View row = laidOut(list).getChildAt(position);
        // Touches the centre of the row; for example, a row from top 0 with height 200 is touched
        // at y 100.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        // Both events share this down time, so the view sees them as one gesture.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the looper past the long-press timeout fires the pending long-press before the
        // finger lifts. For a tap this is skipped and the UP alone makes the click.
        if (longPress)
            ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, TimeUnit.MILLISECONDS);
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Click handling is posted, so the looper is idled for it to run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen the activity started (its class, or action and data), or null. */
    public static String next(Activity activity) {
        // Each call pops one intent, so a second call returns the one started after it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // An explicit intent gives its class name. An implicit one gives its action, a space, then
        // its data Uri.
        return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getData();
    }

    /** Picks the row of the picker dialog on top. */
    public static void pick(int row) throws InterruptedException {
        // Runs pending requests first, so the picker's list is filled before its rows are read.
        TestApi.runServices();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_product_picker_list);
        // getChildAt needs the row to be among the list's current children; the id comes from the
        // adapter.
        list.performItemClick(list.getChildAt(row), row, list.getAdapter().getItemId(row));
        TestApi.runServices();
    }

    /** The user picks a small photo in the image chooser the activity opened; returns the chooser. */
    public static Intent photo(Activity activity, String name) throws IOException {
        // A 4-pixel square keeps the written PNG tiny.
        return photo(activity, name, 4);
    }

    /** The same with a square photo size pixels wide. */
    public static Intent photo(Activity activity, String name, int size) throws IOException {
        // The activity must already have started the chooser for a result; this reads that pending
        // intent.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The PNG is written into the app's cache dir, so the file: Uri points at a real image
        // that the screen can decode.
        File file = new File(activity.getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        // A blank ARGB bitmap, size by size, written as PNG at quality 100.
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Delivers RESULT_OK with the file Uri as data to the activity's result handler, as a real
        // chooser would.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(Looper.getMainLooper()).idle();
        return chooser;
    }

    /**
     * A dialog of another class fails here with a ClassCastException.
     */
    public static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The text of each entry of the shown list dialog. */
    public static String items() {
        ListView list = dialog().getListView();
        StringBuilder texts = new StringBuilder();
        // Appends each item's toString followed by |. Two entries A and B give "A|B|", and an
        // empty list gives "".
        for (int i = 0; i < list.getAdapter().getCount(); i++) texts.append(list.getAdapter().getItem(i)).append('|');
        return texts.toString();
    }

    public static void choose(int item) {
        ListView list = dialog().getListView();
        // Builds the row's view from the adapter instead of reading a laid-out child, and passes
        // the position as the id too.
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void confirm() {
        // Presses the positive button, then idles so the work its listener posts gets run.
        dialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
