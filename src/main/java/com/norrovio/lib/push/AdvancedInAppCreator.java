/*
 * Opens the advanced in-app activity with every extra of the push, so that screen reads its JSON
 * payload from the same bundle.
 */
package com.norrovio.lib.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Map;

/**
 * An advanced in-app: AdvancedPushActionInApp builds its screen from the push's payload.
 */
public class AdvancedInAppCreator implements PushActionHandler {

    @Override
    public boolean validate(Map<String, String> extras) {
        return true;
    }

    @Override
    public void execute(Context context, Bundle extras) {
        Intent intent = new Intent(context, AdvancedPushActionInApp.class);
        intent.putExtras(extras);
        // Needed because the context here need not be an activity, such as the application context
        // that PushActionIntent passes.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
