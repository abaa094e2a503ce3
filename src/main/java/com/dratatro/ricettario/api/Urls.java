/*
 * Collects every server address the app calls. Each is built by appending a path to one base, read
 * once when the class loads.
 */
package com.dratatro.ricettario.api;

public class Urls {
    // A run or test points the app at another server with -Dricettario.api=http://host:port
    private static final String BASE_URL = System.getProperty("ricettario.api", "https://www.cookbook.example");

    /**
     * Has two string placeholders: %1$s is the page, and %2$s comes after an ampersand, so it has
     * to be a ready query fragment; an empty string leaves a trailing ampersand.
     */
    public static final String RECIPT_BY_PAGE = BASE_URL + "/api/v1/recipes.json?page=%1$s&%2$s";
    public static final String COURSES = BASE_URL + "/api/v1/courses.json";
    public static final String PRODUCTS = BASE_URL + "/api/v1/products.json";
    public static final String SESSION = BASE_URL + "/api/v1/sessions.json";
    public static final String USERS = BASE_URL + "/api/v1/users.json";
    public static final String ME = BASE_URL + "/api/v1/users/me.json";
    public static final String COUNTRIES = BASE_URL + "/api/v1/countries.json?page=%d";
    public static final String ACCESSORIES = BASE_URL + "/api/v1/product_accessories.json?page=%d";
    /**
     * Format with a user id and a page, both integral: String.format(GET_MY_RECIPES, 7L, 2) ends
     * in /users/7/recipes.json?page=2. A String argument for %d throws
     * IllegalFormatConversionException.
     */
    public static final String GET_MY_RECIPES = BASE_URL + "/api/v1/users/%1$d/recipes.json?page=%2$d";
    public static final String GET_PREFERRED_RECIPES = BASE_URL + "/api/v1/users/%1$d/preferred_recipes.json?page=%2$d";
    public static final String COOKING_MODES = BASE_URL + "/api/v1/cooking_modes.json?page=%d";
    public static final String INGREDIENTS = BASE_URL + "/api/v1/ingredients.json?page=%d";
    public static final String ADD_TO_LIKE = BASE_URL + "/api/v1/recipes/%d/like.json";
    public static final String UNLIKE = BASE_URL + "/api/v1/recipes/%d/dislike.json";
    public static final String MOBILE_TOKEN = BASE_URL + "/api/v1/mobile_tokens.json";
    public static final String RECIPE_DETAILS = BASE_URL + "/api/v1/recipes/%d.json";
    public static final String DELETE_MOBILE_TOKEN = BASE_URL + "/api/v1/mobile_tokens/%d.json";
    public static final String RECIPES = BASE_URL + "/api/v1/recipes.json";
    public static final String ADD_TO_PREFERRED = BASE_URL + "/api/v1/recipes/%d/add_to_preferred.json";
    public static final String REMOVE_FROM_PREFERRED = BASE_URL + "/api/v1/recipes/%d/remove_from_preferred.json";
    /**
     * Not a format pattern: it is used as it is, with no placeholder to fill.
     */
    public static final String AVATAR_CHEF = BASE_URL + "/system/user/avatar/8/avatar_chef.png";
}
