/*
 * Builds an Accessory from one JSON object by reading its name, id, external URL and image URL and
 * setting them on a new instance. Every key is required, so a missing one makes get return null
 * and the chained accessor throws.
 */
package com.dratatro.ricettario.api.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.dratatro.ricettario.models.Accessory;

import java.lang.reflect.Type;

public class AccessoryDeserializer implements JsonDeserializer<Accessory> {

    @Override
    public Accessory deserialize( JsonElement json, Type typeOfT, JsonDeserializationContext context ) throws JsonParseException {
        Accessory accessory = new Accessory();

        JsonObject jsonObj = json.getAsJsonObject();
        String name = jsonObj.get( "name" ).getAsString();
        Long id = jsonObj.get( "id" ).getAsLong();
        // The image key holds an object that wraps a second image object containing the url
        // string, so both levels must be JSON objects.
        String image = jsonObj.get( "image" ).getAsJsonObject().get( "image" ).getAsJsonObject().get( "url" ).getAsString();
        String url = jsonObj.get( "external_url" ).getAsString();

        accessory.setUrl( url );
        accessory.setId( id );
        accessory.setName( name );
        accessory.setImageUrl( image );

        return accessory;
    }

}
