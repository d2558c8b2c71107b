/*
 * Reports whether the keyguard is locked and whether the screen is interactive, returning null for
 * either when its system manager was not supplied.
 */
package device.telemetry;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.os.PowerManager;

import app.device2.DeviceSdk;

public final class KeyguardStateReader implements DeviceLockState {
    public PowerManager powerManager;
    public KeyguardManager keyguardManager;
    public DeviceSdk capabilities;

    /**
     * The DeviceSdk is consulted only for the SDK branch of the screen check.
     */
    public KeyguardStateReader(PowerManager powerManager, KeyguardManager keyguardManager, DeviceSdk capabilities) {
        this.powerManager = powerManager;
        this.keyguardManager = keyguardManager;
        this.capabilities = capabilities;
    }

    @Override
    @SuppressLint("NewApi")
    public final Boolean isKeyguardLocked() {
        KeyguardManager manager = this.keyguardManager;
        if (manager == null) {
            return null;
        }
        // The value comes straight from KeyguardManager on each call, so it reflects the lock
        // state at the moment of asking.
        return Boolean.valueOf(manager.isKeyguardLocked());
    }

    @Override
    @SuppressLint("NewApi")
    public final Boolean isScreenInteractive() {
        PowerManager manager = this.powerManager;
        if (manager == null) {
            return null;
        }
        // isInteractive() is used from SDK level 20 on, isScreenOn() before that.
        return Boolean.valueOf(this.capabilities.getSdkInt() >= 20 ? manager.isInteractive() : manager.isScreenOn());
    }
}
