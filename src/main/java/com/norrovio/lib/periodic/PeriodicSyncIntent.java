package com.norrovio.lib.periodic;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.norrovio.lib.AmAppConfig;
import com.norrovio.lib.EndpointConnection;
import com.norrovio.lib.helper.AmExecutor;
import com.norrovio.lib.helper.BatchSync;
import com.norrovio.lib.helper.PreferencesGateway;

import java.util.concurrent.locks.ReentrantLock;

public class PeriodicSyncIntent extends WakefulBroadcastReceiver {

    private static final ReentrantLock lock = new ReentrantLock();


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("NorroVio", "PeriodicSyncIntent");
        // This uses tryLock rather than lock: a call arriving while another holds the lock returns
        // without doing anything. The lock is static, so it is shared by every receiver instance
        // in the process.
        if (lock.tryLock()) {
            try {
                Log.d("NorroVio", "PeriodicSyncIntent executed");
                AmAppConfig config = new AmAppConfig(context);
                String senderId = config.getSenderId();
                String applicationId = config.getApplicationId();
                String vendorId = config.getVendorId();

                PreferencesGateway preferencesGateway = new PreferencesGateway(context);

                // Until a uuid exists, only registration runs; the mapping update and batch sync
                // start on a later broadcast.
                if (preferencesGateway.getAmUuid() == null) {
                    registerUuid(context, applicationId, vendorId);
                } else {
                    doScheduledActions(context, senderId, preferencesGateway);
                }

            } finally {
                // BatchSync runs on an executor, so the lock does not cover its work.
                lock.unlock();
            }
        }
    }

    private void doScheduledActions(Context context, String senderId, PreferencesGateway preferencesGateway) {

        BackendGatewayImpl backend = new BackendGatewayImpl(context);
        PeriodicUuidMappingUpdate periodicUuidMappingUpdate = new PeriodicUuidMappingUpdate(backend);
        periodicUuidMappingUpdate.execute(context);

        BatchSync batchSync = new BatchSync(context);
        batchSync.executeOnExecutor(AmExecutor.Wrapper.executor);

        for (TaskWrapper taskWrapper : PeriodicTaskList.getPeriodicTaskList()) {
            taskWrapper.execute(context);
        }
    }

    private void registerUuid(Context context, String applicationId, String vendorId) {
        Log.d("NorroVio", "PeriodicSyncIntent register uuid");
        EndpointConnection.createAndInit(context, applicationId, vendorId);
    }
}
