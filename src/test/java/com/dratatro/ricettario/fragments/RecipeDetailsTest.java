/*
 * Drives RecipeDetailsActivity under Robolectric, either from a full recipe passed in the intent
 * or from a recipe id that the screen fetches, and checks the header, the steps list, the toolbar
 * icons, the share, video and profile links, and the voice-guided steps dialog. Each test sets its
 * routes with serve before opening the screen. It then calls TestApi.runServices after each action
 * that may send a request, so replies land before the assertions. Requests are checked through the
 * shared calls list, whose entries read as a method followed by a path.
 */
package com.dratatro.ricettario.fragments;

import static com.dratatro.ricettario.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dratatro.ricettario.R;
import com.dratatro.ricettario.TestApi;
import com.dratatro.ricettario.activities.FullImageActivity;
import com.dratatro.ricettario.activities.ProfileActivity;
import com.dratatro.ricettario.activities.RecipeDetailsActivity;
import com.dratatro.ricettario.activities.SignupActivity;
import com.dratatro.ricettario.tools.ShoppingListUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

/** A recipe's details, its full-size step images and the voice-guided steps. */
@RunWith(RobolectricTestRunner.class)
public class RecipeDetailsTest {

    /**
     * setup() takes the activity through create, start and resume. Running the services afterwards
     * lets any fetch begun while the screen starts finish before the caller reads views.
     */
    private static RecipeDetailsActivity open(Intent intent) throws InterruptedException {
        RecipeDetailsActivity details = Robolectric.buildActivity(RecipeDetailsActivity.class, intent).setup().get();
        TestApi.runServices();
        return details;
    }

    /**
     * Carries a whole recipe model under KEY_RECIPE, so the screen has its data without a fetch by
     * id. The title Tiramisù is what the first test expects in the header.
     */
    private static Intent withRecipe() {
        return new Intent().putExtra(RecipeDetailsActivity.KEY_RECIPE, recipeModel(1, "Tiramisù"));
    }

    /**
     * Reads the drawable resource id that the toolbar item's icon was created from, through the
     * drawable shadow. Tests compare it with values such as like_recipe and like_recipe_selected
     * to tell which state the menu shows.
     */
    private static int icon(Activity details, int item) {
        Menu menu = ((Toolbar) details.findViewById(R.id.toolbar)).getMenu();
        return shadowOf(menu.findItem(item).getIcon()).getCreatedFromResId();
    }

