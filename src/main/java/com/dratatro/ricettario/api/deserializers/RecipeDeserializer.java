/*
 * Converts one recipe JSON object into a Recipe. Plain fields are read directly, and optional ones
 * fall back to fixed defaults. The cooking modes, steps, ingredients and user are each turned back
 * into a JSON string and parsed with the shared static Gson instance instead of the supplied
 * context. The raw JSON text of the whole object is also kept on the result. Required keys such as
 * id, title, portions, video_url, url and the three arrays throw from the Gson accessors when
 * absent.
 */
package com.dratatro.ricettario.api.deserializers;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.dratatro.ricettario.KenwoodApp;
import com.dratatro.ricettario.models.CookingMode;
import com.dratatro.ricettario.models.Ingredient;
import com.dratatro.ricettario.models.Recipe;
import com.dratatro.ricettario.models.RecipeStep;
import com.dratatro.ricettario.models.User;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class RecipeDeserializer implements JsonDeserializer<Recipe> {
    @Override
    public Recipe deserialize( JsonElement json, Type typeOfT, JsonDeserializationContext context ) throws JsonParseException {
        Recipe recipe = new Recipe();

        JsonObject object = json.getAsJsonObject();

        Long id = object.get( "id" ).getAsLong();

        String title = object.get( "title" ).getAsString();
        String description = object.get( "abstract" ).getAsString();
        String imageUrl = object.get( "image" ).getAsJsonObject().get( "image" ).getAsJsonObject().get( "url" ).getAsString();

        // A missing or JSON-null expence becomes 10, not 0. The starting 0 is always replaced by
        // one of the two branches.
        int expence = 0;
        if ( object.get( "expence" ) != null && ( !object.get( "expence" ).isJsonNull() ) ) {
            expence = object.get( "expence" ).getAsInt();
        }
        else {
            expence = 10;
        }

        int portions = object.get( "portions" ).getAsInt();

        // Difficulty stays 0 when the key is absent or JSON null.
        int difficulty = 0;
        if ( object.get( "difficulty" ) != null && ( !object.get( "difficulty" ).isJsonNull() ) ) {
            difficulty = object.get( "difficulty" ).getAsInt();
        }

        // cooking
        JsonArray cookingModesArray = object.get( "cooking_modes" ).getAsJsonArray();
        ArrayList< CookingMode > cookingModes = new ArrayList<>();
        // Each array entry must be a JSON object, and its text is parsed again into a CookingMode.
        // The list keeps the array's order, so two entries give two modes in the same sequence.
        for ( int i = 0; i < cookingModesArray.size(); i++ ) {
            String item = cookingModesArray.get( i ).getAsJsonObject().toString();
            CookingMode cookingMode = KenwoodApp.gson.fromJson( item, CookingMode.class );
            cookingModes.add( cookingMode );
        }

        // course
        String courseName = null;
        // The course key may be absent or null. In that case courseName stays null and courseId
        // stays -1, so -1 marks a recipe with no course.
        if ( object.get( "course" ) != null && ( !object.get( "course" ).isJsonNull() ) ) {
            courseName = object.get( "course" ).getAsJsonObject().get( "name" ).getAsString();
        }

        long courseId = -1L;
        if ( object.get( "course" ) != null && ( !object.get( "course" ).isJsonNull() ) ) {
            courseId = object.get( "course" ).getAsJsonObject().get( "id" ).getAsLong();
        }

        int likeCount = 0;
        // A missing key or an explicit JSON null falls back to 0.
        if ( object.has( "user_liked_count" ) && !object.get( "user_liked_count" ).isJsonNull() ) {
            likeCount = object.get( "user_liked_count" ).getAsInt();
        }

        // video_url is read without a null check, so an explicit JSON null here throws
        // UnsupportedOperationException.
        String videoUrl = object.get( "video_url" ).getAsString();

        boolean kenwoodOwner = object.get( "kenwood_owner" ).getAsBoolean();

        // user
        User user = null;
        // The user is optional. When it is absent or null, the recipe keeps a null user; otherwise
        // the nested object is parsed into a User.
        if ( object.get( "user" ) != null && ( !object.get( "user" ).isJsonNull() ) ) {
            String userJson = object.get( "user" ).getAsJsonObject().toString();
            user = KenwoodApp.gson.fromJson( userJson, User.class );
        }

        // steps
        JsonArray stepsArray = object.get( "recipe_steps" ).getAsJsonArray();
        ArrayList< RecipeStep > steps = new ArrayList<>();
        // Element i of recipe_steps becomes element i of the step list.
        for ( int i = 0; i < stepsArray.size(); i++ ) {
            String item = stepsArray.get( i ).getAsJsonObject().toString();
            RecipeStep step = KenwoodApp.gson.fromJson( item, RecipeStep.class );
            steps.add( step );
        }

        // ingredients
        ArrayList< Ingredient > ingredients = new ArrayList<>();
        JsonArray ingredientsArray = object.get( "ingredients" ).getAsJsonArray();
        for ( int i = 0; i < ingredientsArray.size(); i++ ) {
            String item = ingredientsArray.get( i ).getAsJsonObject().toString();
            Ingredient ingredient = KenwoodApp.gson.fromJson( item, Ingredient.class );
            ingredients.add( ingredient );
        }
        // This url is separate from the image URL and is read as a required string.
        String url = object.get( "url" ).getAsString();

        // The full JSON text is stored, including keys not mapped to any field.
        recipe.setJson( json.toString() );
        recipe.setVideoUrl( videoUrl );
        recipe.setUrl( url );
        recipe.setIngredients( ingredients );
        recipe.setCookingModes( cookingModes );
        recipe.setCourseId( courseId );
        recipe.setCourseName( courseName );
        recipe.setExpence( expence );
        recipe.setPortions( portions );
        recipe.setDifficulty( difficulty );
        recipe.setLikeCount( likeCount );
        recipe.setSteps( steps );
        recipe.setId( id );
        recipe.setTitle( title );
        recipe.setDescription( description );
        recipe.setImageUrl( imageUrl );
        recipe.setUser( user );
        recipe.setKenwoodOwner( kenwoodOwner );

        return recipe;
    }
}
