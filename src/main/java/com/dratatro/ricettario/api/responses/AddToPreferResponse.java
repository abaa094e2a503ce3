/*
 * Reply for the prefer call: BaseResponse's status and error plus the returned User.
 */
package com.dratatro.ricettario.api.responses;

import com.dratatro.ricettario.models.User;

public class AddToPreferResponse extends BaseResponse {

    private User user;

    public AddToPreferResponse() {
    }

    public User getUser() {
        return user;
    }
}
