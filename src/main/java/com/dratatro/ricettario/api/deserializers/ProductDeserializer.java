/*
 * Turns one JSON product object into a Product by reading the id, name, description, external URL
 * and nested image URL onto a new instance. No key has a default, so any absent key throws.
 */
package com.dratatro.ricettario.api.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.dratatro.ricettario.models.Product;

import java.lang.reflect.Type;

public class ProductDeserializer implements JsonDeserializer<Product> {
    @Override
    public Product deserialize( JsonElement json, Type typeOfT, JsonDeserializationContext context ) throws JsonParseException {
        Product product = new Product();

        JsonObject obj = json.getAsJsonObject();
        long id = obj.get("id").getAsLong();
        String name = obj.get( "name" ).getAsString();
        // The description comes from the abstract key. A JSON null here makes getAsString throw
        // rather than give null.
        String description = obj.get( "abstract" ).getAsString();
        String imgUrl = obj.get( "image" ).getAsJsonObject().get( "image" ).getAsJsonObject().get( "url" ).getAsString();
        String url = obj.get( "external_url" ).getAsString();

        product.setImageUrl( imgUrl );
        product.setUrl( url );
        product.setDescription( description );
        product.setName( name );
        product.setId( id );

        return product;
    }
}
