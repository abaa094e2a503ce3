package com.norrovio.lib.periodic;

import android.content.Context;
import android.util.Log;

import com.norrovio.lib.AmAppConfig;
import com.norrovio.lib.helper.AmExecutor;
import com.norrovio.lib.helper.PreferencesGateway;
import com.norrovio.lib.helper.SendJsonAsyncTask;
import com.norrovio.lib.helper.SendUserPropertiesAsyncTask;
import com.norrovio.lib.helper.StringTools;
import com.norrovio.lib.helper.SyncTools;
import com.norrovio.model.JsonConventer;
import com.norrovio.net.JsonRequest;

/**
 * Start-up sync: user properties, then email and phone while the server does not yet hold them.
 */
class AfterStartTask extends AbstractPeriodicTask {

    public AfterStartTask(Context context, AmAppConfig config) {
        super(context, config);
    }

    @Override
    public void processTask() {
        Log.d("NorroVio", "AfterStartTask");
        // Offline, the whole task is skipped.
        if (!SyncTools.isOnline(context)) {
            return;
        }
        PreferencesGateway gateway = new PreferencesGateway(context);
        String amUuid = gateway.getAmUuid();
        // Both syncs need the amUuid; until one is stored, the task does nothing.
        if (StringTools.hasLength(amUuid)) {
            sendSynchProperties();
            sendEmailAndPhone(gateway);
        }
    }

    private void sendEmailAndPhone(PreferencesGateway gateway) {
        String amUuid = gateway.getAmUuid();
        if (StringTools.hasLength(amUuid)) {
            // Email and phone are sent independently, each only while its own stored-on-server
            // flag is false.
            if (!gateway.isEmailStoredOnServer() || !gateway.isPhoneStoredOnServer()) {
                SendJsonAsyncTask sendJsonAsyncTask = new SendJsonAsyncTask(gateway);
                if (!gateway.isEmailStoredOnServer()) {
                    try {
                        // Failures while building or submitting the request are logged and
                        // swallowed, so the phone sync below still runs.
                        sendJsonAsyncTask.executeOnExecutor(AmExecutor.Wrapper.executor,
                            new JsonRequest(config.getEndpoint() + "/tracking/emailAddressSync.json",
                                JsonConventer
                                    .getEmailSyncJsonObject(config.getApplicationId(), amUuid,
                                        gateway.getEmail(), config.getVendorId()).toString()));
                    } catch (Exception e) {
                        Log.e("NorroVio", "Couldn't send email", e);
                    }
                }
                if (!gateway.isPhoneStoredOnServer()) {
                    try {
                        // An AsyncTask can run only once, so the phone needs its own task
                        new SendJsonAsyncTask(gateway).executeOnExecutor(AmExecutor.Wrapper.executor,
                            new JsonRequest(config.getEndpoint() + "/tracking/msisdnSync.json",
                                JsonConventer
                                    .getPhoneSyncJsonObject(config.getApplicationId(), amUuid,
                                        gateway.getPhone(), config.getVendorId()).toString()));
                    } catch (Exception e) {
                        Log.e("NorroVio", "Couldn't send phone", e);
                    }
                }
            }
        }
    }

    private void sendSynchProperties() {
        // This runs asynchronously; processTask returns before the properties are sent.
        SendUserPropertiesAsyncTask sendUserPropertiesAsyncTask = new SendUserPropertiesAsyncTask(context);
        sendUserPropertiesAsyncTask.executeOnExecutor(AmExecutor.Wrapper.executor);
    }

}
