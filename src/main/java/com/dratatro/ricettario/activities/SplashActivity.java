/*
 * Entry screen that loads the saved user into the application object, then routes elsewhere
 * without setting a layout of its own. An "action" extra can send it straight to a web page or to
 * a recipe. Otherwise the "first_time" preference chooses between the intro on first launch and
 * MainActivity afterwards. Only that last path asks for missing runtime permissions before
 * finishing.
 */
package com.dratatro.ricettario.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.dratatro.ricettario.KenwoodApp;
import com.dratatro.ricettario.models.User;
import com.dratatro.ricettario.tools.PersistentDataUtils;
import com.dratatro.ricettario.tools.PersistentPreferences;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends TrackedActivity {

    public static final String EXTRA_ACTION = "action";
    public static final String ACTION_LINK = "link";
    public static final String ACTION_RECIPE = "recipe";

    public static final String EXTRA_LINK = "link";

    /**
     * Permissions checked at launch; only those not yet granted are requested.
     */
    private String[] permissions = { Manifest.permission.INTERNET,
                                        Manifest.permission.ACCESS_NETWORK_STATE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.CAMERA,
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.RECORD_AUDIO,
                                        Manifest.permission.ACCESS_COARSE_LOCATION,
                                        Manifest.permission.WAKE_LOCK,
                                        Manifest.permission.GET_ACCOUNTS,
                                        Manifest.permission.ACCESS_FINE_LOCATION};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String first_time = PersistentPreferences.getPreference("first_time");
        User me = PersistentDataUtils.getCurrentUser();
        // The current user is stored before any routing, so whichever screen opens next can read
        // it from the application object.
        KenwoodApp.getInstance().setMe(me);

        if (getIntent() != null) {

            Intent intent = getIntent();
            String action = intent.getStringExtra(EXTRA_ACTION);
            if(action!=null) {

                // For ACTION_LINK, the EXTRA_LINK value is a URL that is opened in
                // WebViewActivity.
                if (action.equals(ACTION_LINK)) {
                    Intent intentWebView = new Intent(this, WebViewActivity.class);
                    intentWebView.putExtra("url", intent.getStringExtra(EXTRA_LINK));
                    startActivity(intentWebView);
                    finish();
                    return;

                } else if(action.equals(ACTION_RECIPE)) {
                    Intent intentRecipe = new Intent(this, RecipeDetailsActivity.class);
                    // For ACTION_RECIPE, the same EXTRA_LINK key carries the recipe id as decimal
                    // text, so "42" becomes 42L. parseLong throws NumberFormatException for any
                    // non-numeric value.
                    long recipeId = Long.parseLong(intent.getStringExtra(EXTRA_LINK));
                    intentRecipe.putExtra(RecipeDetailsActivity.KEY_RECIPE_ID, recipeId);
                    startActivity(intentRecipe);
                    finish();
                    return;
                }
            }
        }

        // An empty preference marks the first launch. It is then set to "1", so later launches go
        // straight to MainActivity.
        if(first_time.isEmpty()){
            startActivity(new Intent(this, IntroActivity.class));
            PersistentPreferences.setPreference("first_time", "1");
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }
        checkPermissions();
        finish();
    }

    /**
     * Collects the permissions not yet granted and requests them all at once with request code
     * 100. Returns true when every permission is already granted, and false when a request was
     * issued.
     */
    private boolean checkPermissions() {

        List<String> permissionsToRequest = new ArrayList<>();
        for (String permission : permissions)
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                permissionsToRequest.add(permission);

        if (!permissionsToRequest.isEmpty()) {

            ActivityCompat.requestPermissions(this,
                    permissionsToRequest.toArray(new String[permissionsToRequest.size()]),
                    100);

            return false;
        }
        return true;
    }

}
