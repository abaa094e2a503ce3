/*
 * Describes a DELETE for one stored mobile token: the token id fills the DELETE_MOBILE_TOKEN URL,
 * replies map to DeleteMobileTokenResponse, and getBody gives null.
 */
package com.dratatro.ricettario.api.requests;

import com.dratatro.ricettario.api.Urls;
import com.dratatro.ricettario.api.responses.DeleteMobileTokenResponse;

public class DeleteMobiletokenRequest extends BaseRequest {
    public DeleteMobiletokenRequest(Long tokenId) {
        super();
        setMethod("DELETE");
        setUrl(String.format(Urls.DELETE_MOBILE_TOKEN, tokenId));
        setReturnType(DeleteMobileTokenResponse.class);
    }

    @Override
    public String getBody() {
        return null;
    }
}
