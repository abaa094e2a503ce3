/*
 * Builds a JSON POST to the MOBILE_TOKEN URL that sends one token string. The constructor stores
 * the string in a small model. getBody serializes a one-entry map keyed mobile_token around that
 * model with the shared Gson instance.
 */
package com.dratatro.ricettario.api.requests;

import com.dratatro.ricettario.api.Urls;
import com.dratatro.ricettario.KenwoodApp;
import com.dratatro.ricettario.api.responses.MobileTokenResponse;

import java.io.Serializable;
import java.util.HashMap;

public class MobileTokenRequest extends BaseRequest {
    private MobileTokenModel token;

    public MobileTokenRequest(String token) {
        // The parameter shadows the field here, so this.token names the model while the bare token
        // is the incoming string.
        this.token = new MobileTokenModel();
        this.token.setToken(token);

        setUrl(Urls.MOBILE_TOKEN);
        setMethod("POST");
        setReturnType(MobileTokenResponse.class);
    }

    @Override
    public String getBody() {
        HashMap<String, MobileTokenModel> map = new HashMap<>();

        map.put("mobile_token", this.token);

        return KenwoodApp.gson.toJson(map);
    }

    private class MobileTokenModel implements Serializable {
        private String token;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }
}
