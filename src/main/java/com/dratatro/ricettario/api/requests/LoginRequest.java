/*
 * Builds a JSON POST to the session URL from an email and a password. The constructor fills a
 * small model. getBody then wraps that model in a map under the key user and serializes it with
 * the shared Gson instance, giving an object whose only top-level key is user.
 */
package com.dratatro.ricettario.api.requests;

import com.dratatro.ricettario.api.Urls;
import com.dratatro.ricettario.KenwoodApp;
import com.dratatro.ricettario.api.responses.LoginResponse;

import java.io.Serializable;
import java.util.HashMap;

public class LoginRequest extends BaseRequest {
    private LoginRequestModel requestModel = new LoginRequestModel();

    public LoginRequest(String email, String password) {
        super();
        requestModel.setEmail(email);
        requestModel.setPassword(password);
        setUrl(Urls.SESSION);
        setMethod("POST");
        setReturnType(LoginResponse.class);

    }

    @Override
    public String getBody() {
        HashMap<String, LoginRequestModel> request = new HashMap<>();
        request.put("user", requestModel);

        return KenwoodApp.gson.toJson(request);
    }

    private class LoginRequestModel implements Serializable {
        private String email;
        private String password;

        public void setPassword(String password) {
            this.password = password;
        }

        public void setEmail(String email) {
            this.email = email;
        }
    }
}
