/*
 * Background task that sends the user properties not yet sent in one request and removes them from
 * the store on success. doInBackground reads them from UserPropertiesContact and posts them with
 * applicationId, amUuid and vendorId. It deletes that list when postJson returns true. On false or
 * an exception, the rows stay for a later run.
 */
package com.norrovio.lib.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.norrovio.db.user.properties.UserPropertiesContact;
import com.norrovio.lib.AmAppConfig;
import com.norrovio.model.Constants;
import com.norrovio.model.JsonConventer;
import com.norrovio.model.UserProperties;
import com.norrovio.net.AmNetUtils;
import com.norrovio.net.JsonRequest;

import java.util.List;

/**
 * Sends the user properties not yet sent in one list, and deletes them once the server took them.
 */
public class SendUserPropertiesAsyncTask extends AsyncTask<Void, Void, Void> {

    private Context context;

    public SendUserPropertiesAsyncTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        UserPropertiesContact contact = new UserPropertiesContact(context);
        List<UserProperties> properties = contact.getAllPropertiesNotSend();
        // A null list means there is nothing to send, and no request is made.
        if (properties == null) {
            return null;
        }
        AmAppConfig config = new AmAppConfig(context);
        try {
            if (AmNetUtils.postJson(new JsonRequest(config.getEndpoint() + Constants.USER_PROPERTY_LIST_URL, JsonConventer
                    .getUserPropertiesJsonObject(config.getApplicationId(), new PreferencesGateway(context).getAmUuid(),
                            config.getVendorId(), properties).toString()))) {
                contact.batchDelete(properties);
            }
        } catch (Exception e) {
            // Only logged; nothing is deleted, so the next run sends the properties again.
            Log.d(Constants.LOG_TAG, "Couldn't send user properties", e);
        }
        return null;
    }
}
