/*
 * Covers the favourites tab, 1, and the shopping-list tab, 3, of MainActivity. Logged out,
 * favourites show GoToLoginFragment. Logged in, they fetch user 7's preferred_recipes page by
 * page, and a page asked for before a pause still lands after resume. The shopping list keeps
 * ticked ingredients through closing and reopening a recipe, and drops a recipe once its
 * long-press prompt is confirmed.
 */
package com.dratatro.ricettario.fragments;

import static com.dratatro.ricettario.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dratatro.ricettario.R;
import com.dratatro.ricettario.TestApi;
import com.dratatro.ricettario.activities.MainActivity;
import com.dratatro.ricettario.tools.PersistentPreferences;
import com.dratatro.ricettario.tools.ShoppingListUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The favourites and the shopping list. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingListTest {

    @Test
    public void favouritesNeedALoginAndFeedTheShoppingList() throws Exception {
        serve("/api/v1/recipes.json", recipes(),
                "/api/v1/users/7/preferred_recipes.json?page=1", recipes(recipe(4, "Risotto"), recipe(9, "Pizza")));
        MainActivity main = home();
        tab(main, 1);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_frame) instanceof GoToLoginFragment);

        // After logging in, a new MainActivity is built through home() so the favourites tab sees
        // the logged-in state.
        logIn("", "4,9");
        main = home();
        tab(main, 1);
        assertTrue(calls.contains("GET /api/v1/users/7/preferred_recipes.json?page=1"));
        RecyclerView list = main.findViewById(R.id.preferred_recipes);
        touch(list, 2, true); // the footer row below the recipes
        // Row 1 is the second served favourite, Pizza. Confirming the prompt saves it to the
        // shopping list.
        touch(list, 1, true);
        confirm();
        assertEquals("Pizza", ShoppingListUtils.getSavedRecipes().get(0).getTitle());
        // With Pizza already saved, the same long press asks to delete it from the shopping list
        // instead.
        touch(list, 1, true);
        assertEquals(main.getString(R.string.delete_recipe_to_shopping_list), org.robolectric.Shadows.shadowOf(dialog()).getMessage());
    }

    /** A page of favourites asked for before a pause, and a new view of the favourites. */
    @Test
    public void favouritesPagesAfterPauseAndNewView() throws Exception {
        // Page 1 of 2 holds ten recipes, ids 1 to 10, and page 2 holds recipe 11, Pizza.
        String[] ten = new String[10];
        for (int i = 0; i < 10; i++) ten[i] = recipe(i + 1, "Ricetta " + (i + 1));
        serve("/api/v1/recipes.json", recipes(), "/api/v1/users/7/preferred_recipes.json?page=1", page("recipes", 1, 2, ten),
                "/api/v1/users/7/preferred_recipes.json?page=2", page("recipes", 2, 2, recipe(11, "Pizza")));
        logIn("", "");
        PersistentPreferences.setPreference("tutorial_showed", "1");
        // The activity is built through a controller rather than home() so the test can pause and
        // resume it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        tab(main, 1);
        RecyclerView list = main.findViewById(R.id.preferred_recipes);
        // Scrolling far past the end reaches the last row, which asks for page 2 before the pause.
        list.scrollBy(0, 100000);
        // The services run while the activity is paused, so the page-2 reply arrives then and must
        // still be shown after resume.
        controller.pause();
        TestApi.runServices();
        controller.resume();
        TestApi.runServices();
        // 12 is the ten recipes of page 1, the one of page 2 and one more item.
        assertEquals(12, list.getAdapter().getItemCount());

        Fragment favourites = main.getSupportFragmentManager().findFragmentById(R.id.main_frame);
        // Detach and attach rebuild the favourites view, and the new adapter holds 11 items, one
        // fewer than before.
        main.getSupportFragmentManager().beginTransaction().detach(favourites).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(favourites).commitNow();
        TestApi.runServices();
        assertEquals(11, ((RecyclerView) main.findViewById(R.id.preferred_recipes)).getAdapter().getItemCount());
    }

    @Test
    public void shoppingListKeepsTheBoughtIngredientsAndForgetsRemovedRecipes() throws Exception {
        serve("/api/v1/recipes.json", recipes());
        // The recipe is saved before the activity opens, so the list starts with one recipe.
        ShoppingListUtils.saveRecipe(recipeModel(1, "Tiramisù"));
        MainActivity main = home();
        tab(main, 3);
        RecyclerView list = main.findViewById(R.id.shopping_list_recycler);
        touch(list, 1, false); // the footer row below the recipes
        // A long press on row 1 follows a tap on the same row, before the recipe itself is tapped
        // at row 0.
        touch(list, 1, true);
        touch(list, 0, false);
        TestApi.runServices();
        assertEquals("Tiramisù", ((TextView) main.findViewById(R.id.ingredients_recipt_name)).getText());
        ListView ingredients = laidOut((ListView) main.findViewById(R.id.ingredients_list));
        // Tapping the second ingredient row ticks its checkbox.
        ingredients.getChildAt(1).performClick();
        assertTrue(((CheckBox) ingredients.getChildAt(1).findViewById(R.id.row_shopping_ingredient_check)).isChecked());
        // Closing the ingredients stores the tick: the saved recipe's ingredient at index 1 is
        // marked purchased.
        main.findViewById(R.id.shopping_list_close).performClick();
        TestApi.runServices();
        assertTrue(ShoppingListUtils.getSavedRecipes().get(0).getIngredients().get(1).isPurchased());

        list = main.findViewById(R.id.shopping_list_recycler);
        // Reopening the same recipe shows the stored tick again.
        touch(list, 0, false);
        TestApi.runServices();
        ingredients = laidOut((ListView) main.findViewById(R.id.ingredients_list));
        assertTrue(((CheckBox) ingredients.getChildAt(1).findViewById(R.id.row_shopping_ingredient_check)).isChecked());
        main.onBackPressed();
        TestApi.runServices();

        list = main.findViewById(R.id.shopping_list_recycler);
        // A long press on the recipe followed by confirming removes it. With nothing left, the
        // empty view becomes visible.
        touch(list, 0, true);
        confirm();
        assertTrue(ShoppingListUtils.getSavedRecipes().isEmpty());
        assertEquals(View.VISIBLE, main.findViewById(R.id.shopping_list_empty).getVisibility());
    }
}
