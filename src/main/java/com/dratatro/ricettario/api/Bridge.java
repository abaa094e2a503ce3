/*
 * Gives the rest of the app one static call per server action: each public method builds the
 * matching request object from its arguments and hands it to sendNewRequest, which passes it to
 * the application instance for sending. None of them returns a result, so whatever the server
 * answers reaches callers by another route. The four user update methods all build the same
 * UserUpdateRequest with nineteen positional arguments. Each fills only the slots its action
 * needs, and all except updateUser put a fixed string in the last slot.
 */
package com.dratatro.ricettario.api;

import com.dratatro.ricettario.KenwoodApp;
import com.dratatro.ricettario.api.requests.AccessoriesRequest;
import com.dratatro.ricettario.api.requests.AddRecipeToLikedRequest;
import com.dratatro.ricettario.api.requests.AddToPreferRequest;
import com.dratatro.ricettario.api.requests.BaseRequest;
import com.dratatro.ricettario.api.requests.CookingModesRequest;
import com.dratatro.ricettario.api.requests.CountriesRequest;
import com.dratatro.ricettario.api.requests.CoursesRequest;
import com.dratatro.ricettario.api.requests.CreateRecipeRequest;
import com.dratatro.ricettario.api.requests.CreateUserRequest;
import com.dratatro.ricettario.api.requests.DeleteMobiletokenRequest;
import com.dratatro.ricettario.api.requests.GetUserRecipesRequest;
import com.dratatro.ricettario.api.requests.IngredientsRequest;
import com.dratatro.ricettario.api.requests.LoginRequest;
import com.dratatro.ricettario.api.requests.MobileTokenRequest;
import com.dratatro.ricettario.api.requests.PreferredRecipesRequest;
import com.dratatro.ricettario.api.requests.ProductsRequest;
import com.dratatro.ricettario.api.requests.RecipeDetailsRequest;
import com.dratatro.ricettario.api.requests.RecipesListRequest;
import com.dratatro.ricettario.api.requests.RemoveRecipeFromLikedRequest;
import com.dratatro.ricettario.api.requests.RemoveRecipeFromPreferredRequest;
import com.dratatro.ricettario.api.requests.UserUpdateRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class Bridge {
    /**
     * The boxed maxPreparationTime and video may be null. They are forwarded unchanged, together
     * with the arrays and in the same order, to RecipesListRequest.
     */
    public static void getRecipts(int page, boolean[] coursesChecked, String text, Integer maxPreparationTime, long[] coursesIds, long[] productsIds,Boolean video) {
        RecipesListRequest req = new RecipesListRequest(page, coursesChecked, text, maxPreparationTime, coursesIds, productsIds, video);
        sendNewRequest(req);
    }

    public static void getCourses() {
        CoursesRequest request = new CoursesRequest();
        sendNewRequest(request);
    }

    public static void getProducts() {
        ProductsRequest request = new ProductsRequest();
        sendNewRequest(request);
    }

    /**
     * Paged lists take a page number and build one request per page; loading more means calling
     * again with the next number.
     */
    public static void getAccessories(int page) {
        AccessoriesRequest request = new AccessoriesRequest(page);
        sendNewRequest(request);
    }

    public static void getCountries(int page) {
        CountriesRequest request = new CountriesRequest(page);
        sendNewRequest(request);
    }

    /**
     * Sends the full profile form. Slots one to seventeen follow the parameter order exactly, so a
     * new constructor parameter has to go at the same position here and in the three calls below.
     */
    public static void updateUser(String firstName,
                                  String lastName,
                                  Date birthday,
                                  String address,
                                  String streetNumber,
                                  String zip,
                                  String city,
                                  String profession,
                                  Long countryId,
                                  String sex,
                                  File avatar,
                                  File cover,
                                  String password,
                                  ArrayList<Long> ownedProductIds,
                                  ArrayList<Long> desiredProductIds,
                                  ArrayList<Long> ownedAccessoriesIds,
                                  ArrayList<Long> desiredAccessoriesIds) {
        // The address goes in the fourth slot. The eighteenth slot, which updateMoreData uses for the
        // telephone, and the last slot both stay null here.
        UserUpdateRequest request = new UserUpdateRequest(
                firstName,
                lastName,
                birthday,
                address,
                streetNumber,
                zip,
                city,
                profession,
                countryId,
                sex,
                avatar,
                cover,
                password,
                ownedProductIds,
                desiredProductIds,
                ownedAccessoriesIds,
                desiredAccessoriesIds,
                null,
                null
        );

        sendNewRequest(request);
    }

    /**
     * Only birthday, countryId and telephone are set; every other field is null. The last argument is
     * "additional_fields".
     */
    public static void updateMoreData(
            Date birthday,
            String telephone,
            Long countryId
    ) {
        // Positions used: birthday is third, countryId ninth, telephone eighteenth and the fixed
        // string nineteenth.
        UserUpdateRequest request = new UserUpdateRequest(
                null,
                null,
                birthday,
                null,
                null,
                null,
                null,
                null,
                countryId,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                telephone,
                "additional_fields"
        );

        sendNewRequest(request);
    }

    /**
     * Fills slots 14 and 15, the same ones updateUser uses for its product lists, and leaves the
     * other sixteen of the first eighteen null. The last slot is "select_products".
     */
    public static void updateProducts(ArrayList<Long> ownedProductIds, ArrayList<Long> desiredProductIds) {
        UserUpdateRequest request = new UserUpdateRequest(
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                ownedProductIds,
                desiredProductIds,
                null,
                null,
                null,
                "select_products"
        );

        sendNewRequest(request);
    }

    /**
     * Fills slots 16 and 17, where updateUser puts the accessory lists, and sets every other slot
     * to null except the last, which is "select_product_accessories".
     */
    public static void updateAccessories(ArrayList<Long> ownedAccessoriesIds, ArrayList<Long> desiredAccessoriesIds) {
        UserUpdateRequest request = new UserUpdateRequest(
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                ownedAccessoriesIds,
                desiredAccessoriesIds,
                null,
                "select_product_accessories"
        );

        sendNewRequest(request);
    }

    /**
     * userId is a boxed Long handed on unchanged together with the page; getPreferredRecipes below
     * has the same shape.
     */
    public static void getMyRecipes(Long userId, int page) {
        GetUserRecipesRequest request = new GetUserRecipesRequest(userId, page);
        sendNewRequest(request);
    }

    public static void getPreferredRecipes(Long userId, int page) {
        PreferredRecipesRequest request = new PreferredRecipesRequest(userId, page);
        sendNewRequest(request);
    }

    /**
     * The two consent flags are primitive booleans, so unlike the boxed ids elsewhere in this
     * class they can never be null.
     */
    public static void createUser(String firstName,
                                  String lastName,
                                  String email,
                                  String password,
                                  boolean isInformedPrivacy,
                                  boolean isInformedCommercial) {
        CreateUserRequest request = new CreateUserRequest(
                firstName,
                lastName,
                email,
                password,
                isInformedPrivacy,
                isInformedCommercial
        );
        sendNewRequest(request);
    }

    /**
     * Each of the four recipe toggles below wraps only the recipe id. Adding and removing use
     * separate request classes, not one request with a flag.
     */
    public static void addRecipeToPreferred(Long recipeId) {
        AddToPreferRequest request = new AddToPreferRequest(recipeId);
        sendNewRequest(request);
    }

    public static void addRecipeToLiked(Long recipeId) {
        AddRecipeToLikedRequest request = new AddRecipeToLikedRequest(recipeId);
        sendNewRequest(request);
    }

    public static void removeRecipeFromLiked(Long recipeId) {
        RemoveRecipeFromLikedRequest request = new RemoveRecipeFromLikedRequest(recipeId);
        sendNewRequest(request);
    }

    public static void removeRecipeFromPreferred(Long recipeId) {
        RemoveRecipeFromPreferredRequest request = new RemoveRecipeFromPreferredRequest(recipeId);
        sendNewRequest(request);
    }

    /**
     * The whole recipe model is wrapped as it is; no field is checked here.
     */
    public static void createRecipe(CreateRecipeRequest.CreateRecipeModel model) {
        CreateRecipeRequest request = new CreateRecipeRequest(model);
        sendNewRequest(request);
    }

    /**
     * The credentials go into the request object unchanged; this method does not store them.
     */
    public static void login(String username, String password) {
        LoginRequest r = new LoginRequest(username, password);
        sendNewRequest(r);
    }

    public static void getCookingModes(int page) {
        CookingModesRequest r = new CookingModesRequest(page);
        sendNewRequest(r);
    }

    public static void getIngredients(int page) {
        IngredientsRequest request = new IngredientsRequest(page);
        sendNewRequest(request);
    }

    /**
     * Registering takes the token text, but deleteToken takes a Long id, so the two calls don't
     * accept the same value.
     */
    public static void registerToken(String token) {
        MobileTokenRequest r = new MobileTokenRequest(token);
        sendNewRequest(r);
    }

    public static void deleteToken(Long tokenId) {
        DeleteMobiletokenRequest r = new DeleteMobiletokenRequest(tokenId);
        sendNewRequest(r);
    }

    public static void getRecipeDetails(Long recipeId) {
        RecipeDetailsRequest request = new RecipeDetailsRequest(recipeId);
        sendNewRequest(request);
    }

    /**
     * Every public method here ends in this call, so changing how requests are dispatched means
     * changing only this line. It calls getInstance anew on each send.
     */
    private static void sendNewRequest(BaseRequest request) {
        KenwoodApp.getInstance().sendNetworkRequest(request);
    }
}
