package com.raltatia.sdk.framework;

import java.lang.reflect.Field;

/**
 * Robolectric keeps static state between tests of one sandbox, while each test gets a new
 * Application: this drops the SDK singletons that hold on to an earlier test's context, as a new
 * process would.
 */
final class SdkProcessReset {

    private SdkProcessReset() {
    }

    static void reset() throws Exception {
        clear(TUDSCConfiguration.class, "theInstance");
        clear(TUBroadcastManager.class, "instance");
        clear(TUTelephonyManager.class, "instance");
        clear(TUWifiManager.class, "instance");
        clear(TNAT_INTERNAL_Globals.class, "configuration");
        clear(TNAT_INTERNAL_Globals.class, "dbHelper");
        clear(TNAT_SDK_Helper.class, "wifiListener");
        TNAT_SDK_BackgroundCheck.activities.clear();
        Field resume = TNAT_SDK_BackgroundCheck.class.getDeclaredField("startOnResume");
        resume.setAccessible(true);
        resume.setBoolean(null, false);
        TNAT_INTERNAL_Globals.registerSDK(false);
        TNAT_EXTERNAL_Globals.setisInitialized(false);
    }

    private static void clear(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }
}
