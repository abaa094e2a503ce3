/*
 * Response carrying a single MobileToken, exposed read-only through getMobileToken and null until
 * populated.
 */
package com.dratatro.ricettario.api.responses;

import com.dratatro.ricettario.models.MobileToken;

public class MobileTokenResponse extends BaseResponse {

    private MobileToken mobileToken;

    public MobileTokenResponse() {
    }

    public MobileToken getMobileToken() {
        return mobileToken;
    }
}
