/*
 * Schedules retries of deployment-key validation with a growing delay. A retry counter is kept as
 * a string under the DKRetryAttempts key through TUConfiguration. Each retry reads the counter to
 * pick a delay, then posts a task on the SDK handler thread that increments it and calls
 * TURegistration.isTokenValidNonBlocking with the settings from the initialisation object.
 * resetRetryAttempts sets the counter back to 0 and also resets the registration error code.
 */
package com.raltatia.sdk.framework;

import android.content.Context;

class TNAT_SDK_Token_Check {

    public static final String TAG = "TNAT_SDK_Token_Check";

    /**
     * Delays in milliseconds indexed by retry count, not counts.
     */
    private final static int[] retryCountList = {2 * 1000, 4 * 1000};

    private static void increaseRetryAttemptCount(Context ctx) {
        int retryCount = 0;
        String retryAttemptCount = TUConfiguration.getValueFromPreferenceKey(ctx,
                "DKRetryAttempts");
        // Integer.parseInt throws NumberFormatException on a non-numeric stored value; this method
        // does not catch it.
        if (retryAttemptCount != null)
            retryCount = Integer.parseInt(retryAttemptCount);

        retryCount += 1;
        TUConfiguration.setValueFromPreferenceKey(ctx, "DKRetryAttempts",
                String.valueOf(retryCount));
    }

    /**
     * Returns the number of consecutive retry attempts made up until now.
     *
     * @param ctx - the context
     * @return the number of retry attempts up until now
     */
    public static int getRetryAttempts(Context ctx) {
        // Retrieve the latest retry count stored in NAT prefs
        int retryCount = 0;
        String temp = TUConfiguration.getValueFromPreferenceKey(ctx, "DKRetryAttempts");

        // A missing counter is stored as "0" so that later reads find it.
        if (temp == null) {
            TUConfiguration.setValueFromPreferenceKey(ctx, "DKRetryAttempts", "0");
        }
        else {
            retryCount = Integer.parseInt(temp);
        }
        return retryCount;
    }

    public static void resetRetryAttempts(Context ctx) {
        TUConfiguration.setValueFromPreferenceKey(ctx, "DKRetryAttempts", "0");
        TURegistration.resetErrorCode();
    }

    public static void retryRequestToValidateDepKey(final TUInitialization_Object tutInit) {
        try {
            // Count 0 waits 2,000 ms, count 1 waits 4,000 ms, and from 2 on the task is posted
            // with no delay. The counter only grows when the task runs, so two retries scheduled
            // before either runs see the same count.
            int count = getRetryAttempts(tutInit.getContext());
            // get number of millis to delay this retry
            long delay = count < getCountList().length
                    ? getCountList()[count]
                    : 0;
            TNAT_SDK_HandlerThread.postTaskDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        increaseRetryAttemptCount(tutInit.getContext());
                        TURegistration.isTokenValidNonBlocking(tutInit.getContext(),
                                tutInit.getDeploymentKey(), tutInit.shouldBroadcast(),
                                tutInit.isFromInit(),
                                tutInit.isFromService());
                    } catch (Exception e) {
                        TNAT_SDK_Logger.e(TAG, e.getMessage(), e);
                    }
                }
            }, delay);
        } catch (Exception e) {
            TNAT_SDK_Logger.e(TAG,
                    "Error in DK check retry.", e);
        }
    }

    public static int[] getCountList() {
        return retryCountList;
    }
}
