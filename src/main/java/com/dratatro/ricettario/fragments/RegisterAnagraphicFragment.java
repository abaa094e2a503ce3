/*
 * Runs the first signup step: it collects first name, last name, email, password and two consent
 * switches, and can pre-fill the name and email fields from a Facebook login followed by a Graph
 * "me" request. The save button checks the input and calls Bridge.createUser. The reply comes back
 * on the application's HTTP bus to onCreateUserResponse, which only receives it while the fragment
 * is registered between onResume and onPause. On success it stores the token and user and hands
 * the user to the host through SignupInterface. The host activity must implement that interface,
 * because onAttach casts it.
 */
package com.dratatro.ricettario.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dratatro.ricettario.KenwoodApp;
import com.dratatro.ricettario.R;
import com.dratatro.ricettario.activities.WebViewActivity;
import com.dratatro.ricettario.api.Bridge;
import com.dratatro.ricettario.api.responses.CreateUserResponse;
import com.dratatro.ricettario.interfaces.SignupInterface;
import com.dratatro.ricettario.models.User;
import com.dratatro.ricettario.tools.PersistentDataUtils;
import com.dratatro.ricettario.tools.PersistentPreferences;
import com.squareup.otto.Subscribe;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each view field is looked up in onViewCreated, so the field is null before that callback runs.
 */
public class RegisterAnagraphicFragment extends Fragment {

    private EditText
            firstName,
            lastName,
            email,
            password,
            repeatPassword;

    private TextView
            indicator,
            privacyText,
            privacyTxt,
            privacyTxtAlt;

    private Button
            saveButton,
            registerFacebook;

    private Switch
            newsLetterSwitch,
            privacySwitch;

    private ProgressBar
            saveProgress;

    /**
     * Created on each Facebook tap, and read by onActivityResult to hand the login result back to
     * the SDK.
     */
    private CallbackManager
            callbackManager;

    private LoginManager
            loginManager;

    /**
     * The host activity, set in onAttach and cleared in onDetach, so the null checks skip host
     * callbacks once the fragment is detached.
     */
    private SignupInterface
            comInter;

