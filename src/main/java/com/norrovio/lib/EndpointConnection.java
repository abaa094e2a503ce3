package com.norrovio.lib;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.gson.JsonObject;
import com.norrovio.lib.helper.AmExecutor;
import com.norrovio.lib.helper.PreferencesGateway;
import com.norrovio.model.Constants;
import com.norrovio.model.JsonConventer;
import com.norrovio.model.UuidMappingProfile;
import com.norrovio.net.AmNetUtils;
import com.norrovio.net.JsonRequest;

/**
 * Registers the device at the tracking backend, which answers with the device's amUuid.
 */
public class EndpointConnection {

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * Posts {applicationId, vendorId, device profile} to registerUuid on the SDK's worker thread and
     * stores the "amUuid" of the reply.
     */
    public static void createAndInit(final Context context, final String applicationId, final String vendorId) {
        AmExecutor.Wrapper.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String json = JsonConventer.getRegisterUuidJsonObject(applicationId, vendorId,
                            new UuidMappingProfile(context).toParams()).toString();
                    JsonObject reply = (JsonObject) AmNetUtils.postJsonForObject(
                            new JsonRequest(new AmAppConfig(context).getEndpoint() + Constants.ENDPOINT_UUID, json), JsonObject.class);
                    new PreferencesGateway(context).setAmUuid(reply.get("amUuid").getAsString());
                } catch (Exception e) {
                    Log.d(Constants.LOG_TAG, "Could not register uuid", e);
                }
            }
        });
    }
}
