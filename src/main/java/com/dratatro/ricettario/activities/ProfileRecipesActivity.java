/*
 * Shows one user's recipe list under a toolbar. onCreate reads the list type and the User from the
 * intent, titles the bar with the user's first name, and passes both to
 * ProfileRecipesFragment.newInstance, which shows the list. Up acts as Back.
 */
package com.dratatro.ricettario.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.dratatro.ricettario.R;
import com.dratatro.ricettario.fragments.ProfileRecipesFragment;
import com.dratatro.ricettario.models.User;

/**
 * Lists the recipes of the user in the "user" extra: "type" 0 the recipes they wrote, 1 their
 * favourites.
 */
public class ProfileRecipesActivity extends TrackedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A missing type extra falls back to TYPE_MINE, so callers set it only for the favourites
        // list.
        int type = getIntent().getIntExtra(ProfileRecipesFragment.KEY_TYPE, ProfileRecipesFragment.TYPE_MINE);
        User user = (User) getIntent().getSerializableExtra(ProfileRecipesFragment.KEY_USER);
        // Without a user the toolbar keeps its default title, yet the fragment is still created,
        // with null.
        if (user != null) {
            // Any type other than TYPE_PREFERRED picks recipes_owned. Either string receives the
            // first name as its single format argument.
            getSupportActionBar().setTitle(String.format(getString(type == ProfileRecipesFragment.TYPE_PREFERRED
                    ? R.string.title_preferred_of : R.string.recipes_owned), user.getFirstName()));
        }
        getSupportFragmentManager().beginTransaction()
                .add(R.id.main_frame, ProfileRecipesFragment.newInstance(user, type)).commit();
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
