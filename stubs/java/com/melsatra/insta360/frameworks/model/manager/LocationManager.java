/*
 * Stand-in for the maker's frameworks library, not served by any registry: the phone's position
 * for the works being shot. While registered it listens to every enabled location provider of the
 * system (except the passive one) and keeps the newest fix; nothing is asked without a location
 * permission.
 */
package com.melsatra.insta360.frameworks.model.manager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;

public class LocationManager {

    private static final String TAG = "LocationManager";
    private static final long MIN_TIME_MS = 1000;
    /** A fix this much newer wins even when it is less accurate. */
    private static final long NEWER_BY_MS = 10_000;

    private static final LocationManager sInstance = new LocationManager();

    private volatile Location mCurrentLocation;
    private boolean mRegistered;

    private final LocationListener mListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            offer(location);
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

    private LocationManager() {
    }

    public static LocationManager getInstance() {
        return sInstance;
    }

    /** Starts listening (once; later calls while registered do nothing). */
    public synchronized void registerLocation() {
        if (mRegistered) {
            return;
        }
        Context context = FrameworksApplication.getInstance();
        if (!hasPermission(context)) {
            Log.i(TAG, "no location permission, not listening");
            return;
        }
        android.location.LocationManager system = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (system == null) {
            return;
        }
        try {
            for (String provider : system.getProviders(true)) {
                if (android.location.LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    continue;
                }
                offer(system.getLastKnownLocation(provider));
                system.requestLocationUpdates(provider, MIN_TIME_MS, 0, mListener, Looper.getMainLooper());
            }
            mRegistered = true;
        } catch (SecurityException e) {
            Log.w(TAG, "location refused", e);
        }
    }

    /** Stops listening; the last fix stays available. */
    public synchronized void unregisterLocation() {
        if (!mRegistered) {
            return;
        }
        android.location.LocationManager system = (android.location.LocationManager) FrameworksApplication.getInstance()
                .getSystemService(Context.LOCATION_SERVICE);
        if (system != null) {
            system.removeUpdates(mListener);
        }
        mRegistered = false;
    }

    /** The best fix known, or null when there is none yet. */
    public Location getCurrentLocation() {
        return mCurrentLocation;
    }

    private void offer(Location location) {
        if (location == null) {
            return;
        }
        Location current = mCurrentLocation;
        if (current == null
                || location.getTime() - current.getTime() > NEWER_BY_MS
                || (location.getTime() >= current.getTime() && accuracy(location) <= accuracy(current))) {
            mCurrentLocation = location;
        }
    }

    private static float accuracy(Location location) {
        return location.hasAccuracy() ? location.getAccuracy() : Float.MAX_VALUE;
    }

    private static boolean hasPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
