/*
 * Static pass-throughs to two platform calls: building an adaptive-bitmap icon from a content URI,
 * and reading process exit history.
 */
package com.raltatia.sdk.framework;

import android.app.ActivityManager;
import android.graphics.drawable.Icon;
import android.net.Uri;

import java.util.List;

public final class ActivityIconCompat {
    public static Icon createAdaptiveBitmapIcon(Uri uri) {
        return android.graphics.drawable.Icon.createWithAdaptiveBitmapContentUri(uri);
    }

    public static List getProcessExitReasons(ActivityManager activityManager) {
        // A null package, pid 0 and max 0 ask for the calling app's own exit records for every
        // process, with no count limit.
        return activityManager.getHistoricalProcessExitReasons(null, 0, 0);
    }
}
