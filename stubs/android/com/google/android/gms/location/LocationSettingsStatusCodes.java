/*
 * Stand-in for Google Play services location (the served client works only through the Play services
 * app, which no host here has): status codes of a failed settings check.
 */
package com.google.android.gms.location;

public final class LocationSettingsStatusCodes {
    public static final int RESOLUTION_REQUIRED = 6;
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private LocationSettingsStatusCodes() {
    }
}
