/*
 * Robolectric tests of the recipe creation wizard, driven through MainActivity's tab 0 by typing
 * into views, tapping list footers and using the pickers. Every step goes through click or tap,
 * which run the services so that the lists each step loads have arrived before the next action.
 * The final send makes a multipart POST. posted() pulls that POST from the mock server, and
 * parts() turns it into sorted "name=value" lines to compare. A shared MockResponse, created,
 * holds the POST's reply, and each test sets its code and body before sending.
 */
package com.dratatro.ricettario.fragments;

import static com.dratatro.ricettario.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratatro.ricettario.R;
import com.dratatro.ricettario.Screens;
import com.dratatro.ricettario.TestApi;
import com.dratatro.ricettario.activities.MainActivity;
import com.dratatro.ricettario.api.Bridge;
import com.dratatro.ricettario.api.requests.CreateRecipeRequest;
import com.dratatro.ricettario.models.CreateRecipeStep;
import com.dratatro.ricettario.models.Ingredient;
import com.dratatro.ricettario.models.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The four-step recipe wizard of tab 0, through MainActivity's own screens and pickers, sent
 * as the multipart POST to the test API.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateRecipeTest {
    /**
     * Image JSON whose url points to /i.png on the test server, which falls to the "/" entry of
     * setUp.
     */
    private static final String IMG = "{\"image\":{\"url\":\"" + TestApi.server.url("/i.png") + "\"}}";
    /**
     * Served for the recipe POST. Each test sets the body of a created recipe, or a 422 error.
     */
    private final MockResponse created = new MockResponse();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The "|recipe[" entry comes before the plain recipes path: the wizard's POST gets
        // created, while the recipes list gets recipes(). Each picker list has a single entry, so
        // pick(0) always takes course 2, mode 4, product 5, accessory 6 or ingredient 7.
        serve("/api/v1/recipes.json|recipe[", created, "/api/v1/recipes.json", recipes(),
                "/api/v1/courses.json", "{\"courses\":[{\"id\":2,\"name\":\"Primi piatti\"}]}",
                "/api/v1/cooking_modes.json", page("cooking_modes", 1, 1, "{\"id\":4,\"name\":\"Impastare\"}"),
                "/api/v1/products.json", "{\"products\":[{\"id\":5,\"name\":\"Robot\",\"abstract\":\"\",\"image\":" + IMG + ",\"external_url\":\"\"}]}",
                "/api/v1/product_accessories.json", page("product_accessories", 1, 1, "{\"id\":6,\"name\":\"Frusta\",\"image\":" + IMG + ",\"external_url\":\"\"}"),
                "/api/v1/ingredients.json", page("ingredients", 1, 1, "{\"id\":7,\"name\":\"Mele\"}"),
                "/api/", new MockResponse().setResponseCode(404).setBody("{}"), "/", "{}");
        logIn("", "");
        // Tab 0 holds the wizard, which every test starts from.
        main = home();
        tab(main, 0);
    }

    @Test
    public void wizardPostsTheRecipeThenShowsItCreated() throws Exception {
        created.setBody("{\"recipe\":" + recipe(30, "Torta di mele") + "}");
        details();
        click(R.id.create_recipe_image_layout);
        photo("torta.png");
        click(R.id.create_recipe_send_button);
        // On the products step, this button opens the products picker.
        click(R.id.edit_profile_add_product_desidered);
        pick(0);
        tap(R.id.create_recipe_products_list, R.id.footer_create_recipe_add_accessory);
        pick(0);
        tap(R.id.create_recipe_products_list, R.id.footer_create_recipe_next_step);
        tap(R.id.create_recipe_ingredients_list, R.id.footer_create_recipe_add_ingredient);
        pick(0);
        type(R.id.row_ingredient_quantity, "3 mele");
        tap(R.id.create_recipe_ingredients_list, R.id.footer_create_recipe_next_step);
        tap(R.id.create_recipe_steps_list, R.id.footer_create_recipe_add_step);
        type(R.id.row_step_desc, "Sbucciare le mele");
        type(R.id.row_step_time, "10");
        click(R.id.create_recipe_image_layout);
        photo("mele.png");
        ((TextView) footer(R.id.create_recipe_steps_list, R.id.row_step_hint)).setText("Servire tiepida");
        tap(R.id.create_recipe_steps_list, R.id.footer_create_recipe_send);

        RecordedRequest request = posted();
        // The POST carries the "tok" token that logIn stored.
        assertEquals("tok", request.getHeader("X-User-Token"));
        // The part list is sorted, so it is compared in alphabetical order, not in the order sent.
        // The empty video_url is still sent, and the images come as file parts named after the
        // picked photos.
        assertEquals(Arrays.asList("recipe[abstract]=Soffice", "recipe[cooking_minutes]=40",
                "recipe[cooking_mode_ids][]=4", "recipe[course_id]=2", "recipe[image]=file torta.png",
                "recipe[ingredients][][id]=7", "recipe[ingredients][][quantity]=3 mele", "recipe[people]=6",
                "recipe[preparation_advice]=Servire tiepida", "recipe[preparation_minutes]=20",
                "recipe[product_accessory_ids][]=6", "recipe[product_ids][]=5",
                "recipe[recipe_steps][][description]=Sbucciare le mele", "recipe[recipe_steps][][duration]=10",
                "recipe[recipe_steps][][image]=file mele.png", "recipe[title]=Torta di mele", "recipe[video_url]="),
                parts(request));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.you_will_noticed), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApi.runServices();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_frame) instanceof RecipesFragment);
    }

    /** Each step's own checks hold the wizard back; a server error leads to the recipes tab. */
    @Test
    public void wizardChecksEachStepAndLeavesOnAServerError() throws Exception {
        created.setResponseCode(422).setBody("{\"error\":\"Scegli una portata\"}");
        // Sending empty details sets an error on the title and keeps the wizard on the details
        // step.
        click(R.id.create_recipe_send_button);
        assertNotNull(((TextView) main.findViewById(R.id.create_recipe_title)).getError());
        details();
        click(R.id.create_recipe_send_button);
        // Once the details are filled, the title error is gone, and the missing image becomes the
        // field in error.
        assertNull(((TextView) main.findViewById(R.id.create_recipe_title)).getError());
        assertNotNull(((TextView) main.findViewById(R.id.create_recipe_details_image)).getError());
        click(R.id.create_recipe_image_layout);
        photo("torta.png");
        click(R.id.create_recipe_send_button);

        // The products step cannot go on until at least one product has been picked.
        assertFalse(footer(R.id.create_recipe_products_list, R.id.footer_create_recipe_next_step).isEnabled());
        click(R.id.edit_profile_add_product_desidered);
        pick(0);
        tap(R.id.create_recipe_products_list, R.id.footer_create_recipe_next_step);

        tap(R.id.create_recipe_ingredients_list, R.id.footer_create_recipe_add_ingredient);
        pick(0);
        // An ingredient with no quantity is refused with a toast.
        tap(R.id.create_recipe_ingredients_list, R.id.footer_create_recipe_next_step);
        assertEquals(main.getString(R.string.create_recipe_ingredients_missing), ShadowToast.getTextOfLatestToast());
        type(R.id.row_ingredient_quantity, "3 mele");
        tap(R.id.create_recipe_ingredients_list, R.id.footer_create_recipe_next_step);

        tap(R.id.create_recipe_steps_list, R.id.footer_create_recipe_add_step);
        tap(R.id.create_recipe_steps_list, R.id.footer_create_recipe_send);
        assertEquals(main.getString(R.string.create_recipe_steps_missing), ShadowToast.getTextOfLatestToast());
        // A step with no description is refused before any POST is made. posted() waits a second
        // and finds nothing.
        assertNull(posted());
        type(R.id.row_step_desc, "Sbucciare le mele");
        tap(R.id.create_recipe_steps_list, R.id.footer_create_recipe_send);

        assertNotNull(posted());
        // The 422 reply's error text follows the error string in the toast. The wizard then leaves
        // for tab 2 and the recipes list.
        assertEquals(main.getString(R.string.error) + "Scegli una portata", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ((TabLayout) main.findViewById(R.id.main_tabs)).getSelectedTabPosition());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_frame) instanceof RecipesFragment);
    }

    /** Diets, allergies, special occasions and seasons set on the model go with the recipe. */
    @Test
    public void recipeCarriesItsDietsAllergiesOccasionsAndSeasons() throws Exception {
        // The model is filled by hand, because the wizard on screen never sets diets, allergies,
        // occasions or seasons. The empty ingredient and step lists keep the request free of those
        // parts.
        CreateRecipeRequest.CreateRecipeModel model = new CreateRecipeRequest.CreateRecipeModel();
        model.setTitle("Torta");
        model.setIngredients(new ArrayList<Ingredient>());
        model.setSteps(new ArrayList<CreateRecipeStep>());
        model.setDietsId(new ArrayList<>(Arrays.asList(1L)));
        model.setAllergiesId(new ArrayList<>(Arrays.asList(2L)));
        model.setSpecialOccasionsId(new ArrayList<>(Arrays.asList(3L)));
        model.setSeasons(new ArrayList<>(Arrays.asList("inverno")));
        created.setResponseCode(422).setBody("{}"); // the wizard on screen takes the answer as an error
        Bridge.createRecipe(model);
        TestApi.runServices();
        // containsAll ignores the other parts, so only these four lists are checked.
        assertTrue(parts(posted()).containsAll(Arrays.asList("recipe[diet_ids][]=1", "recipe[allergy_ids][]=2",
                "recipe[special_occasion_ids][]=3", "recipe[seasons][]=inverno")));
    }

    /** A camera-size photo is shown sampled; a recreated wizard keeps its step and the earlier steps' data. */
    @Test
    public void wizardShowsABigPhotoSampledAndKeepsItsStepWhenRecreated() throws Exception {
        created.setBody("{\"recipe\":" + recipe(30, "Torta di mele") + "}");
        details();
        click(R.id.create_recipe_image_layout);
        assertEquals(Intent.ACTION_CHOOSER, Screens.photo(main, "torta.png", 3000).getAction());
        // The 3000-pixel photo is shown at less than 1500 pixels wide.
        assertTrue(width(R.id.create_recipe_final_image) < 1500);
        click(R.id.create_recipe_send_button);

        FragmentManager manager = main.getSupportFragmentManager();
        CreateRecipeFragment again = new CreateRecipeFragment();
        // Hands the old fragment's saved state to a new wizard and swaps it in, standing in for
        // re-creation.
        again.setInitialSavedState(manager.saveFragmentInstanceState(manager.findFragmentById(R.id.main_frame)));
        manager.beginTransaction().replace(R.id.main_frame, again).commitNow();
        TestApi.runServices();
        // The new wizard opens on the products step, where the old one had got to.
        assertTrue(again.getChildFragmentManager().findFragmentById(R.id.fragment_create_recipe) instanceof CreateRecipeProductsFragment);
        click(R.id.edit_profile_add_product_desidered);
        pick(0);
        tap(R.id.create_recipe_products_list, R.id.footer_create_recipe_next_step);
        tap(R.id.create_recipe_ingredients_list, R.id.footer_create_recipe_add_ingredient);
        pick(0);
        type(R.id.row_ingredient_quantity, "3 mele");
        tap(R.id.create_recipe_ingredients_list, R.id.footer_create_recipe_next_step);
        tap(R.id.create_recipe_steps_list, R.id.footer_create_recipe_add_step);
        type(R.id.row_step_desc, "Sbucciare le mele");
        click(R.id.create_recipe_image_layout);
        Screens.photo(main, "mele.png", 3000);
        assertTrue(width(R.id.create_recipe_step_image) < 1500);
        tap(R.id.create_recipe_steps_list, R.id.footer_create_recipe_send);
        // Title, image and people count come from the details step done before re-creation, so
        // they survived it.
        assertTrue(parts(posted()).containsAll(Arrays.asList("recipe[title]=Torta di mele", "recipe[image]=file torta.png", "recipe[people]=6")));
    }

    /** The details step's fields, with the course and cooking mode from their pickers. */
    private void details() throws Exception {
        // Course and cooking mode take index 0, the only entry, giving course 2 and mode 4.
        type(R.id.create_recipe_title, "Torta di mele");
        type(R.id.create_recipe_desc, "Soffice");
        type(R.id.create_recipe_preparation_minutes, "20");
        type(R.id.create_recipe_cooking_minutes, "40");
        type(R.id.create_recipe_for_number, "6");
        click(R.id.create_recipe_course);
        pick(0);
        click(R.id.create_recipe_mode);
        pick(0);
    }

    /** The width of the picture an image view shows. */
    private int width(int id) {
        return ((BitmapDrawable) ((ImageView) main.findViewById(id)).getDrawable()).getBitmap().getWidth();
    }

    private void type(int id, String text) {
        ((TextView) main.findViewById(id)).setText(text);
    }

    /**
     * runServices runs after the click, so any list or request the click starts has its reply
     * before the next action.
     */
    private void click(int id) throws InterruptedException {
        main.findViewById(id).performClick();
        TestApi.runServices();
    }

    /** The user picks a photo in the image chooser that the step opened. */
    private void photo(String name) throws Exception {
        // The photo step opens a chooser Intent; Screens.photo answers it with the named file.
        assertEquals(Intent.ACTION_CHOOSER, Screens.photo(main, name).getAction());
    }

    /** A view of a list's footer, once the list is scrolled to its end. */
    private View footer(int list, int id) {
        // The footer is the last row of the list. Scrolling there and idling the main looper lays
        // it out, so findViewById can find it.
        RecyclerView recycler = (RecyclerView) main.findViewById(list);
        recycler.scrollToPosition(recycler.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(id);
    }

    private void tap(int list, int id) throws InterruptedException {
        footer(list, id).performClick();
        TestApi.runServices();
    }

    /** The recipe POST among the requests made since the last look, or null. */
    private static RecordedRequest posted() throws InterruptedException {
        // Each takeRequest removes a request and waits up to one second. Requests ahead of the
        // recipe POST are dropped, and null comes back when no request arrives within a second. A
        // second call therefore finds only a later POST.
        for (RecordedRequest r; (r = TestApi.server.takeRequest(1, TimeUnit.SECONDS)) != null; ) {
            if (r.getMethod().equals("POST") && r.getPath().equals("/api/v1/recipes.json")) return r;
        }
        return null;
    }

    /** The multipart body as sorted "name=value" lines, files as "name=file filename". */
    private static List<String> parts(RecordedRequest request) {
        String type = request.getHeader("Content-Type");
        // The 9 skips "boundary=", and each boundary line in the body starts with "--".
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        List<String> parts = new ArrayList<>();
        // Captures the field name, an optional filename and, after the blank line that closes the
        // headers, the value up to the CRLF that ends the part. For example, a part named
        // recipe[people] holding 6 gives recipe[people]=6.
        Pattern part = Pattern.compile("name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?.*?\r\n\r\n(.*)\r\n", Pattern.DOTALL);
        for (String text : request.getBody().readUtf8().split(Pattern.quote(boundary))) {
            Matcher m = part.matcher(text);
            // Chunks with no name, such as the one before the first boundary and the closing "--",
            // fail find and are skipped. File parts keep only the file name.
            if (m.find()) parts.add(m.group(1) + "=" + (m.group(2) != null ? "file " + m.group(2) : m.group(3)));
        }
        // Sorting makes the result independent of the order in which the parts are sent.
        Collections.sort(parts);
        return parts;
    }
}
