package com.norrovio.lib.gcm;

import android.os.AsyncTask;
import android.util.Log;

import com.norrovio.lib.helper.PreferencesGateway;
import com.norrovio.net.AmNetUtils;
import com.norrovio.net.Request;
import com.norrovio.net.Response;

import java.io.IOException;

public class SendRegIdAsyncTask extends AsyncTask<Request, Void, Response> {

    private PreferencesGateway preferencesGateway;

    public SendRegIdAsyncTask(PreferencesGateway preferencesGateway) {
        this.preferencesGateway = preferencesGateway;
    }

    @Override
    protected Response doInBackground(Request... params) {
        try {
            // Only params[0] is sent; calling with no request throws.
            return AmNetUtils.post(params[0]);
        } catch (IOException e) {
            Log.e("NorroVio", "Couldn't send reg id. It will try again later");
        }
        // An IO failure returns null, which onPostExecute treats like a non-200 reply: the
        // stored-on-server flag stays as it was.
        return null;
    }

    @Override
    protected void onPostExecute(Response response) {
        super.onPostExecute(response);
        if (response != null) {
            if (response.status == 200) {
                preferencesGateway.storeIsRegIdStoredOnServer(true);
            }
        }
    }
}
