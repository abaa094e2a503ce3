/*
 * Response carrying a single User, exposed read-only through getUser.
 */
package com.dratatro.ricettario.api.responses;

import com.dratatro.ricettario.models.User;

public class CreateUserResponse extends BaseResponse {

    private User user;

    public CreateUserResponse() {
    }

    public User getUser() {
        return user;
    }
}