    /**
     * Fires the toolbar item as if it were chosen, then runs the services so that any request the
     * item sends completes before the caller asserts.
     */
    private static void menu(Activity details, int item) throws InterruptedException {
        ((Toolbar) details.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
        TestApi.runServices();
    }

    @Test
    public void recipeShowsItsPartsAndLeadsOn() throws Exception {
        serve();
        RecipeDetailsActivity details = open(withRecipe());
        assertEquals("Tiramisù", ((TextView) details.findViewById(R.id.header_recipe_title)).getText());
        assertEquals("Dolci", ((TextView) details.findViewById(R.id.header_recipe_category)).getText());
        assertEquals("3", ((TextView) details.findViewById(R.id.footer_recipe_likes)).getText());

        ListView list = details.findViewById(R.id.recipe_details_list);
        // Clicking the preparation header switches the list to the steps: one header view above an
        // adapter of two step rows.
        details.findViewById(R.id.header_recipe_preparation).performClick();
        assertEquals(1, list.getHeaderViewsCount());
        assertEquals(2, ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount());
        laidOut(list);
        // The loop walks the laid-out children until one holds a step image, which skips rows
        // without one. If no child had an image, getChildAt would return null past the last row
        // and the loop would throw.
        View stepImage = null;
        for (int i = 0; stepImage == null; i++) stepImage = list.getChildAt(i).findViewById(R.id.row_recipe_step_image);
        stepImage.performClick();
        // The step image starts FullImageActivity with an absolute URL built on the test server's
        // base, here the path /s1.png.
        Intent full = shadowOf(details).getNextStartedActivity();
        assertEquals(TestApi.server.url("/s1.png").toString(), full.getStringExtra(FullImageActivity.KEY_IMAGE_URL));
        FullImageActivity image = Robolectric.buildActivity(FullImageActivity.class, full).setup().get();
        image.findViewById(R.id.full_image).performClick();
        assertTrue(image.isFinishing());

        // Sharing goes through a chooser, so the real share intent sits inside it under
        // EXTRA_INTENT, and its text is the recipe's page URL.
        details.findViewById(R.id.footer_recipe_details_share_button).performClick();
        Intent share = shadowOf(details).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://club.test/ricette/1", share.getStringExtra(Intent.EXTRA_TEXT));
        details.findViewById(R.id.header_recipe_video).performClick();
        // next is compared with the action and the URL for the video link, and with the class name
        // for the profile link.
        assertEquals(Intent.ACTION_VIEW + " http://video.test/1", next(details));
        details.findViewById(R.id.recipe_details_user_info).performClick();
        assertEquals(ProfileActivity.class.getName(), next(details));

        menu(details, R.id.menu_recipe_details_shopping);
        // The check uses a model with the same id, 1, and an empty title.
        assertTrue(ShoppingListUtils.hasRecipe(recipeModel(1, "")));
        assertEquals(R.drawable.shopping_list_selected, icon(details, R.id.menu_recipe_details_shopping));

        // Logged out, a like asks to sign up and sends nothing.
        menu(details, R.id.menu_recipe_details_like);
        // Once the sign-up prompt is confirmed, the next screen started is SignupActivity, and
        // calls is still empty.
        assertEquals(details.getString(R.string.you_must_be_logged), shadowOf(dialog()).getMessage());
        confirm();
        assertEquals(SignupActivity.class.getName(), next(details));
        assertTrue(calls.isEmpty());
    }

    @Test
    public void recreatedDetailsShowOneRecipeEvenWithAStepWithoutImage() throws Exception {
        // The second step's image URL is cut out of the served JSON, so one of the two steps comes
        // without an image.
        serve("/api/v1/recipes/5.json", "{\"recipe\":" + recipe(5, "Focaccia").replace(TestApi.server.url("/s2.png").toString(), "") + "}");
        // Opening by KEY_RECIPE_ID makes the screen fetch /api/v1/recipes/5.json from the test
        // server.
        ActivityController<RecipeDetailsActivity> controller = Robolectric.buildActivity(RecipeDetailsActivity.class,
                new Intent().putExtra(RecipeDetailsActivity.KEY_RECIPE_ID, 5L)).setup();
        TestApi.runServices();
        controller.get().findViewById(R.id.header_recipe_preparation).performClick();
        ListView list = laidOut((ListView) controller.get().findViewById(R.id.recipe_details_list));
        assertEquals(1 + 2 + 1, list.getChildCount()); // the header, both steps, the footer

        // After recreate the fragment manager restores its fragments. Counting
        // RecipeDetailsFragment instances shows that no second one was added on top of the
        // restored one.
        int shown = 0;
        for (Fragment fragment : controller.recreate().get().getSupportFragmentManager().getFragments())
            if (fragment instanceof RecipeDetailsFragment) shown++;
        assertEquals(1, shown);
    }

    @Test
    public void recipeByIdIsLikedAndPreferred() throws Exception {
        logIn("", "");
        serve("/api/v1/recipes/5.json", "{\"recipe\":" + recipe(5, "Focaccia") + "}",
                "/api/v1/recipes/5/like.json", "{\"user\":" + user("5", "") + "}",
                "/api/v1/recipes/5/add_to_preferred.json", "{\"user\":" + user("5", "5") + "}");
        // Opened by id, so the title comes from the served recipe, not from the intent.
        RecipeDetailsActivity details = open(new Intent().putExtra(RecipeDetailsActivity.KEY_RECIPE_ID, 5L));
        assertEquals("Focaccia", ((TextView) details.findViewById(R.id.header_recipe_title)).getText());
        // Before any like, the toolbar shows the plain like icon.
        assertEquals(R.drawable.like_recipe, icon(details, R.id.menu_recipe_details_like));

        menu(details, R.id.menu_recipe_details_like);
        // One like flips both the toolbar icon and the footer heart to their selected drawables.
        assertEquals(R.drawable.like_recipe_selected, icon(details, R.id.menu_recipe_details_like));
        assertEquals(R.drawable.ic_likes_selected,
                shadowOf(((ImageView) details.findViewById(R.id.footer_recipe_details_like)).getDrawable()).getCreatedFromResId());
        menu(details, R.id.menu_recipe_details_prefer);
        assertEquals(R.drawable.favorite_recipe_selected, icon(details, R.id.menu_recipe_details_prefer));
        // Only the last three entries are compared, in order: the fetch, then the like, then the
        // add to preferred.
        assertEquals(Arrays.asList("GET /api/v1/recipes/5.json", "POST /api/v1/recipes/5/like.json",
                "POST /api/v1/recipes/5/add_to_preferred.json"), calls.subList(calls.size() - 3, calls.size()));
    }

    /** A like before the details arrive does nothing; the ingredients are shown once, even when the view is made again. */
    @Test
    public void likeBeforeTheDetailsAndTheIngredientsOnce() throws Exception {
        logIn("", "");
        serve("/api/v1/recipes/5.json", "{\"recipe\":" + recipe(5, "Focaccia") + "}");
        // No runServices follows setup here, so the GET for the details is still pending when the
        // like is fired.
        RecipeDetailsActivity details = Robolectric.buildActivity(RecipeDetailsActivity.class,
                new Intent().putExtra(RecipeDetailsActivity.KEY_RECIPE_ID, 5L)).setup().get();
        menu(details, R.id.menu_recipe_details_like);
        // menu() runs the services after the like, yet calls holds only the GET, so the like fired
        // before the details arrived sent nothing.
        assertEquals(Arrays.asList("GET /api/v1/recipes/5.json"), calls);
        assertEquals("Focaccia", ((TextView) details.findViewById(R.id.header_recipe_title)).getText());

        FragmentManager manager = details.getSupportFragmentManager();
        Fragment fragment = manager.findFragmentById(R.id.main_frame);
        // Detaching and then attaching tears down and rebuilds the fragment's view, and commitNow
        // applies each step at once. Idling the main looper then runs any work the rebuilt view
        // posted.
        manager.beginTransaction().detach(fragment).commitNow();
        manager.beginTransaction().attach(fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        // IngredientsFragment instances are counted in both the activity's manager and the
        // fragment's child manager, so a duplicate in either one makes the total exceed 1.
        int ingredients = 0;
        for (Fragment f : manager.getFragments()) if (f instanceof IngredientsFragment) ingredients++;
        for (Fragment f : fragment.getChildFragmentManager().getFragments()) if (f instanceof IngredientsFragment) ingredients++;
        assertEquals(1, ingredients);
    }

    @Test
    public void vocalStepsReadAloudAndFollowCommands() throws Exception {
        serve();
        RecipeDetailsActivity details = open(withRecipe());
        details.findViewById(R.id.header_recipe_vocal).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The vocal dialog lives in the details fragment's child fragment manager under the tag
        // "dialog".
        DialogFragment dialog = (DialogFragment) details.getSupportFragmentManager().findFragmentById(R.id.main_frame)
                .getChildFragmentManager().findFragmentByTag("dialog");
        TextView index = dialog.getDialog().findViewById(R.id.vocal_steps_index);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Initialisation is reported by hand with SUCCESS. Only after that does the dialog show
        // step 1 of 2 and speak its text.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Passo 1 di 2", index.getText());
        assertEquals("Impasta tutto.", shadowOf(tts).getLastSpokenText());

        // Once a step is read, the recogniser listens; its result comes back through the activity.
        shadowOf(tts).getUtteranceProgressListener().onDone("step0");
        shadowOf(Looper.getMainLooper()).idle();
        say(details, "vai avanti");
        assertEquals("Passo 2 di 2", index.getText());
        assertEquals("Cuoci.", shadowOf(tts).getLastSpokenText());
        // An unrecognised phrase leaves the step as it is and shows the not-understood toast.
        say(details, "boh");
        assertEquals(details.getString(R.string.vocal_not_understood), ShadowToast.getTextOfLatestToast());
        // "stop" closes the dialog, so it is no longer added.
        say(details, "stop");
        assertFalse(dialog.isAdded());
    }

    /**
     * Takes the recogniser request the activity started and checks that its action is
     * ACTION_RECOGNIZE_SPEECH. It then hands back RESULT_OK with the given words as the only
     * result, and idles the main looper so the dialog acts on it. Each call consumes one started
     * request, so every phrase needs a fresh recogniser start.
     */
    private static void say(Activity details, String words) {
        Intent listen = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, listen.getAction());
        shadowOf(details).receiveResult(listen, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(words))));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
