/*
 * Robolectric tests of a user's profile screens, run against canned server replies. setUp maps
 * each API path to a reply and stores user 7 as the signed-in user. Each test then builds an
 * activity from an Intent, lets TestApi.runServices deliver the replies, and checks the views, the
 * next started activity or the requests sent. The profile screen opens the recipe list, the owned
 * products grid and the edit form, and each of these is tested on its own.
 */
package com.dratatro.ricettario.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratatro.ricettario.KenwoodApp;
import com.dratatro.ricettario.R;
import com.dratatro.ricettario.Screens;
import com.dratatro.ricettario.TestApi;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/** Profile, a user's recipes, owned products and accessories, editing one's profile. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Produces the user JSON with a new id and name, owning product 4 and accessory 5. For
     * example, user(3, "Marco") gives id 3, first name Marco, owned_product_ids [4] and
     * owned_product_accessory_ids [5].
     */
    private static String user(int id, String name) {
        return Screens.user("", "").replace("\"id\":7", "\"id\":" + id).replace("Anna", name)
                .replace("\"owned_product_ids\":[]", "\"owned_product_ids\":[4]")
                .replace("\"owned_product_accessory_ids\":[]", "\"owned_product_accessory_ids\":[5]");
    }

    private static String page(String key, int page, int pages, int... ids) {
        String[] items = new String[ids.length];
        for (int i = 0; i < ids.length; i++)
            items[i] = key.equals("recipes") ? Screens.recipe(ids[i], "Ricetta " + ids[i]) : String.format(AccountTest.ITEM, ids[i], "Voce " + ids[i]).replace("\"external_url\":\"\"", "\"external_url\":\"http://pagina/" + ids[i] + "\"");
        return Screens.page(key, page, pages, items);
    }

    @Before
    public void setUp() throws InterruptedException {
        // User 7's recipes span two pages, holding recipes 1 to 10 and then 11 and 12. Preferred
        // recipes, products (4 and 6), accessories (5) and countries (1 and 20) each fit on one
        // page. The "|Rifiutato" entry comes before the plain users/me entry, and the edit test
        // expects its 422 reply when the name typed is Rifiutato.
        Screens.serve("/api/v1/users/7/recipes.json?page=1", page("recipes", 1, 2, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10),
                "/api/v1/users/7/recipes.json?page=2", page("recipes", 2, 2, 11, 12),
                "/api/v1/users/7/preferred_recipes.json?page=1", page("recipes", 1, 1, 20),
                "/api/v1/products", page("products", 1, 1, 4, 6), "/api/v1/product_accessories", page("product_accessories", 1, 1, 5),
                "/api/v1/countries", page("countries", 1, 1, 1, 20),
                "/api/v1/users/me|Rifiutato", new MockResponse().setResponseCode(422).setBody("{\"error\":\"Nome non valido\"}"),
                "/api/v1/users/me", "{\"user\":" + user(7, "Giulietta") + "}");
        // Logged in, and the user read back from the device as after a restart (SplashActivity).
        PersistentPreferences.setPreference("authToken", "tok");
        PersistentPreferences.setPreference("auth_email", "anna@example.it");
        PersistentDataUtils.saveCurrentUser(KenwoodApp.gson.fromJson(user(7, "Anna"), User.class));
        KenwoodApp.getInstance().setMe(PersistentDataUtils.getCurrentUser());
    }

    /**
     * Extras come in key/value pairs: a String key, then a Serializable value. Ints are boxed to
     * Integer, and an odd count of extras ends in an ArrayIndexOutOfBoundsException.
     */
    private static Intent intent(Class<?> cls, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        for (int i = 0; i < extras.length; i += 2)
            intent.putExtra((String) extras[i], (java.io.Serializable) extras[i + 1]);
        return intent;
    }

    @Test
    public void ownProfileOffersEditingAnotherAuthorsDoesNot() {
        // As a recipe carries its author: the same user, parsed apart from the saved one.
        User author = KenwoodApp.gson.fromJson(user(7, "Anna"), User.class);
        // The profile gets a separate User object with id 7, not the saved one, yet editing is
        // offered. So the own-profile check does not depend on the two objects being the same
        // instance.
        Activity profile = Robolectric.buildActivity(ProfileActivity.class, intent(ProfileActivity.class, "user", author)).setup().get();
        assertEquals("Anna Verdi", ((TextView) profile.findViewById(R.id.profile_name)).getText().toString());
        // Shows "1" because user() gives a single owned product id, 4.
        assertEquals("1", ((TextView) profile.findViewById(R.id.profile_owned_products_number)).getText().toString());
        profile.findViewById(R.id.profile_edit).performClick();
        assertEquals(EditProfileActivity.class.getName(), Screens.next(profile));
        profile.findViewById(R.id.profile_owned_products).performClick();
        Intent products = shadowOf(profile).getNextStartedActivity();
        // data_type 0 stands for products here; the accessories grid below is opened with 1.
        assertEquals(0, products.getIntExtra("data_type", -1));
        assertEquals(Arrays.asList(4L), products.getSerializableExtra("ids"));

        User other = KenwoodApp.gson.fromJson(user(3, "Marco"), User.class);
        // User 3 is not the signed-in user 7, so the edit button is gone.
        profile = Robolectric.buildActivity(ProfileActivity.class, intent(ProfileActivity.class, "user", other)).setup().get();
        assertEquals(View.GONE, profile.findViewById(R.id.profile_edit).getVisibility());
        profile.findViewById(R.id.profile_owned_products).performClick();
        // For another user, tapping owned products starts no activity.
        assertNull(Screens.next(profile));
        profile.findViewById(R.id.profile_recipes_preferred).performClick();
        Intent recipes = shadowOf(profile).getNextStartedActivity();
        // Preferred recipes open the list with type 1 for the shown user, id 3, not for the
        // signed-in user.
        assertEquals(1, recipes.getIntExtra("type", -1));
        assertEquals(Long.valueOf(3), ((User) recipes.getSerializableExtra("user")).getId());
    }

    @Test
    public void aUsersRecipesArePagedAndOpen() throws Exception {
        Activity list = Robolectric.buildActivity(ProfileRecipesActivity.class,
                intent(ProfileRecipesActivity.class, "type", 0, "user", KenwoodApp.getInstance().getMe())).setup().get();
        TestApi.runServices();
        RecyclerView recycler = (RecyclerView) list.findViewById(R.id.profile_recipes_recycler);
        // Page 1 holds 10 recipes, and the extra row is the loader shown while more pages remain.
        assertEquals(10 + 1, recycler.getAdapter().getItemCount()); // and the loader row
        recycler.scrollToPosition(10);
        shadowOf(Looper.getMainLooper()).idle();
        // Scrolling past the end asks for page 2, which the next runServices answers.
        recycler.scrollBy(0, 10000);
        TestApi.runServices();
        // The first recorded request must end in page=1; otherwise the ternary yields null and
        // getPath throws. The request taken next must be page 2.
        assertEquals("/api/v1/users/7/recipes.json?page=2", (TestApi.request().getPath().endsWith("page=1") ? TestApi.request() : null).getPath());
        // The 2 recipes of page 2 are appended, giving 12 rows plus the loader row.
        assertEquals(12 + 1, recycler.getAdapter().getItemCount());
        recycler.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The rows are scrolled back into view first, so the touch lands on recipe 1.
        Screens.touch(recycler, 0, false);
        assertEquals(RecipeDetailsActivity.class.getName(), Screens.next(list));

        list = Robolectric.buildActivity(ProfileRecipesActivity.class,
                intent(ProfileRecipesActivity.class, "type", 1, "user", KenwoodApp.getInstance().getMe())).setup().get();
        TestApi.runServices();
        // Type 1 reads the preferred_recipes path: a single recipe on a single page, plus the
        // loader row.
        assertEquals("/api/v1/users/7/preferred_recipes.json?page=1", TestApi.request().getPath());
        assertEquals(1 + 1, ((RecyclerView) list.findViewById(R.id.profile_recipes_recycler)).getAdapter().getItemCount());
    }

    /** The user's favourites open at once, a page asked for before a pause, and a new view of the list. */
    @Test
    public void aUsersRecipesKeepTheirPages() throws Exception {
        ActivityController<ProfileRecipesActivity> mine = Robolectric.buildActivity(ProfileRecipesActivity.class,
                intent(ProfileRecipesActivity.class, "type", 0, "user", KenwoodApp.getInstance().getMe())).setup();
        // Both lists are built before runServices, so their replies are answered together; each
        // list must still fill only its own rows.
        Activity preferred = Robolectric.buildActivity(ProfileRecipesActivity.class,
                intent(ProfileRecipesActivity.class, "type", 1, "user", KenwoodApp.getInstance().getMe())).setup().get();
        TestApi.runServices();
        RecyclerView recycler = (RecyclerView) mine.get().findViewById(R.id.profile_recipes_recycler);
        assertEquals(10 + 1, recycler.getAdapter().getItemCount());

        // The long scroll asks for page 2. The pause comes before the reply is delivered, so that
        // reply reaches a paused screen.
        recycler.scrollBy(0, 100000);
        mine.pause();
        TestApi.runServices();
        mine.resume();
        TestApi.runServices();
        // After resume, the page 2 reply that came during the pause has been applied: 12 recipes
        // plus the loader row.
        assertEquals(12 + 1, recycler.getAdapter().getItemCount());
        // The preferred list still shows its own single recipe, not rows meant for the other list.
        assertEquals(1 + 1, ((RecyclerView) preferred.findViewById(R.id.profile_recipes_recycler)).getAdapter().getItemCount());

        Fragment fragment = mine.get().getSupportFragmentManager().findFragmentById(R.id.main_frame);
        // Detaching and re-attaching the fragment builds a new view of the list.
        mine.get().getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        mine.get().getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        TestApi.runServices();
        // The new view shows 10 rows plus the loader, the same as page 1 alone.
        assertEquals(10 + 1, ((RecyclerView) mine.get().findViewById(R.id.profile_recipes_recycler)).getAdapter().getItemCount());
    }

    @Test
    public void ownedProductsAndAccessoriesOpenTheirPage() throws Exception {
        // Type 0 asks for product 6 and type 1 for accessory 5.
        for (int type = 0; type <= 1; type++) {
            ArrayList<Long> ids = new ArrayList<>(Arrays.asList(type == 0 ? 6L : 5L));
            ActivityController<ProductsAccessoryActivity> controller = Robolectric.buildActivity(ProductsAccessoryActivity.class,
                    intent(ProductsAccessoryActivity.class, "data_type", type, "ids", ids)).setup();
            Activity grid = controller.get();
            TestApi.runServices();
            GridView view = (GridView) grid.findViewById(R.id.products_accessories_grid);
            // The server sends products 4 and 6, but only the id passed in the Intent (6) is
            // shown, so the grid has one item.
            assertEquals(1, view.getAdapter().getCount());
            view.performItemClick(view.getChildAt(0), 0, view.getAdapter().getItemId(0));
            assertEquals("http://pagina/" + ids.get(0), shadowOf(grid).getNextStartedActivity().getStringExtra("url"));
            // Recreated, the page keeps a single grid.
            assertEquals(1, controller.recreate().get().getSupportFragmentManager().getFragments().size());
        }
    }

    /** A grid whose reply came while the screen was paused is filled on return. */
    @Test
    public void ownedProductsThatArriveWhilePausedShowOnReturn() throws Exception {
        // The activity is paused right after setup, so the grid's reply is delivered while the
        // screen is paused.
        ActivityController<ProductsAccessoryActivity> grid = Robolectric.buildActivity(ProductsAccessoryActivity.class,
                intent(ProductsAccessoryActivity.class, "data_type", 0, "ids", new ArrayList<>(Arrays.asList(6L)))).setup().pause();
        TestApi.runServices();
        grid.resume();
        assertEquals(1, ((GridView) grid.get().findViewById(R.id.products_accessories_grid)).getAdapter().getCount());
    }

    /** West of GMT the birthday picker opens on the stored day. */
    @Test
    public void birthdayPickerOpensOnTheStoredDayWestOfGmt() {
        // The default time zone is shared by the whole JVM, so it is saved here and restored in
        // the finally block to leave the other tests unaffected.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            KenwoodApp.getInstance().getMe().setBirthdate(new Date(642902400000L)); // 17/05/1990 at midnight GMT
            Activity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
            edit.findViewById(R.id.edit_profile_birthday).performClick();
            // In New York, midnight GMT on 17 May 1990 is 20:00 on 16 May (UTC−4). A picker that
            // still opens on day 17 has not shifted the stored day.
            assertEquals(17, ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getDayOfMonth());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void editProfileSavesPickedItemsAndImages() throws Exception {
        // runServices lets the product and country lists arrive before the pickers use them.
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        TestApi.runServices();
        ((EditText) edit.findViewById(R.id.edit_profile_name_edit)).setText("Rifiutato");
        edit.findViewById(R.id.edit_profile_add_product_owned).performClick();
        // The user already owns product 4; index 1 of the products 4 and 6 adds 6. In the same
        // way, index 1 of countries 1 and 20 picks 20.
        Screens.pick(1);
        edit.findViewById(R.id.edit_profile_address_country).performClick();
        Screens.pick(1);
        edit.findViewById(R.id.edit_profile_change_avatar).performClick();
        Screens.photo(edit, "scelta.png", 3000);
        // A 3000-pixel photo is shown on the avatar at less than 1500 pixels wide.
        assertTrue(((BitmapDrawable) ((ImageView) edit.findViewById(R.id.edit_profile_avatar)).getDrawable()).getBitmap().getWidth() < 1500);
        // The form's own check, then the server's error.
        ((EditText) edit.findViewById(R.id.edit_profile_password)).setText("nuova1234");
        edit.findViewById(R.id.edit_profile_save).performClick();
        // A password with an empty repeat field fails the form's own check, and the error is set
        // on the repeat field.
        assertEquals(edit.getString(R.string.password_not_corresponde), ((EditText) edit.findViewById(R.id.edit_profile_password_repeat)).getError());
        ((EditText) edit.findViewById(R.id.edit_profile_password)).setText("");
        // With the password cleared, the form passes and the PUT is sent with the name Rifiutato.
        // The 422 reply's error text becomes the toast, and the save button is shown again.
        edit.findViewById(R.id.edit_profile_save).performClick();
        TestApi.runServices();
        assertEquals("Nome non valido", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.edit_profile_save).getVisibility());

        ((EditText) edit.findViewById(R.id.edit_profile_name_edit)).setText("Giulietta");
        edit.findViewById(R.id.edit_profile_save).performClick();
        TestApi.runServices();
        RecordedRequest put;
        while (!(put = TestApi.request()).getMethod().equals("PUT") || put.getBodySize() == 0 || !put.getBody().clone().readUtf8().contains("Giulietta")) ;
        String body = put.getBody().clone().readUtf8();
        assertTrue(body, body.contains("name=\"user[avatar]\"; filename=\"scelta.png\""));
        // The owned products hold both the existing 4 and the picked 6, next to accessory 5 and
        // country 20.
        AccountTest.assertPut(put, "user[first_name]", "Giulietta", "user[owned_products][]", "4",
                "user[owned_products][]", "6", "user[owned_product_accessories][]", "5", "user[country_id]", "20");
        assertEquals(edit.getString(R.string.profile_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
        // After a successful save, the new name shows both on the in-memory user and on the one
        // stored on the device.
        assertEquals("Giulietta", KenwoodApp.getInstance().getMe().getFirstName());
        assertEquals("Giulietta", PersistentDataUtils.getCurrentUser().getFirstName());
    }
}
