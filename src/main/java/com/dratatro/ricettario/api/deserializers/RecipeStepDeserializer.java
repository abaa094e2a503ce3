/*
 * Maps one recipe step JSON object to a RecipeStep. The id, description and nested image URL are
 * required, and duration is an optional integer.
 */
package com.dratatro.ricettario.api.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.dratatro.ricettario.models.RecipeStep;

import java.lang.reflect.Type;

public class RecipeStepDeserializer implements JsonDeserializer<RecipeStep> {
    @Override
    public RecipeStep deserialize( JsonElement json, Type typeOfT, JsonDeserializationContext context ) throws JsonParseException {
        RecipeStep recipeStep = new RecipeStep();

        JsonObject object = json.getAsJsonObject();

        Long id = object.get( "id" ).getAsLong();
        String description = object.get( "description" ).getAsString();

        // Both levels of image.image.url must be JSON objects, or getAsJsonObject throws.
        String imageUrl = object.get( "image" ).getAsJsonObject().get( "image" ).getAsJsonObject().get( "url" ).getAsString();

        // Duration defaults to 1 when the key is missing or JSON null. For example, a step with
        // duration 5 gets 5, and one without duration gets 1.
        Integer duration = 1;
        if ( ( object.get( "duration" ) ) != null && !object.get( "duration" ).isJsonNull() ) {
            duration = object.get( "duration" ).getAsInt();
        }

        recipeStep.setDuration( duration );
        recipeStep.setDescription( description );
        recipeStep.setImageUrl( imageUrl );
        recipeStep.setId( id );

        return recipeStep;
    }
}
