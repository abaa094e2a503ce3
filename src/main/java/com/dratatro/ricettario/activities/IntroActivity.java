/*
 * Shows the introduction layout and waits for its start button, which opens MainActivity.
 */
package com.dratatro.ricettario.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dratatro.ricettario.R;

/**
 * First-run introduction, started by SplashActivity. Its button leads on into the app.
 */
public class IntroActivity extends TrackedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        findViewById(R.id.intro_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(IntroActivity.this, MainActivity.class));
                // Finishing takes the intro off the back stack, so pressing Back on the main
                // screen leaves the app instead of returning here.
                finish();
            }
        });
    }
}
