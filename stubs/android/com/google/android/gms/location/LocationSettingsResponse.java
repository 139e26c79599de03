/*
 * Stand-in for Google Play services location (the served client works only through the Play services
 * app, which no host here has): a passed settings check, with the GPS provider's state.
 */
package com.google.android.gms.location;

public class LocationSettingsResponse {
    private final String locationSettingsStates;

    LocationSettingsResponse(String locationSettingsStates) {
        this.locationSettingsStates = locationSettingsStates;
    }

    public String getLocationSettingsStates() {
        return locationSettingsStates;
    }
}
