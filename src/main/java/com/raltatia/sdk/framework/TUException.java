package com.raltatia.sdk.framework;

/**
 * Checked exception the SDK raises when it is not initialised or is given bad input.
 */
class TUException extends Exception {

    /**
     * Only a message is kept; no cause is chained.
     */
    public TUException(String message) {
        super(message);
    }
}
