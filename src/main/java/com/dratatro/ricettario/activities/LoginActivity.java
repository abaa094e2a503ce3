/*
 * Login screen that sends the trimmed email and password through Bridge.login and waits for a
 * LoginResponse on the app's httpBus, which it listens to only while resumed. On success it stores
 * the auth token, email and user, sets the app's current user, sends an analytics event and
 * replaces itself with MainActivity; on failure it shows the error and restores the login button.
 * Other controls open the password-reset page in a browser, skip straight to MainActivity, or open
 * SignupActivity while leaving this screen on the back stack.
 */
package com.dratatro.ricettario.activities;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norrovio.lib.AmProperties;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dratatro.ricettario.KenwoodApp;
import com.dratatro.ricettario.R;
import com.dratatro.ricettario.api.Bridge;
import com.dratatro.ricettario.api.responses.LoginResponse;
import com.dratatro.ricettario.models.User;
import com.dratatro.ricettario.tools.PersistentDataUtils;
import com.dratatro.ricettario.tools.PersistentPreferences;
import com.squareup.otto.Subscribe;

import java.util.Date;

/**
 * A login screen that offers login via email/password.
 */
public class LoginActivity extends TrackedActivity {

    // UI references.
    private EditText userNameEdit;
    private EditText passwordEdit;
    private Button loginButton;
    private ProgressBar loginProgress;
    private TextView forgotPassword;
    private Button notSignedText;
    private TextView skipText;
    private Tracker mTracker;

    /**
     * Subscribed only while resumed, so a login response posted while this screen is paused never
     * reaches it: the button comes back on resume, so the user can log in again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        KenwoodApp.getInstance().getHttpBus().register(this);
        loginProgress.setVisibility(View.GONE);
        loginButton.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        KenwoodApp.getInstance().getHttpBus().unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Calling getDefaultTracker here also creates the app's shared tracker, the one logout
        // sends through.
        mTracker = KenwoodApp.getInstance().getDefaultTracker();
        userNameEdit = (EditText) findViewById(R.id.login_username);
        passwordEdit = (EditText) findViewById(R.id.login_password);
        skipText = (TextView) findViewById(R.id.login_skip);
        notSignedText = (Button) findViewById(R.id.login_not_signed);
        loginButton = (Button) findViewById(R.id.login_button);
        loginProgress = (ProgressBar) findViewById(R.id.login_progress);
        forgotPassword = (TextView) findViewById(R.id.login_forgot_password);
        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (amMonitor != null) {
                    amMonitor.clicked("dratatroLoginForgotPassword", new AmProperties());
                }
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                // ACTION_VIEW with an https Uri is handled by a browser.
                browserIntent.setData(Uri.parse("https://www.recipe-club.example/users/secret/new"));
                startActivity(browserIntent);
            }
        });
        // OR-ing the underline flag keeps the view's existing paint flags.
        skipText.setPaintFlags(skipText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (amMonitor != null) {
                    amMonitor.clicked("dratatroLoginSkip", new AmProperties());
                }
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                startActivity(intent);
                // Finishing removes login from the back stack, so back from MainActivity leaves
                // the app instead of returning here.
                finish();
            }
        });

        notSignedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (amMonitor != null) {
                    amMonitor.clicked("dratatroLoginRegisterButton", new AmProperties());
                }
                Intent intent = new Intent(LoginActivity.this, SignupActivity.class);
                // No finish here, so back from signup returns to this screen.
                startActivity(intent);
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's Go action submits; returning false lets other actions keep
                // their default handling.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    login();
                    return true;
                }
                return false;
            }
        });
    }

    private void login() {
        if (amMonitor != null) {
            amMonitor.clicked("dratatroLoginButton", new AmProperties());
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the keyboard so the progress bar and any error toast are visible.
        imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
        loginProgress.setVisibility(View.VISIBLE);
        // Swapping the button for the progress bar blocks a second request until a reply or
        // onResume brings the button back.
        loginButton.setVisibility(View.GONE);
        // Asynchronous; the result comes back only through onLoginResponse.
        Bridge.login(userNameEdit.getText().toString().trim(), passwordEdit.getText().toString().trim());
    }

    @Subscribe
    public void onLoginResponse(LoginResponse loginResponse) {
        AmProperties amProperties = new AmProperties();
        amProperties.addProperty("Manago_cf_action", "logged");
        // Built before the branch so both outcomes report the attempt time in milliseconds since
        // the epoch.
        amProperties.addProperty("Manago_cf_data", new Date().getTime());
        if (!loginResponse.hasError()) {
            String authToken = loginResponse.getMeta().getAuthenticationToken();

            User user = loginResponse.getUser();
            // These are the same keys logout clears, so the session survives restarts until
            // logout.
            PersistentPreferences.setPreference("authToken", authToken);
            PersistentPreferences.setPreference("auth_email", user.getEmail());
            PersistentDataUtils.saveCurrentUser(user);
            // Makes the user visible to app-wide checks such as isLikedRecipe right away.
            KenwoodApp.getInstance().setMe(user);
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(getString(R.string.analytics_event_category_auth))
                    .setAction(getString(R.string.analytics_event_action_auth_login))
                    .build());
            amProperties.addProperty("Manago_cf_success", true);
            if (amMonitor != null) {
                amMonitor.eventCustom("u_login", amProperties);
                // Passes the email as typed and trimmed, not the one returned by the server.
                amMonitor.syncEmail(userNameEdit.getText().toString().trim());
            }
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            // Shows the server's error text, then returns the form to its ready state with focus
            // on the email field.
            Toast.makeText(this, loginResponse.getError(), Toast.LENGTH_SHORT).show();
            loginProgress.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
            userNameEdit.requestFocus();
            amProperties.addProperty("Manago_cf_success", false);
            if (amMonitor != null) {
                amMonitor.eventCustom("u_login", amProperties);
            }
        }


    }

}
