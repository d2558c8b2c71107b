/*
 * Caches the host app's package name and its "versionName(build)" string in static fields, so that
 * after one successful lookup later calls skip the Context. Each field starts at a sentinel
 * default. A getter queries Android only while its field still equals that sentinel, which lets a
 * failed lookup be retried on the next call.
 */
package com.raltatia.sdk.framework;

import android.content.Context;
import android.content.pm.PackageInfo;

class TUHostApplicationInformation {
    private static String appPackageName = null;
    private static final String defaultString;
    private static String versionNameAndCode;

    static {
        String str = T_StaticDefaultValues.getDefaultTestNotPerformedCodeString();
        defaultString = str;
        appPackageName = str;
        versionNameAndCode = T_StaticDefaultValues.getDefaultErrorCodeString();
    }

    private static String getAppPackageFromContext(Context context) {
        appPackageName = context.getPackageName();
        // A null or empty name is stored as the sentinel, so the next getAppPackageName call
        // queries the Context again.
        if (appPackageName == null || appPackageName.equals("")) {
            appPackageName = defaultString;
        }
        return appPackageName;
    }

    public static String getAppPackageName(Context context) {
        if (!appPackageName.equals(defaultString)) {
            return appPackageName;
        }
        return getAppPackageFromContext(context);
    }

    public static String getAppVersionBuild(Context context) {
        if (!versionNameAndCode.equals(T_StaticDefaultValues.getDefaultErrorCodeString())) {
            return versionNameAndCode;
        }
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String appVersionMajorAndMinor = packageInfo.versionName;
            String appVersionBuild = TUUtilityFunctions.getAppVersion(context, packageInfo);
            versionNameAndCode = appVersionMajorAndMinor + "(" + appVersionBuild + ")";
            return versionNameAndCode;
        } catch (Exception e) {
            // The field is assigned only after every lookup step succeeds, so on failure this
            // still returns the error default.
            return versionNameAndCode;
        }
    }

    public TUHostApplicationInformation() {
    }
}
