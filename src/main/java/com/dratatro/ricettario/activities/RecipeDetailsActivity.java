/*
 * Hosts a recipe details fragment and turns its callbacks into navigation or tracking. onCreate
 * builds the fragment from either a whole serialized Recipe or only its id. The fragment then
 * calls back through RecipeDetailsInterface to open the full-screen step image or the signup
 * screen, or to log favourite, shopping-list, read, share, steps and info taps. Tracking goes
 * through the amMonitor inherited from TrackedActivity, which stays null when the library fails to
 * start, so every event call is guarded.
 */
package com.dratatro.ricettario.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;

import com.norrovio.lib.AmProperties;
import com.dratatro.ricettario.R;
import com.dratatro.ricettario.fragments.RecipeDetailsFragment;
import com.dratatro.ricettario.interfaces.RecipeDetailsInterface;
import com.dratatro.ricettario.models.Recipe;

public class RecipeDetailsActivity extends TrackedActivity implements RecipeDetailsInterface {

    /**
     * Intent extra keys: callers pass either a Serializable Recipe under KEY_RECIPE or a long id
     * under KEY_RECIPE_ID.
     */
    public static final String KEY_RECIPE = "recipe";
    public static final String KEY_RECIPE_ID = "recipe_id";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe_details);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Recipe recipe = (Recipe) getIntent().getSerializableExtra(KEY_RECIPE);
        Long recipeId = getIntent().getLongExtra(KEY_RECIPE_ID, -1);
        // A full Recipe takes precedence, and the id is used only when it is absent. The id
        // defaults to -1 when that extra is missing as well.
        RecipeDetailsFragment fragment = recipe != null ? RecipeDetailsFragment.newInstance(recipe) : RecipeDetailsFragment.newInstace(recipeId);
        // On recreation the fragment manager restores the fragment added earlier, so adding again
        // would stack a second copy in main_frame. The freshly built instance is simply dropped in
        // that case.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().add(R.id.main_frame, fragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes to MainActivity with CLEAR_TOP, so an existing instance is reused and the
            // activities above it are removed. finish then closes this screen too.
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showRecipeStepImage(String url, ImageView imageView) {
        Intent intent = new Intent(this, FullImageActivity.class);
        intent.putExtra("image_url", url);

        // The shared-element transition pairs the tapped image view with a view named "stepImage"
        // in FullImageActivity. The name must match there for the image to animate between the two
        // screens.
        Bundle options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, imageView, "stepImage").toBundle();
        startActivity(intent, options);

    }

    @Override
    public void showSignup() {
        Intent intent = new Intent(this, SignupActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach the activity first and are passed on to whatever fragment currently sits
        // in main_frame.
        getSupportFragmentManager().findFragmentById(R.id.main_frame).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onFavorite(Recipe recipe, Boolean status) {
        AmProperties properties = new AmProperties();
        properties.addProperty("active", status.booleanValue());
        properties.addProperty("recipe", recipe.getTitle());
        if (amMonitor != null) amMonitor.clicked("dratatroRecipeDetailFavorites", properties);
    }

    @Override
    public void onShoppingList(Recipe recipe, Boolean status) {
        AmProperties properties = new AmProperties();
        properties.addProperty("active", status.booleanValue());
        properties.addProperty("recipe", recipe.getTitle());
        if (amMonitor != null) amMonitor.clicked("dratatroRecipeDetailShoppingList", properties);
    }

    @Override
    public void onRead(Recipe recipe) {
        AmProperties properties = new AmProperties();
        properties.addProperty("recipe", recipe.getTitle());
        if (amMonitor != null) amMonitor.clicked("dratatroRecipeDetailReadRecipe", properties);
    }

    @Override
    public void onShare(Recipe recipe) {
        AmProperties properties = new AmProperties();
        properties.addProperty("recipe", recipe.getTitle());
        if (amMonitor != null) amMonitor.clicked("dratatroRecipeDetailShare", properties);
    }

    @Override
    public void onSteps(Recipe recipe) {
        AmProperties properties = new AmProperties();
        properties.addProperty("recipe", recipe.getTitle());
        if (amMonitor != null) amMonitor.clicked("dratatroRecipeDetailSteps", properties);
    }

    @Override
    public void onInfo(Recipe recipe) {
        AmProperties properties = new AmProperties();
        properties.addProperty("recipe", recipe.getTitle());
        if (amMonitor != null) amMonitor.clicked("dratatroRecipeDetailInfo", properties);    }
}
