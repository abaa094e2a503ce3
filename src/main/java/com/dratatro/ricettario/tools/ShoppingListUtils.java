package com.dratatro.ricettario.tools;

import com.dratatro.ricettario.models.Recipe;

import java.util.ArrayList;

/**
 * The offline shopping list: whole recipes (with the bought state of their ingredients) kept on
 * the device, one entry per recipe id.
 */
public class ShoppingListUtils {
    private static final String SHOPPING_LIST_FILE = "shopping_list";

    /**
     * Never null; empty when nothing is saved.
     */
    @SuppressWarnings("unchecked")
    public static ArrayList<Recipe> getSavedRecipes() {
        ArrayList<Recipe> recipes = (ArrayList<Recipe>) PersistentDataUtils.readObject(SHOPPING_LIST_FILE);
        return recipes != null ? recipes : new ArrayList<Recipe>();
    }

    public static boolean hasRecipe(Recipe recipe) {
        return indexOf(getSavedRecipes(), recipe) >= 0;
    }

    /**
     * A recipe already in the list is replaced in place.
     */
    public static void saveRecipe(Recipe recipe) {
        ArrayList<Recipe> recipes = getSavedRecipes();
        int index = indexOf(recipes, recipe);
        if (index >= 0) {
            recipes.set(index, recipe);
        } else {
            recipes.add(recipe);
        }
        PersistentDataUtils.writeObject(SHOPPING_LIST_FILE, recipes);
    }

    public static void deleteRecipe(Recipe recipe) {
        ArrayList<Recipe> recipes = getSavedRecipes();
        int index = indexOf(recipes, recipe);
        if (index >= 0) {
            recipes.remove(index);
            PersistentDataUtils.writeObject(SHOPPING_LIST_FILE, recipes);
        }
    }

    private static int indexOf(ArrayList<Recipe> recipes, Recipe recipe) {
        for (int i = 0; i < recipes.size(); i++) {
            if (recipes.get(i).getId().equals(recipe.getId())) return i;
        }
        return -1;
    }
}
