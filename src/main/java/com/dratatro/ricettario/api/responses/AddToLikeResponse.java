/*
 * Reply for the like call: BaseResponse's status and error plus the returned User.
 */
package com.dratatro.ricettario.api.responses;

import com.dratatro.ricettario.models.User;

public class AddToLikeResponse extends BaseResponse {

    private User user;

    public AddToLikeResponse() {
    }

    public User getUser() {
        return user;
    }
}
