/*
 * Parses the push payload with Gson into content objects and picks which button row to show. It
 * then hands each part to InAppContentBuilder, which fills the main layout in a fixed order: close
 * button, title, picture, description, buttons.
 */
package com.norrovio.lib.push;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norrovio.lib.R;
import com.norrovio.lib.push.inapp.builder.InAppContentBuilder;
import com.norrovio.lib.push.inapp.components.InAppButton;
import com.norrovio.lib.push.inapp.content.ButtonsOption;
import com.norrovio.lib.push.inapp.content.CloseButton;
import com.norrovio.lib.push.inapp.content.TextContent;
import com.norrovio.model.Constants;

/**
 * The advanced in-app screen. The push's "payload" extra is a JSON object: closeButton
 * {id, color, shape}, title and description {text, fontColor, fontSize, align}, picture (URL),
 * buttonType (InAppButton) and buttons {firstButton, secondButton} of
 * {content, color, id, shape, action, actionContent}.
 */
public class AdvancedPushActionInApp extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.norrovio_inapp);
        Bundle extras = getIntent().getExtras();
        Gson gson = new Gson();
        // The payload is parsed once, and each part is then mapped from its own member. Gson
        // returns null for a member that is absent.
        JsonObject payload = new JsonParser().parse(extras.getString(Constants.PUSH_PAYLOAD)).getAsJsonObject();
        // Maps by enum constant name, e.g. "ONE_BUTTON". A missing or unknown name gives null.
        InAppButton inAppButton = gson.fromJson(payload.get("buttonType"), InAppButton.class);
        // One button hides only the second button. No type, or NO_BUTTON, hides the whole bottom
        // row and is set to NO_BUTTON so that withButtons never gets null. Both double types keep
        // both views.
        if (inAppButton == InAppButton.ONE_BUTTON) {
            findViewById(R.id.secondButton).setVisibility(View.GONE);
        } else if (inAppButton == null || inAppButton == InAppButton.NO_BUTTON) {
            findViewById(R.id.bottomLayout).setVisibility(View.GONE);
            inAppButton = InAppButton.NO_BUTTON;
        }
        new InAppContentBuilder(this, (LinearLayout) findViewById(R.id.inAppMainLayout))
                .withCloseButton(gson.fromJson(payload.get("closeButton"), CloseButton.class), extras, getApplicationContext())
                .withTittle(gson.fromJson(payload.get("title"), TextContent.class))
                .withPicture(payload.has("picture") ? payload.get("picture").getAsString() : null)
                .withDescription(gson.fromJson(payload.get("description"), TextContent.class))
                .withButtons(gson.fromJson(payload.get("buttons"), ButtonsOption.class), inAppButton, extras, getApplicationContext());
    }
}
