/*
 * Full-screen image viewer: the URL arrives in the launching Intent under KEY_IMAGE_URL, is
 * reported to amMonitor when present, and is loaded through the app's shared Picasso from cache
 * only. Tapping the image or pressing back closes the screen through the transition-aware finish.
 */
package com.dratatro.ricettario.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.norrovio.lib.AmProperties;
import com.dratatro.ricettario.KenwoodApp;
import com.dratatro.ricettario.R;
import com.squareup.picasso.NetworkPolicy;

public class FullImageActivity extends TrackedActivity {
    public static final String KEY_IMAGE_URL = "image_url";
    private ImageView image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_image);
        Bundle extras = getIntent().getExtras();
        // Extras must be present; the URL is used unchanged both for the reported event and for
        // loading.
        String imageUrl = extras.getString(KEY_IMAGE_URL);

        AmProperties amProperties = new AmProperties();
        amProperties.addProperty(KEY_IMAGE_URL, imageUrl);
        if (amMonitor != null) {
            amMonitor.eventCustom("image", amProperties);
        }
        image = (ImageView) findViewById(R.id.full_image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        KenwoodApp.getInstance().getPicassoInstance()
                .load(imageUrl)
                .networkPolicy(NetworkPolicy.OFFLINE)
                .into(image);
    }

    @Override
    public void onBackPressed() {
        // Plays the reverse shared-element transition when one was used to open this screen,
        // otherwise just finishes.
        supportFinishAfterTransition();
    }
}
