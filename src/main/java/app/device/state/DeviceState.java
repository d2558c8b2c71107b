/*
 * Reads power, standby and foreground state from Android system services and exposes each value
 * through DeviceStateSource as a boxed type. A getter returns null, meaning unknown, when the
 * service it needs is null. Most getters also return null when their DeviceSdk level check fails.
 * Callers must therefore treat null as unknown rather than as false. The services, package name
 * and SDK checker are fixed at construction and shared by all getters.
 */
package app.device.state;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.usage.UsageStatsManager;
import android.os.PowerManager;

import app.device2.DeviceSdk;

import java.util.List;

/**
 * Lint's NewApi warning is silenced because each getter guards its newer calls with sdkChecker at
 * runtime, so any new getter needs its own guard.
 */
@SuppressLint("NewApi")
public final class DeviceState implements DeviceStateSource {
    public final PowerManager powerManager;
    public final ActivityManager activityManager;
    public final UsageStatsManager usageStatsManager;
    public final String packageName;
    public final DeviceSdk sdkChecker;

    public DeviceState(PowerManager powerManager, ActivityManager activityManager, UsageStatsManager usageStatsManager, String packageName, DeviceSdk sdkChecker) {
        this.powerManager = powerManager;
        this.activityManager = activityManager;
        this.usageStatsManager = usageStatsManager;
        this.packageName = packageName;
        this.sdkChecker = sdkChecker;
    }

    @Override
    public final Boolean isDeviceIdleMode() {
        // The && short-circuits, so sdkChecker is consulted only when powerManager exists; either
        // failure yields null.
        return
                powerManager != null && sdkChecker.isMarshmallowOrLater() ? powerManager.isDeviceIdleMode() : null;
    }

    @Override
    public final Integer getAppStandbyBucket() {
        if (usageStatsManager != null && sdkChecker.isPieOrLater()) {
            return usageStatsManager.getAppStandbyBucket();
        }
        return null;
    }

    @Override
    public final Boolean isAppForeground() {
        if (activityManager == null) {
            return null;
        }
        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        if (procInfos == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
            // A process counts only if its importance is exactly 100 and its name equals
            // packageName; an empty list or no match gives false.
            if (processInfo.importance == 100 && processInfo.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final Boolean isPowerSaveMode() {
        return
                powerManager != null && sdkChecker.isLollipopOrLater() ? powerManager.isPowerSaveMode() : null;
    }

    @Override
    public final Boolean isAppRestricted() {
        return
                usageStatsManager != null && sdkChecker.isMarshmallowOrLater() ? usageStatsManager.isAppInactive(packageName) : null;
    }

    @Override
    public final Boolean isIgnoringBatteryOptimizations() {
        // Here the SDK check runs before the null check, so sdkChecker is called even when
        // powerManager is null.
        return
                sdkChecker.isMarshmallowOrLater() && powerManager != null ? powerManager.isIgnoringBatteryOptimizations(packageName) :
                        null;
    }
}
