/*
 * Immutable holder of one start attempt's arguments. TURegistration builds one when a key check
 * completes and passes it to TNAT_SDK_Token_Check.retryRequestToValidateDepKey for a retry. When
 * the key is accepted or refused, it reads the context, key and broadcast flag from the holder.
 */
package com.raltatia.sdk.framework;

import android.content.Context;

/**
 * The arguments of one start attempt, kept so a deployment-key check can be retried.
 */
class TUInitialization_Object {
    private final Context context;
    private final String deploymentKey;
    private final boolean shouldBroadcast;
    private final boolean fromInit;
    private final boolean fromService;

    public TUInitialization_Object(Context context, String deploymentKey, boolean shouldBroadcast,
            boolean fromInit, boolean fromService) {
        this.context = context;
        this.deploymentKey = deploymentKey;
        this.shouldBroadcast = shouldBroadcast;
        this.fromInit = fromInit;
        this.fromService = fromService;
    }

    public Context getContext() {
        return context;
    }

    public String getDeploymentKey() {
        return deploymentKey;
    }

    public boolean shouldBroadcast() {
        return shouldBroadcast;
    }

    public boolean isFromInit() {
        return fromInit;
    }

    public boolean isFromService() {
        return fromService;
    }
}
