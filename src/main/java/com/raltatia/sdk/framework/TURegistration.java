/*
 * Runs the deployment-key check on its own worker thread and applies the outcome on the SDK
 * handler thread. isTokenValidNonBlocking starts the worker, and requestCheck builds the check URL
 * and downloads it, returning null on any exception. handleResponse, posted through
 * TNAT_SDK_HandlerThread, then does one of three things: it retries, it stores the key as checked
 * and continues the start, or it records the refusal code. errorCode is static state written
 * inside that posted task and readable from any thread.
 */
package com.raltatia.sdk.framework;

import android.content.Context;

import java.net.URL;
import java.net.URLEncoder;

/**
 * The deployment-key (licence) check: asks the configured check endpoint whether the key is
 * valid. Only an HTTP 200 answer accepts the key; any other answer refuses it, and no answer is
 * retried a few times before the start is given up.
 */
final class TURegistration {
    private static final String TAG = "TURegistration";
    /**
     * Volatile, so readers on other threads see the latest refusal code. An accepted key does not
     * reset it; only resetErrorCode does.
     */
    private static volatile int errorCode = 0;

    private TURegistration() {
    }

    public static void resetErrorCode() {
        errorCode = 0;
    }

    /** The HTTP status of the last refusal, 0 when there was none. */
    static int getErrorCode() {
        return errorCode;
    }

    /** Checks the key off the SDK thread and hands the outcome back to it. */
    public static void isTokenValidNonBlocking(final Context context, final String deploymentKey,
            final boolean shouldBroadcast, final boolean fromInit, final boolean fromService) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The blocking network call runs here, off the SDK thread. Its result may be null.
                final TUHttpResponse response = requestCheck(context, deploymentKey);
                // Posting moves handleResponse, with its preference writes and start calls, onto
                // the SDK handler thread.
                TNAT_SDK_HandlerThread.postTask(new Runnable() {
                    @Override
                    public void run() {
                        handleResponse(response, new TUInitialization_Object(context, deploymentKey,
                                shouldBroadcast, fromInit, fromService));
                    }
                });
            }
        }, "TUSdkRegistration");
        // An exception escaping the worker goes to the SDK's uncaught-exception handler, not the
        // default one.
        thread.setUncaughtExceptionHandler(TNAT_SDK_UncaughtExceptionHandler.getInstance());
        thread.start();
    }

    private static TUHttpResponse requestCheck(Context context, String deploymentKey) {
        try {
            // Both parameters are form-encoded. For example, a key "ab c" with package "com.x"
            // gives "?dk=ab+c&pkg=com.x".
            String url = TUDSCConfiguration.getATuUpdater(context).getLatestDeploymentCheckUrl()
                    + "?dk=" + URLEncoder.encode(deploymentKey, "UTF-8")
                    + "&pkg=" + URLEncoder.encode(context.getPackageName(), "UTF-8");
            return TUDSCDownloader.getATuDownloader().downloadAsResponse(new URL(url));
        } catch (Exception e) {
            TNAT_SDK_Logger.w(TAG, "Deployment key check failed: " + e.getMessage());
            return null;
        }
    }

    private static void handleResponse(TUHttpResponse response, TUInitialization_Object init) {
        Context context = init.getContext();
        // A null response means the request threw. Suppose the count list has 3 entries: attempt
        // counts 0–2 retry with the same init object, and a count of 3 resets the counter and
        // refuses the key.
        if (response == null) {
            if (TNAT_SDK_Token_Check.getRetryAttempts(context) < TNAT_SDK_Token_Check.getCountList().length) {
                TNAT_SDK_Token_Check.retryRequestToValidateDepKey(init);
            } else {
                TNAT_SDK_Token_Check.resetRetryAttempts(context);
                TNAT_SDK_Helper.onDeploymentKeyRefused(context, init.shouldBroadcast());
            }
            return;
        }
        // Any answer, even a refusal, resets the retry counter, so a later failed request gets the
        // full set of retries again.
        TNAT_SDK_Token_Check.resetRetryAttempts(context);
        // Only exactly 200 accepts the key. A 204 takes the refusal branch and stores "204".
        if (response.getResponseCode() == 200) {
            TUConfiguration.setCheckedDeploymentKey(context, init.getDeploymentKey());
            TNAT_INTERNAL_Preference.setLastTimeDKPreferenceChecked(context, System.currentTimeMillis());
            TNAT_SDK_Helper.startAfterKeyCheck(context, init.getDeploymentKey(), init.shouldBroadcast());
        } else {
            errorCode = response.getResponseCode();
            // The refusal code is also saved as text under the explicitly-failed preference key.
            TUConfiguration.setValueFromPreferenceKey(context,
                    TUConfiguration.sharedPreferenceDeploymentKeyExplicitlyFailed, String.valueOf(errorCode));
            TNAT_SDK_Helper.onDeploymentKeyRefused(context, init.shouldBroadcast());
        }
    }
}
