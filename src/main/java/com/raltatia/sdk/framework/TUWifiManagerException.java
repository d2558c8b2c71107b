package com.raltatia.sdk.framework;

/**
 * Checked exception the SDK raises when the Wi-Fi service fails.
 */
class TUWifiManagerException extends Exception {

    public TUWifiManagerException(String message) {
        super(message);
    }
}
