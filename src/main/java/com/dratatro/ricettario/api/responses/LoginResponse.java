/*
 * Response carrying one User, exposed read-only through getUser, with nothing else added.
 */
package com.dratatro.ricettario.api.responses;

import com.dratatro.ricettario.models.User;

public class LoginResponse extends BaseResponse {

    private User user;

    public LoginResponse() {
    }

    public User getUser() {
        return user;
    }
}