    /**
     * The application's default analytics tracker, taken in onCreate and used for the login event
     * and the signup-completed event.
     */
    private Tracker
            mTracker;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialises the SDK here so that it is ready before the Facebook button's handler uses
        // LoginManager.
        FacebookSdk.sdkInitialize(getActivity());
        mTracker = ((KenwoodApp)getActivity().getApplication()).getDefaultTracker();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing null as parent leaves the view unattached, and the fragment manager adds the
        // returned view to its container.
        return inflater.inflate(R.layout.fragment_register_anagraphic, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        indicator = (TextView) view.findViewById(R.id.register_indicator_one);
        // Selecting the first step indicator marks this screen as step one of the signup progress.
        indicator.setSelected(true);

        saveButton = (Button) view.findViewById(R.id.signup_save);
        saveProgress = (ProgressBar) view.findViewById(R.id.signup_save_loading);
        registerFacebook = (Button) view.findViewById(R.id.register_anagraphic_facebook);

        firstName = (EditText) view.findViewById(R.id.register_name);
        lastName = (EditText) view.findViewById(R.id.register_surname);
        email = (EditText) view.findViewById(R.id.register_email);
        password = (EditText) view.findViewById(R.id.register_password);
        repeatPassword = (EditText) view.findViewById(R.id.register_password_repeat);
        newsLetterSwitch = (Switch) view.findViewById(R.id.signup_newsletter_switch);
        privacySwitch = (Switch) view.findViewById(R.id.signup_tos_switch);
        privacyText = (TextView) view.findViewById(R.id.register_anagraphic_privacy);
        privacyTxt = (TextView) view.findViewById(R.id.signup_read_privacy);
        privacyTxtAlt = (TextView) view.findViewById(R.id.signup_read_privacy_alt);
        // The bitwise OR adds the underline flag and keeps every paint flag already set on the
        // view.
        privacyText.setPaintFlags(privacyText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // All three privacy views do the same thing: they notify the host, then open
        // WebViewActivity with the privacy URL under the "url" extra.
        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (comInter != null) {
                    comInter.onPrivacyButtonTapped();
                }

                Intent  privacy = new Intent(getActivity(), WebViewActivity.class);
                privacy.putExtra("url", getString(R.string.privacy_url));
                startActivity(privacy);
            }
        });

        privacyTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (comInter != null) {
                    comInter.onPrivacyButtonTapped();
                }

                Intent  privacy = new Intent(getActivity(), WebViewActivity.class);
                privacy.putExtra("url", getString(R.string.privacy_url));
                startActivity(privacy);
            }
        });

        privacyTxtAlt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (comInter != null) {
                    comInter.onPrivacyButtonTapped();
                }

                Intent  privacy = new Intent( getActivity(), WebViewActivity.class);
                privacy.putExtra("url", getString(R.string.privacy_url));
                startActivity(privacy);
            }
        });

        registerFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (comInter != null) {
                    comInter.onFBButtonTapped();
                }

                // The button stays disabled for the whole login flow. It is re-enabled in
                // onCancel, in onError, or after the Graph request completes, whether its fields
                // parse or not.
                registerFacebook.setEnabled(false);
                callbackManager = CallbackManager.Factory.create();
                loginManager = LoginManager.getInstance();
                // The callback is registered on the LoginManager singleton against the new
                // CallbackManager, which receives the result through onActivityResult.
                loginManager.registerCallback(callbackManager,
                        new FacebookCallback<LoginResult>() {
                            @Override
                            public void onSuccess(LoginResult loginResult) {
                                GraphRequest request = GraphRequest.newMeRequest(
                                        loginResult.getAccessToken(),
                                        new GraphRequest.GraphJSONObjectCallback() {
                                            @Override
                                            public void onCompleted(JSONObject object, GraphResponse response) {
                                                try {
                                                    // getString throws if a field is missing, for
                                                    // example when no email is granted. All three reads
                                                    // come before any setText, so a missing email leaves
                                                    // every field unchanged and sends no analytics
                                                    // event.
                                                    String name = object.getString("first_name");
                                                    String surname = object.getString("last_name");
                                                    String eMail = object.getString("email");
                                                    firstName.setText(name);
                                                    lastName.setText(surname);
                                                    email.setText(eMail);

                                                    // The login event is recorded only after all three
                                                    // fields were read and filled in.
                                                    mTracker.send(new HitBuilders.EventBuilder()
                                                            .setCategory(getString(R.string.analytics_event_category_auth))
                                                            .setAction(getString(R.string.analytics_event_action_auth_login))
                                                            .build());
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                // Runs after both the parsed and the failed case, so
                                                // the button always comes back once the Graph reply
                                                // arrives.
                                                registerFacebook.setEnabled(true);
                                            }
                                        });
                                Bundle parameters = new Bundle();
                                // Limits the Graph reply to these fields. The id is requested but
                                // is not read in the callback.
                                parameters.putString("fields", "id,first_name,last_name,email");
                                request.setParameters(parameters);
                                request.executeAsync();
                            }

                            @Override
                            public void onCancel() {
                                registerFacebook.setEnabled(true);
                            }

                            @Override
                            public void onError(FacebookException error) {
                                registerFacebook.setEnabled(true);
                                Log.i("", "Login error: " + error.getMessage());
                            }
                        });

                // The permission names come from a resource array, and the login result returns
                // through onActivityResult.
                loginManager.logInWithReadPermissions(getActivity(), Arrays.asList(getResources().getStringArray(R.array.facebook_permissions)));
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (comInter != null) {
                    comInter.onRegisterButtonTapped();
                }

                // Every value is trimmed, so "  secret12 " and "secret12" match each other, and
                // the spaces do not count toward the length check.
                String
                        name = firstName.getText().toString().trim(),
                        surname = lastName.getText().toString().trim(),
                        mail = email.getText().toString().trim(),
                        pass = password.getText().toString().trim(),
                        passRep = repeatPassword.getText().toString().trim();
                boolean
                        privacy = privacySwitch.isChecked(),
                        news = newsLetterSwitch.isChecked();
                // The checks run in order (consent, then matching passwords, then length), and the
                // first failure returns before any request is sent. Example: with consent on and
                // "abc" typed twice, only the length error is shown, on the password field. The
                // newsletter switch is optional.
                if (!privacy){
                    Toast.makeText(getActivity(), getString(R.string.must_accept_privacy), Toast.LENGTH_SHORT).show();
                    return;
                }

                // A mismatch marks both fields. Their errors are only cleared when a later attempt
                // passes both password checks.
                if (!pass.equals(passRep)){
                    password.setError(getString(R.string.password_not_corresponde));
                    repeatPassword.setError(getString(R.string.password_not_corresponde));
                    return;
                }

                if (pass.length() < 8){
                    password.setError(getString(R.string.password_must_lenght));
                    return;
                } else {
                    password.setError(null);
                    repeatPassword.setError(null);
                }

                // The request is asynchronous. Hiding the button stops a second submit, and only
                // an error response or a resume brings the button back.
                Bridge.createUser(name, surname, mail, pass, privacy, news);
                saveButton.setVisibility(View.GONE);
                saveProgress.setVisibility(View.VISIBLE);
            }
        });

        // Reports every toggle to the host as it happens, before any save.
        newsLetterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                comInter.onNewsletter(checked);
            }
        });

        privacySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                comInter.onPrivacy(checked);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the Facebook login activity's result to the CallbackManager, which then calls
        // onSuccess, onCancel or onError above.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Subscribe
    public void onCreateUserResponse(CreateUserResponse res){
        if (!res.hasError()){
            String
                    token;
            User
                    me;
            // The token and email are stored under "authToken" and "auth_email". The user is saved
            // and set as the current user before the host is notified, so the host already finds
            // the stored state.
            token = res.getMeta().getAuthenticationToken();
            me = res.getUser();
            PersistentPreferences.setPreference("authToken", token);
            PersistentPreferences.setPreference("auth_email", me.getEmail());
            PersistentDataUtils.saveCurrentUser(me);
            KenwoodApp.getInstance().setMe(me);

            if (comInter != null) {
                comInter.onUserCreated(me);
            }

            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(getString(R.string.analytics_event_category_auth))
                    .setAction(getString(R.string.analytics_event_action_auth_completed))
                    .build());
        } else {
            // The error branch brings back the save button and hides the spinner, so the user can
            // fix the data and send again.
            Toast.makeText(getActivity(), "Si è verificato un errore con i dati inseriti.", Toast.LENGTH_SHORT).show();
            saveButton.setVisibility(View.VISIBLE);
            saveProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        // Both onAttach overloads cast the host the same way, so whichever one runs sets comInter,
        // and a host that does not implement SignupInterface fails with a ClassCastException.
        super.onAttach(context);
        comInter = (SignupInterface) context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        comInter = (SignupInterface) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        comInter = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with unregistering in onPause. Responses that arrive while paused
        // are not delivered to this fragment, so the button comes back for the user to send again.
        KenwoodApp.getInstance().getHttpBus().register(this);
        saveButton.setVisibility(View.VISIBLE);
        saveProgress.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the register call in onResume; after this, posted responses no longer reach
        // onCreateUserResponse.
        KenwoodApp.getInstance().getHttpBus().unregister(this);
    }
}
