/*
 * Adds a User to BaseResponse; nothing here assigns the field, so getUser may return null if
 * unfilled.
 */
package com.dratatro.ricettario.api.responses;

import com.dratatro.ricettario.models.User;

public class RemoveRecipeFromPreferredResponse extends BaseResponse {

    private User user;

    public RemoveRecipeFromPreferredResponse() {
    }

    public User getUser() {
        return user;
    }
}
