/*
 * Shows a user's profile under a toolbar with an up arrow. onCreate reads the optional User from
 * the KEY_USER extra and passes it to ProfileFragment.newInstance, which decides what a null user
 * shows. Up acts as Back.
 */
package com.dratatro.ricettario.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.dratatro.ricettario.R;
import com.dratatro.ricettario.fragments.ProfileFragment;
import com.dratatro.ricettario.models.User;

/**
 * Shows the profile of the user in the "user" extra; without it, the logged-in user's own.
 */
public class ProfileActivity extends TrackedActivity {

    /**
     * Callers put the User under this extra name. It is read with getSerializableExtra, so the
     * value must be Serializable.
     */
    public static final String KEY_USER = "user";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.title_profile));

        // A missing extra gives null, which is passed on unchanged. An extra of any other type
        // throws ClassCastException here.
        User user = (User) getIntent().getSerializableExtra(KEY_USER);
        getSupportFragmentManager().beginTransaction().add(R.id.main_frame, ProfileFragment.newInstance(user)).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
