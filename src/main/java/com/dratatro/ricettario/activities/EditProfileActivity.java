/*
 * Hosts the profile editor under a toolbar with an up arrow. onCreate adds EditProfileFragment to
 * the layout's main frame. The activity also implements EditProfileInterface, so whoever reports a
 * successful save through onProfileEdited gets a short confirmation toast and has this screen
 * closed.
 */
package com.dratatro.ricettario.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import com.dratatro.ricettario.R;
import com.dratatro.ricettario.fragments.EditProfileFragment;
import com.dratatro.ricettario.interfaces.EditProfileInterface;

/**
 * Hosts EditProfileFragment for the logged-in user; closes once the profile is saved.
 */
public class EditProfileActivity extends TrackedActivity implements EditProfileInterface {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the recipe details layout because it already provides the toolbar and the
        // main_frame container that the fragment is added to.
        setContentView(R.layout.activity_recipe_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.menu_edit_profile));

        getSupportFragmentManager().beginTransaction().add(R.id.main_frame, new EditProfileFragment()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves exactly like the Back key, returning to the screen that started this one.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onProfileEdited() {
        // The toast is shown before finish(), and it stays visible after the screen closes.
        Toast.makeText(this, getString(R.string.profile_saved), Toast.LENGTH_SHORT).show();
        finish();
    }
}
