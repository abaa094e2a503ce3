/*
 * Builds a multipart PUT to the ME URL that sends only the profile fields the caller supplies.
 * Each argument is written into the inherited params under a user[...] key only when it is
 * non-null. Passing null therefore leaves that field out of the request entirely.
 */
package com.dratatro.ricettario.api.requests;

import com.dratatro.ricettario.api.Urls;
import com.dratatro.ricettario.api.responses.UserUpdateResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class UserUpdateRequest extends BaseRequest {
    public UserUpdateRequest(
            String firstName,
            String lastName,
            Date birthday,
            String address,
            String streetNumber,
            String zip,
            String city,
            String profession,
            Long country,
            String sex,
            File avatar,
            File cover,
            String password,
            ArrayList<Long> ownedProductIds,
            ArrayList<Long> desiredProductIds,
            ArrayList<Long> ownedAccessoriesIds,
            ArrayList<Long> desiredAccessoriesIds,
            String telephone,
            String step
    ) {
        super();

        setUrl(Urls.ME);
        setMethod("PUT");
        setReturnType(UserUpdateResponse.class);
        setIsMultipartBody(true);

        HashMap<String, Object> params = getParams();

        // The first and last name are also skipped when empty. Every other string is sent even
        // when it is empty.
        if (firstName != null && !firstName.isEmpty()) {
            params.put("user[first_name]", firstName);
        }
        if (lastName != null && !lastName.isEmpty()) {
            params.put("user[last_name]", lastName);
        }
        if (birthday != null) {
            // The birthday is sent as whole Unix seconds in text form. For example, a Date whose
            // getTime() is 86400000 ms becomes "86400".
            params.put("user[birthday]", (birthday.getTime() / 1000) + "");
        }
        if (address != null) {
            params.put("user[address]", address);
        }
        if (streetNumber != null) {
            params.put("user[street_number]", streetNumber);
        }
        if (zip != null) {
            params.put("user[zip]", zip);
        }
        if (city != null) {
            params.put("user[city]", city);
        }
        if (profession != null) {
            params.put("user[profession]", profession);
        }
        if (sex != null) {
            params.put("user[sex]", sex);
        }
        if (country != null) {
            // The country id is sent as text, so 12L becomes "12".
            params.put("user[country_id]", country + "");
        }
        // The avatar and cover go in as File objects for the multipart body.
        if (avatar != null) {
            params.put("user[avatar]", avatar);
        }
        if (cover != null) {
            params.put("user[cover]", cover);
        }
        // The id lists are put by reference, so changing their contents before the request is sent
        // changes what is sent.
        if (ownedProductIds != null) {
            params.put("user[owned_products][]", ownedProductIds);
        }
        if (desiredProductIds != null) {
            params.put("user[desired_products][]", desiredProductIds);
        }
        if (ownedAccessoriesIds != null) {
            params.put("user[owned_product_accessories][]", ownedAccessoriesIds);
        }
        if (desiredAccessoriesIds != null) {
            params.put("user[desired_product_accessories][]", desiredAccessoriesIds);
        }
        if (password != null) {
            params.put("user[password]", password);
        }
        if (telephone != null) {
            params.put("user[telephone]", telephone);
        }
        if (step != null) {
            params.put("user[step]", step);
        }
    }

    @Override
    public String getBody() {
        return null;
    }
}
