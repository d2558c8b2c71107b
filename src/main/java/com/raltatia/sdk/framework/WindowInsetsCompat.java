/*
 * Returns the given insets reduced by the four left, top, right and bottom amounts through the
 * platform call.
 */
package com.raltatia.sdk.framework;

import android.view.WindowInsets;

public final class WindowInsetsCompat {
    public static WindowInsets insetWindowInsets(WindowInsets windowInsets, int i, int i2, int i3, int i4) {
        return windowInsets.inset(i, i2, i3, i4);
    }
}
