/*
 * Turns a deep link reply into a launch of the host app. handleSuccess parses the body as a JSON
 * object and copies its fields into the app's launch intent, while handleError only logs the
 * status.
 */
package com.norrovio.lib;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norrovio.model.Constants;
import com.norrovio.net.RequestCallback;
import com.norrovio.net.Response;

import java.util.Map;

/**
 * Opens the app on the deep link's reply: each field of the reply's JSON object becomes an extra
 * of the app's launch intent (e.g. {"action": "recipe", "link": "42"}).
 */
public class DeepLinkCallback implements RequestCallback {
    private Context context;

    public DeepLinkCallback(Context context) {
        this.context = context;
    }

    @Override
    public void handleSuccess(Response response) {
        try {
            // A body that is not a JSON object throws here and ends in the catch, so nothing
            // opens.
            JsonObject reply = new JsonParser().parse(new String(response.body, Constants.CHARSET)).getAsJsonObject();
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // Needed because the context need not be an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            for (Map.Entry<String, JsonElement> entry : reply.entrySet()) {
                // Each value is sent as text, so a number 42 becomes "42"; a nested object throws,
                // and nothing opens.
                intent.putExtra(entry.getKey(), entry.getValue().getAsString());
            }
            context.startActivity(intent);
        } catch (Exception e) {
            Log.d(Constants.LOG_TAG, "Could not open deep link", e);
        }
    }

    @Override
    public void handleError(Response response) {
        Log.d(Constants.LOG_TAG, "Deep link failed with status " + (response != null ? response.status : "none"));
    }
}
