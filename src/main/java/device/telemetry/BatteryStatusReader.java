/*
 * Implements the battery readings from two platform sources: the sticky battery-changed broadcast,
 * read through a registerReceiver call with no receiver, and numeric properties queried from
 * BatteryManager. Getters that read the broadcast fetch it again on each call, so two readings
 * taken one after the other can come from different broadcasts. A reading is null when its source
 * is unavailable, and an int extra absent from the broadcast comes back as -1 rather than null.
 */
package device.telemetry;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import app.device2.DeviceSdk;

public final class BatteryStatusReader implements BatteryInfo {
    public Context context;
    public BatteryManager batteryManager;
    public DeviceSdk capabilities;

    public BatteryStatusReader(Application application, BatteryManager batteryManager, DeviceSdk capabilities) {
        this.context = application;
        this.batteryManager = batteryManager;
        this.capabilities = capabilities;
    }

    @Override
    public final Long getChargeCounter() {
        // The charge counter, current, capacity and energy getters all go through
        // queryLongProperty and differ only in the id they pass.
        return queryLongProperty(1);
    }

    @Override
    public final Long getCurrentNow() {
        return queryLongProperty(2);
    }

    @Override
    public final Boolean isPresent() {
        Intent batteryIntent = getBatteryIntent();
        if (batteryIntent != null) {
            // A missing "present" extra is reported as true, not null; null appears only when no
            // broadcast is returned.
            return Boolean.valueOf(batteryIntent.getBooleanExtra("present", true));
        }
        return null;
    }

    @Override
    public final Integer getScale() {
        Intent batteryIntent = getBatteryIntent();
        if (batteryIntent != null) {
            // For example, a broadcast without "scale" yields -1, while no broadcast at all yields
            // null.
            return Integer.valueOf(batteryIntent.getIntExtra("scale", -1));
        }
        return null;
    }

    @Override
    public final Long getCapacity() {
        return queryLongProperty(4);
    }

    @Override
    public final Integer getTemperature() {
        Intent batteryIntent = getBatteryIntent();
        if (batteryIntent != null) {
            return Integer.valueOf(batteryIntent.getIntExtra("temperature", -1));
        }
        return null;
    }

    @Override
    public final Integer getVoltage() {
        Intent batteryIntent = getBatteryIntent();
        if (batteryIntent != null) {
            return Integer.valueOf(batteryIntent.getIntExtra("voltage", -1));
        }
        return null;
    }

    @Override
    public final Integer getHealth() {
        Intent batteryIntent = getBatteryIntent();
        if (batteryIntent != null) {
            return Integer.valueOf(batteryIntent.getIntExtra("health", -1));
        }
        return null;
    }

    @Override
    public final Integer getPlugged() {
        Intent batteryIntent = getBatteryIntent();
        if (batteryIntent != null) {
            return Integer.valueOf(batteryIntent.getIntExtra("plugged", -1));
        }
        return null;
    }

    @Override
    public final String getTechnology() {
        Intent batteryIntent = getBatteryIntent();
        if (batteryIntent != null) {
            // getStringExtra returns null for an absent extra, so null here can mean either no
            // broadcast or no technology string.
            return batteryIntent.getStringExtra("technology");
        }
        return null;
    }

    @Override
    public final Integer getLevel() {
        Intent batteryIntent = getBatteryIntent();
        if (batteryIntent != null) {
            return Integer.valueOf(batteryIntent.getIntExtra("level", -1));
        }
        return null;
    }

    @Override
    public final Long getEnergyCounter() {
        return queryLongProperty(5);
    }

    @Override
    public final Integer getStatus() {
        Intent batteryIntent = getBatteryIntent();
        if (batteryIntent != null) {
            return Integer.valueOf(batteryIntent.getIntExtra("status", -1));
        }
        return null;
    }

    // Reads a BatteryManager property id; null when unsupported or no manager is available.
    public final Long queryLongProperty(int property) {
        // The SDK check comes first, so below Lollipop the manager is never touched even when one
        // was supplied.
        if (capabilities.isLollipopOrLater()) {
            BatteryManager batteryManager = this.batteryManager;
            if (batteryManager != null) {
                return Long.valueOf(batteryManager.getLongProperty(property));
            }
        }
        return null;
    }

    // Sticky broadcast holding the latest battery state.
    public final Intent getBatteryIntent() {
        // Passing a null receiver registers nothing; the call only returns the current sticky
        // intent, or null if none has been broadcast.
        return this.context.registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
    }
}
