/*
 * Posts one JSON request on a background thread and, when the post succeeds, marks the e-mail or
 * the phone as stored according to the URL path. doInBackground records the path and returns
 * postJson's result. onPostExecute then sets the matching flag on the main thread.
 */
package com.norrovio.lib.helper;

import android.os.AsyncTask;
import android.util.Log;

import com.norrovio.model.Constants;
import com.norrovio.net.AmNetUtils;
import com.norrovio.net.JsonRequest;

import java.io.IOException;

/**
 * Posts an e-mail or phone sync; a 200 reply marks that value as stored on the server.
 */
public class SendJsonAsyncTask extends AsyncTask<JsonRequest, Void, Boolean> {

    private PreferencesGateway preferencesGateway;
    private String path;

    public SendJsonAsyncTask(PreferencesGateway preferencesGateway) {
        this.preferencesGateway = preferencesGateway;
    }

    @Override
    protected Boolean doInBackground(JsonRequest... params) {
        // Kept in a field because onPostExecute needs it to tell the e-mail from the phone.
        path = params[0].getUrl().getPath();
        try {
            return AmNetUtils.postJson(params[0]);
        } catch (IOException e) {
            Log.d(Constants.LOG_TAG, "Couldn't send " + path, e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean sent) {
        if (sent) {
            // Matched on the end of the path, such as a URL ending in EMAIL_SYNC_URL; any other
            // path sets no flag.
            if (path.endsWith(Constants.EMAIL_SYNC_URL)) {
                preferencesGateway.storeIsEmailStoredOnServer(true);
            } else if (path.endsWith(Constants.MSISDN_SYNC_URL)) {
                preferencesGateway.storeIsPhoneStoredOnServer(true);
            }
        }
    }
}
