/*
 * Checks the long-press menu on recipe rows of the home list, both logged out and logged in. Menu
 * labels are read through items as one bar-separated string and picked by position with choose: 0
 * toggles the shopping list, 1 the like, 2 the preferred. Logged out, a like leads to the login
 * screen and sends nothing. Logged in, like, preferred and unlike reach the server, and the app's
 * liked and preferred state is read back afterwards.
 */
package com.dratatro.ricettario.fragments;

import static com.dratatro.ricettario.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;

import com.dratatro.ricettario.KenwoodApp;
import com.dratatro.ricettario.R;
import com.dratatro.ricettario.TestApi;
import com.dratatro.ricettario.activities.LoginActivity;
import com.dratatro.ricettario.activities.MainActivity;
import com.dratatro.ricettario.tools.PersistentDataUtils;
import com.dratatro.ricettario.tools.ShoppingListUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The long press menu on a listed recipe. */
@RunWith(RobolectricTestRunner.class)
public class RecipesQuickActionsTest {

    @Test
    public void shoppingListAndLogInPromptWhenLoggedOut() throws Exception {
        serve("/api/v1/recipes.json", recipes(recipe(1, "Tiramisù"), recipe(2, "Focaccia")));
        MainActivity main = home();
        RecyclerView list = main.findViewById(R.id.receipts_recycler);
        touch(list, 2, true); // the footer row below the recipes
        // Position 1 is the second served recipe, Focaccia, which is what the saved shopping list
        // holds afterwards.
        touch(list, 1, true);
        assertEquals("Aggiungi la ricetta alla lista della spesa|Mi piace|Aggiungi ai preferiti|", items());
        choose(0);
        assertEquals("Focaccia", ShoppingListUtils.getSavedRecipes().get(0).getTitle());
        // A second long press on the same row offers removal, and choosing it empties the saved
        // list.
        touch(list, 1, true);
        assertTrue(items().startsWith("Rimuovi la ricetta dalla lista della spesa|"));
        choose(0);
        assertTrue(ShoppingListUtils.getSavedRecipes().isEmpty());

        // Liking asks to log in first, and sends nothing.
        touch(list, 1, true);
        choose(1);
        assertEquals(main.getString(R.string.you_must_be_logged), shadowOf(dialog()).getMessage());
        confirm();
        // Confirming the prompt starts LoginActivity. Running the services afterwards shows that
        // no like request went out.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        TestApi.runServices();
        assertFalse(calls.toString().contains("like"));
    }

    @Test
    public void likeAndPreferKeepTheUserTheServerSends() throws Exception {
        logIn("", "");
        serve("/api/v1/recipes.json", recipes(recipe(1, "Tiramisù")),
                "/api/v1/recipes/1/like.json", "{\"user\":" + user("1", "") + "}",
                "/api/v1/recipes/1/add_to_preferred.json", "{\"user\":" + user("1", "1") + "}");
        MainActivity main = home();
        RecyclerView list = main.findViewById(R.id.receipts_recycler);

        // Services run after each choice so that each POST completes before the next long press
        // rebuilds the menu.
        touch(list, 0, true);
        choose(1);
        TestApi.runServices();
        touch(list, 0, true);
        choose(2);
        TestApi.runServices();
        assertTrue(calls.contains("POST /api/v1/recipes/1/like.json"));
        assertTrue(calls.contains("POST /api/v1/recipes/1/add_to_preferred.json"));
        // The liked state is read from the app instance, and the preferred ids from the persisted
        // current user.
        assertTrue(KenwoodApp.getInstance().isLikedRecipe(1L));
        assertTrue(PersistentDataUtils.getCurrentUser().getPreferredRecipeIds().contains(1L));

        // The labels follow the saved user; a refused unlike keeps it.
        touch(list, 0, true);
        // With recipe 1 liked and preferred, the like and preferred labels switch to their undo
        // forms.
        assertEquals("Aggiungi la ricetta alla lista della spesa|Non mi piace più|Rimuovi dai preferiti|", items());
        choose(1);
        TestApi.runServices();
        // The dislike request is sent to a path with no served reply, and recipe 1 stays liked.
        // Recipe 2, never liked, reads as not liked.
        assertTrue(calls.contains("POST /api/v1/recipes/1/dislike.json"));
        assertTrue(KenwoodApp.getInstance().isLikedRecipe(1L));
        assertFalse(KenwoodApp.getInstance().isLikedRecipe(2L));
    }
}
