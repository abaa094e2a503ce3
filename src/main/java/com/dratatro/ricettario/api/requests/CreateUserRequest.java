/*
 * Builds a JSON POST to the users URL that registers an account. The constructor copies its six
 * arguments into a CreateUserRequestModel, which forwards each setter to a nested CreateUserModel.
 * getBody serializes that wrapper with the shared Gson instance on every call, so the user fields
 * appear nested one level down under the wrapper's user member.
 */
package com.dratatro.ricettario.api.requests;

import com.dratatro.ricettario.api.Urls;
import com.dratatro.ricettario.KenwoodApp;
import com.dratatro.ricettario.api.responses.CreateUserResponse;

import java.io.Serializable;

public class CreateUserRequest extends BaseRequest {
    private CreateUserRequestModel model;

    public CreateUserRequest(String firstName, String lastName, String email, String password, boolean privacyChecked, boolean newsletter) {
        super();
        model = new CreateUserRequestModel();

        model.setFirstName(firstName);
        model.setLastName(lastName);
        model.setEmail(email);
        model.setPassword(password);
        model.setPrivacy(privacyChecked);
        // The boolean newsletter flag is stored as an integer: true becomes 1 and false becomes 0.
        model.setNewsletter(newsletter ? 1 : 0);

        setUrl(Urls.USERS);
        setMethod("POST");
        setReturnType(CreateUserResponse.class);
    }

    @Override
    public String getBody() {
        return KenwoodApp.gson.toJson(model);
    }

    /**
     * Gives the JSON an outer object whose only field is user. Its setters just delegate to that
     * inner object, which is created in the constructor so it is never null.
     */
    private class CreateUserRequestModel implements Serializable {
        private CreateUserModel user;

        public CreateUserRequestModel() {
            user = new CreateUserModel();
        }

        public void setPrivacy(boolean privacy) {
            user.setPrivacy(privacy);
        }

        public void setPassword(String password) {
            user.setPassword(password);
        }

        public void setFirstName(String firstName) {
            user.setFirstName(firstName);
        }

        public void setNewsletter(int newsletter) {
            user.setNewsletter(newsletter);
        }

        public void setEmail(String email) {
            user.setEmail(email);
        }

        public void setLastName(String lastName) {
            user.setLastName(lastName);
        }

        private class CreateUserModel implements Serializable {
            private String email;
            private String firstName;
            private String lastName;
            private String password;
            private boolean privacy;
            /**
             * Gson serializes fields rather than getters, so this value takes its JSON name from
             * subscribedToNewsletter, not from getNewsletter or setNewsletter.
             */
            private int subscribedToNewsletter;

            public String getEmail() {
                return email;
            }

            public void setEmail(String email) {
                this.email = email;
            }

            public String getPassword() {
                return password;
            }

            public void setPassword(String password) {
                this.password = password;
            }

            public String getFirstName() {
                return firstName;
            }

            public void setFirstName(String firstName) {
                this.firstName = firstName;
            }

            public String getLastName() {
                return lastName;
            }

            public void setLastName(String lastName) {
                this.lastName = lastName;
            }

            public boolean isPrivacy() {
                return privacy;
            }

            public void setPrivacy(boolean privacy) {
                this.privacy = privacy;
            }

            public int getNewsletter() {
                return subscribedToNewsletter;
            }

            public void setNewsletter(int newsletter) {
                this.subscribedToNewsletter = newsletter;
            }
        }
    }
}
