/*
 * Looks up the device's position at most once per instance. It checks the GPS provider and then
 * the network provider, and keeps only those that are enabled. If none is enabled, it answers null
 * at once. Otherwise it answers with the first last-known fix it finds, or else listens to every
 * enabled provider and arms a time-out. Every path ends in answer(), which the answered flag lets
 * run only once.
 */
package com.pellarel.genifejden.core.navigation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * Finds the device's location once: the last known fix of an enabled provider, else the next update
 * from one. The result gets null when no provider is enabled or no fix comes before the time-out.
 */
public class LocationServiceManager {
    /**
     * Twenty seconds, counted from when the updates are requested; after that the caller gets
     * null.
     */
    private static final long TIMEOUT_MS = 20000;

    public static abstract class LocationResult {
        public abstract void gotLocation(Location location);
    }

    private LocationManager locationManager;
    private LocationResult result;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by the first answer; a late fix or time-out that follows is dropped.
     */
    private boolean answered = false;

    private LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            answer(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private Runnable timeout = new Runnable() {
        @Override
        public void run() {
            answer(null);
        }
    };

    public void getLocation(Context context, LocationResult locationResult) {
        result = locationResult;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        ArrayList<String> providers = new ArrayList<String>();
        // GPS is checked first, so its last-known fix wins over the network's when both have one.
        for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
            if (locationManager.isProviderEnabled(provider)) {
                providers.add(provider);
            }
        }
        if (providers.isEmpty()) {
            // locationManager is already assigned here, so answer() can call removeUpdates on it.
            answer(null);
            return;
        }
        for (String provider : providers) {
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null) {
                answer(last);
                return;
            }
        }
        for (String provider : providers) {
            // A zero minimum time and distance take the first fix that comes. Callbacks run on the
            // main looper, the same thread as the handler that runs the time-out.
            locationManager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
        }
        handler.postDelayed(timeout, TIMEOUT_MS);
    }

    private void answer(Location location) {
        if (answered) {
            return;
        }
        // The flag is set before the callback, so a call back into answer() from gotLocation
        // returns at once.
        answered = true;
        handler.removeCallbacks(timeout);
        locationManager.removeUpdates(listener);
        result.gotLocation(location);
    }
}
