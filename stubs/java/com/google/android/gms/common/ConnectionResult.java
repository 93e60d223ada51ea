/*
 * Stand-in for the Google Play services client library, which does its work inside the Play
 * services app of a device; that app is not here. Why a connection failed.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    private final String errorMessage;

    public ConnectionResult(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
