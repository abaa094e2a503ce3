package com.dratatro.ricettario.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dratatro.ricettario.KenwoodApp;

/**
 * Tells whether the device is online, and, registered by KenwoodApp for connectivity changes,
 * posts the new state as a Boolean on the connection bus.
 */
public class ConnectionManager extends BroadcastReceiver {

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        KenwoodApp.getInstance().getConnectionBus().post(isConnected(context));
    }
}
