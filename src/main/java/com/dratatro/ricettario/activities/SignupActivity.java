/*
 * Runs a multi-step registration by swapping fragments in signup_main and reports each step to the
 * tracker. It starts with RegisterAnagraphicFragment, and onUserCreated moves on to
 * RegisterProductsFragment. The showAccessoriesPicker and showBirtdatePicker callbacks replace the
 * current fragment with the later screens, until onRegisterEnded opens MainActivity. The
 * newsletter choice is kept in isNewsletter between onNewsletter and onUserCreated, so it must
 * arrive before the user is created to appear in the registration event.
 */
package com.dratatro.ricettario.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.norrovio.lib.AmProperties;
import com.dratatro.ricettario.R;
import com.dratatro.ricettario.fragments.RegisterAccessoriesFragment;
import com.dratatro.ricettario.fragments.RegisterAnagraphicFragment;
import com.dratatro.ricettario.fragments.RegisterMoreDataFragment;
import com.dratatro.ricettario.fragments.RegisterProductsFragment;
import com.dratatro.ricettario.interfaces.SignupInterface;
import com.dratatro.ricettario.models.User;

import java.util.Date;

public class SignupActivity extends TrackedActivity implements SignupInterface{

    /**
     * Last newsletter choice from the form; stays false if onNewsletter is never called.
     */
    Boolean isNewsletter = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.signup));

        // Adding only on a fresh start avoids a duplicate first step after recreation, when the
        // manager restores the current fragment.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.signup_main, new RegisterAnagraphicFragment()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // None of the replace transactions go on the back stack, so back here leaves the
            // signup screen rather than returning to an earlier step.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the visible step fragment receives results from activities it started.
        getSupportFragmentManager().findFragmentById(R.id.signup_main).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onUserCreated(User user) {
        AmProperties properties = new AmProperties();
        properties.addProperty("Manago_cf_success", true);
        // Timestamp in milliseconds since the epoch at the moment of registration.
        properties.addProperty("Manago_cf_data", new Date().getTime());
        properties.addProperty("Manago_cf_action", "registered");
        properties.addProperty("Manago_cf_newsletter", isNewsletter.booleanValue());
        if(amMonitor!=null) {
            amMonitor.eventCustom("u_registration", properties);
            // The email is synced only together with the event, inside the same null check.
            amMonitor.syncEmail(user.getEmail());
        }
        // Advances to the products step; replace removes the current step fragment from
        // signup_main.
        getSupportFragmentManager().beginTransaction().replace(R.id.signup_main, new RegisterProductsFragment()).commit();
    }

    @Override
    public void onFBButtonTapped() {
        AmProperties amProperties = new AmProperties();
        if (amMonitor != null) amMonitor.clicked("dratatroRegisterFacebookButton", amProperties);
    }

    @Override
    public void onPrivacy(Boolean value) {
        AmProperties properties = new AmProperties();
        properties.addProperty("active", value.booleanValue());
        if(amMonitor!=null)
            amMonitor.clicked("dratatroRegisterPrivacyPolicyTrigger", properties);
    }

    @Override
    public void onPrivacyButtonTapped() {
        AmProperties amProperties = new AmProperties();
        if (amMonitor != null) amMonitor.clicked("dratatroRegisterPrivacyLink", amProperties);
    }

    @Override
    public void onNewsletter(Boolean value) {
        isNewsletter = value;
    }

    @Override
    public void onRegisterButtonTapped() {
        AmProperties amProperties = new AmProperties();
        if (amMonitor != null) amMonitor.clicked("dratatroRegisterButton", amProperties);
    }

    @Override
    public void onRegisterStep(int step) {
        // The event name is built from the step number; for example, step 2 gives
        // "dratatroRegisterStep2". It is sent as a custom event, unlike the Next and Skip
        // variants, which are sent as clicks.
        String eventName = new String("dratatroRegisterStep"+step);
        if (amMonitor != null) amMonitor.eventCustom(eventName, new AmProperties());
    }

    @Override
    public void onRegisterStepNext(int step) {
        AmProperties amProperties = new AmProperties();
        // Step 2 gives "dratatroRegisterStep2Next"; onRegisterStepSkip builds the matching name
        // ending in "Skip".
        String eventName = new String("dratatroRegisterStep"+step+"Next");
        if (amMonitor != null) amMonitor.clicked(eventName, amProperties);
    }

    @Override
    public void onRegisterStepSkip(int step) {
        AmProperties amProperties = new AmProperties();
        String eventName = new String("dratatroRegisterStep"+step+"Skip");
        if (amMonitor != null) amMonitor.clicked(eventName, amProperties);
    }

    @Override
    public void showAccessoriesPicker() {
        getSupportFragmentManager().beginTransaction().replace(R.id.signup_main, new RegisterAccessoriesFragment()).commit();
    }

    @Override
    public void showBirtdatePicker() {
        getSupportFragmentManager().beginTransaction().replace(R.id.signup_main, new RegisterMoreDataFragment()).commit();
    }

    @Override
    public void onRegisterEnded() {
        // finish removes signup from the stack, so pressing back in MainActivity does not return
        // here.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
