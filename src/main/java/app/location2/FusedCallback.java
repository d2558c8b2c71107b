/*
 * Callbacks dispatched by FusedCallbackStub: onResult for transaction code 1, onFlush for code 2.
 */
package app.location2;

import android.os.IInterface;

public interface FusedCallback extends IInterface {
    void onResult(StatusResult statusResult);
    void onFlush();
}
