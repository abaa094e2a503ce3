package com.norrovio.lib.periodic;

import android.Manifest;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.norrovio.exception.NotFoundRequiredPropertiesException;
import com.norrovio.lib.AmAppConfig;
import com.norrovio.lib.AmMonitor;
import com.norrovio.lib.location.LocationAccuracy;
import com.norrovio.model.Constants;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.util.List;

/**
 * Asks for one location fix and sends its latitude and longitude through AmMonitor.
 */
public class PeriodicGpsSyncIntent extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        AmAppConfig amAppConfig = new AmAppConfig(context);
        // With the foreground-only setting, no fix is requested unless a process named after this
        // package has foreground importance.
        if (amAppConfig.isGpsForegroundOnly() && !isAppOnForeground(context)) {
            Log.d("NorroVio", "Can't update location, App not foreground");
            return;
        }

        Log.d("NorroVio", "PeriodicGpsSyncIntent");
        final LocationRequest locationRequest = new LocationRequest();
        locationRequest.setPriority(amAppConfig.getLocationAccuracy().getPriority());
        // A single update ends the request, so the callback never needs removing.
        locationRequest.setNumUpdates(1);
        locationRequest.setInterval(amAppConfig.getGpsIntervalMillis());
        locationRequest.setMaxWaitTime(Constants.MAX_GPS_WAIT_TIME);
        if (LocationAccuracy.PASSIVE.equals(amAppConfig.getLocationAccuracy())) {
            // In passive mode the request expires after one interval if no other app produced a
            // location.
            locationRequest.setExpirationDuration(amAppConfig.getGpsIntervalMillis());
        }

        FusedLocationProviderClient fusedLocationProviderClient;
        LocationCallback locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                resolveLocation(locationResult, context);
            }
        };
        // Both fine and coarse permission are required; without either, no request is made and
        // nothing is logged.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);
            // A null Looper delivers the callback on the calling thread's looper; onReceive runs
            // on the main thread.
            fusedLocationProviderClient.requestLocationUpdates(locationRequest, locationCallback, null);
        }
    }

    private void resolveLocation(LocationResult locationResult, Context context) {
        Location location = locationResult.getLastLocation();
        if (location != null) {
            try {
                sendLocation(location, context);
            } catch (Exception e) {
                Log.e("NorroVio", "Send location error", e);
            }
        }
    }

    private void sendLocation(Location location, Context context) throws NotFoundRequiredPropertiesException {
        AmMonitor.initLibrary(context)
                .sendLocation(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude()));
        Log.d("NorroVio", "Sent location: " + location.toString());
    }

    private boolean isAppOnForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> tasks = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses can return null; that counts as not in the foreground.
        if (tasks == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo app : tasks) {
            if (app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && app.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

}
