/*
 * Adds a User to BaseResponse; nothing here assigns the field, so getUser may return null.
 */
package com.dratatro.ricettario.api.responses;

import com.dratatro.ricettario.models.User;

public class RemoveRecipeFromLikedResponse extends BaseResponse {

    private User user;

    public RemoveRecipeFromLikedResponse() {
    }

    public User getUser() {
        return user;
    }
}
