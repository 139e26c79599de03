/*
 * Stand-in for Google Play services location (the served client works only through the Play services
 * app, which no host here has): receives location updates.
 */
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult locationResult) {
    }
}
