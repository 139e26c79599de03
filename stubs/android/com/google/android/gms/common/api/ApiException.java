/*
 * Stand-in for Google Play services common.api (the served client works only through the Play services
 * app, which no host here has): a failed call with its status code.
 */
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
