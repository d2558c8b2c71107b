package com.raltatia.sdk.framework;

/**
 * Checked exception the SDK raises when the telephony service fails.
 */
class TUTelephonyManagerException extends Exception {

    /**
     * Keeps only the message; no cause is chained to it.
     */
    public TUTelephonyManagerException(String message) {
        super(message);
    }
}
