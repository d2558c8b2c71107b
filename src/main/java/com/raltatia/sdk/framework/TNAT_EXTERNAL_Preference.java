package com.raltatia.sdk.framework;

import android.content.Context;

/**
 * Settings the host app may write into the SDK.
 */
public final class TNAT_EXTERNAL_Preference {

    private TNAT_EXTERNAL_Preference() {
    }

    /** The host's resettable identifier, reported with the SDK's records. */
    public static void setResettableID(Context context, String resettableId) {
        // The value is written straight to the SDK's own preferences through the given context.
        TNAT_INTERNAL_Preference.setResettableId(context, resettableId);
    }
}
