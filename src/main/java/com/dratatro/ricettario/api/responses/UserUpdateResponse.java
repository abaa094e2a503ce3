/*
 * Response carrying one User, exposed read-only through getUser, with no other fields.
 */
package com.dratatro.ricettario.api.responses;

import com.dratatro.ricettario.models.User;

public class UserUpdateResponse extends BaseResponse {

    private User user;

    public UserUpdateResponse() {
    }

    public User getUser() {
        return user;
    }
}
