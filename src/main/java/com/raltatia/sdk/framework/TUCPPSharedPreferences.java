package com.raltatia.sdk.framework;

import android.content.Context;

/**
 * Keeps the dynamic server configuration payload in the SDK's configuration preferences,
 * under "&lt;prefix&gt;Configuration" (e.g. "tutConfiguration").
 */
class TUCPPSharedPreferences implements TUConfigurationPersistenceProvider {
    private final Context context;

    public TUCPPSharedPreferences(Context context) {
        this.context = context;
    }

    @Override
    public String getLatestConfiguration(String prefix) {
        // Plain concatenation: a null prefix gives the key "nullConfiguration".
        return TUConfiguration.getValueFromPreferenceKey(context, prefix + "Configuration");
    }
}
