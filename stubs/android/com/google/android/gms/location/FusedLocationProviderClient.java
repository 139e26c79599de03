/*
 * Stand-in for Google Play services location (the served client works only through the Play services
 * app, which no host here has): updates come from Android's LocationManager (GPS provider).
 */
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class FusedLocationProviderClient {
    /** The listener behind each callback, so any client can remove a callback's updates. */
    private static final Map<LocationCallback, LocationListener> LISTENERS = new WeakHashMap<>();
    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressLint("MissingPermission")
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        LocationListener listener = location -> callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
        long interval = request == null ? 0 : request.getFastestInterval();
        removeLocationUpdates(callback);
        LISTENERS.put(callback, listener);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, interval, 0f, listener,
                looper == null ? Looper.getMainLooper() : looper);
        return new Task<>(null, null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = LISTENERS.remove(callback);
        if (listener != null) locationManager.removeUpdates(listener);
        return new Task<>(null, null);
    }
}
