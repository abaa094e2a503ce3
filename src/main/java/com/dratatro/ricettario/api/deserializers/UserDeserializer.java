/*
 * Builds a User from one user JSON object. The id, names, avatar and cover URLs, three counters
 * and four product or accessory id arrays are required and read directly. The biography, liked and
 * preferred recipe id lists, contact and address strings, country id and birthday are optional and
 * get defaults when missing or JSON null. Id arrays are parsed through the shared static Gson
 * instance with a List<Long> type token. Every value is set on the new User at the end, except the
 * birthdate, which is set as soon as it is parsed.
 */
package com.dratatro.ricettario.api.deserializers;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.dratatro.ricettario.KenwoodApp;
import com.dratatro.ricettario.models.User;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class UserDeserializer implements JsonDeserializer< User > {
    @Override
    public User deserialize( JsonElement json, Type typeOfT, JsonDeserializationContext context ) throws JsonParseException {
        User user = new User();

        JsonObject object = json.getAsJsonObject();
        Long id = object.get( "id" ).getAsLong();
        String firstName = object.get( "first_name" ).getAsString();
        String lastName = object.get( "last_name" ).getAsString();
        // The avatar and cover keys each wrap a same-named inner object holding the url, as in
        // avatar.avatar.url, and both levels must be objects.
        String avatar = object.get( "avatar" ).getAsJsonObject().get( "avatar" ).getAsJsonObject().get( "url" ).getAsString();
        String coverUrl = object.get( "cover" ).getAsJsonObject().get( "cover" ).getAsJsonObject().get( "url" ).getAsString();
        // The biography defaults to an empty string, unlike the optional strings below, which
        // default to null.
        String biography = "";
        if ( object.get( "biography" ) != null && !object.get( "biography" ).isJsonNull() ) {
            biography = object.get( "biography" ).getAsString();
        }
        int recipesCount = object.get( "recipes_count" ).getAsInt();
        int likedRecipesCount = object.get( "liked_recipes_count" ).getAsInt();
        int preferedRecipesCount = object.get( "preferred_recipes_count" ).getAsInt();

        // With a List<Long> type token, Gson builds an ArrayList of Long, which lets the result
        // sit in an ArrayList variable. These four arrays are required: a JSON null makes
        // getAsJsonArray throw IllegalStateException.
        ArrayList< Long > ownedProductsIds = KenwoodApp.gson.fromJson( object.get( "owned_product_ids" ).getAsJsonArray(), new TypeToken< List< Long > >() {}.getType() );
        ArrayList< Long > desideredProductsIds = KenwoodApp.gson.fromJson( object.get( "desired_product_ids" ).getAsJsonArray(), new TypeToken< List< Long > >() {}.getType() );

        ArrayList< Long > ownedProductsAccessoryIds = KenwoodApp.gson.fromJson( object.get( "owned_product_accessory_ids" ).getAsJsonArray(), new TypeToken< List< Long > >() {}.getType() );
        ArrayList< Long > desideredProcutsAccessoryIds = KenwoodApp.gson.fromJson( object.get( "desired_product_accessory_ids" ).getAsJsonArray(), new TypeToken< List< Long > >() {}.getType() );

        // Liked recipe ids default to an empty list, not null, when the key is missing or null.
        ArrayList< Long > likedRecipes = new ArrayList<>();
        if ( object.get( "liked_recipe_ids" ) != null && !object.get( "liked_recipe_ids" ).isJsonNull() ) {
            likedRecipes = KenwoodApp.gson.fromJson( object.get( "liked_recipe_ids" ).getAsJsonArray(), new TypeToken< List< Long > >() {}.getType() );
        }

        ArrayList< Long > preferredRecipes = new ArrayList<>();
        if ( object.get( "preferred_recipe_ids" ) != null && !object.get( "preferred_recipe_ids" ).isJsonNull() ) {
            preferredRecipes = KenwoodApp.gson.fromJson( object.get( "preferred_recipe_ids" ).getAsJsonArray(), new TypeToken< List< Long > >() {}.getType() );
        }

        // Each optional string from here on follows the same rule: a missing key or JSON null
        // gives null, and any other value must be readable as a string.
        String telephone = null;
        if ( object.get( "telephone" ) != null && !object.get( "telephone" ).isJsonNull() ) {
            telephone = object.get( "telephone" ).getAsString();
        }

        String sex = null;
        if ( object.get( "sex" ) != null && !object.get( "sex" ).isJsonNull() ) {
            sex = object.get( "sex" ).getAsString();
        }

        String address = null;
        if ( object.get( "address" ) != null && !object.get( "address" ).isJsonNull() ) {
            address = object.get( "address" ).getAsString();
        }

        String profession = null;
        if ( object.get( "profession" ) != null && !object.get( "profession" ).isJsonNull() ) {
            profession = object.get( "profession" ).getAsString();
        }

        String mobilePhone = null;
        if ( object.get( "mobile_phone" ) != null && !object.get( "mobile_phone" ).isJsonNull() ) {
            mobilePhone = object.get( "mobile_phone" ).getAsString();
        }

        String zip = null;
        if ( object.get( "zip" ) != null && !object.get( "zip" ).isJsonNull() ) {
            zip = object.get( "zip" ).getAsString();
        }

        String city = null;
        if ( object.get( "city" ) != null && !object.get( "city" ).isJsonNull() ) {
            city = object.get( "city" ).getAsString();
        }

        // country_id stays null when absent, which keeps it distinct from a real value of 0.
        Long countryId = null;
        if ( object.get( "country_id" ) != null && !object.get( "country_id" ).isJsonNull() ) {
            countryId = object.get( "country_id" ).getAsLong();
        }

        String email = null;
        if ( object.get( "email" ) != null && !object.get( "email" ).isJsonNull() ) {
            email = object.get( "email" ).getAsString();
        }

        String streetNumber = null;
        if ( object.get( "street_number" ) != null && !object.get( "street_number" ).isJsonNull() ) {
            streetNumber = object.get( "street_number" ).getAsString();
        }

        // birthday is given in seconds since the epoch
        if ( object.get( "birthday" ) != null && !object.get( "birthday" ).isJsonNull() ) {
            // The seconds are multiplied by 1000 to get the milliseconds that Date expects, so
            // 86400 becomes 86,400,000 ms, one day after the epoch. The Calendar round trip
            // returns the same instant. Without a birthday, setBirthdate is never called.
            Long birthday = object.get( "birthday" ).getAsLong();
            Calendar cal = Calendar.getInstance();
            cal.setTime( new Date( birthday * 1000L ) );
            user.setBirthdate( cal.getTime() );
        }

        // All of these setters run after parsing, so an exception from any read above stops before
        // they run.
        user.setPreferredRecipeIds( preferredRecipes );
        user.setLikedRecipeIds( likedRecipes );
        user.setStreetNumber( streetNumber );
        user.setEmail( email );
        user.setTelephone( telephone );
        user.setSex( sex );
        user.setAddess( address );
        user.setProfession( profession );
        user.setMobilePhone( mobilePhone );
        user.setZip( zip );
        user.setCity( city );
        user.setCountryId( countryId );
        user.setOwnedProductsIds( ownedProductsIds );
        user.setDesideredProductsIds( desideredProductsIds );
        user.setOwnedProductsAccessoryIds( ownedProductsAccessoryIds );
        user.setDesideredProcutsAccessoryIds( desideredProcutsAccessoryIds );
        user.setPreferedRecipesCount( preferedRecipesCount );
        user.setRecipesCount( recipesCount );
        user.setLikedRecipesCount( likedRecipesCount );
        user.setBiography( biography );
        user.setCoverUrl( coverUrl );
        user.setId( id );
        user.setFirstName( firstName );
        user.setLastName( lastName );
        user.setAvatarUrl( avatar );

        return user;
    }
}
