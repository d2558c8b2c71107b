package com.raltatia.sdk.framework;

import android.app.job.JobParameters;

/**
 * The SDK's periodic job (every 15 minutes): restarts the SDK with the checked key if the
 * process was started for the job, through the same key check as a normal start.
 */
public class AnaSDKService extends TUJobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        String key = TUConfiguration.getCheckedDeploymentKey(getApplicationContext());
        // This is skipped while the SDK already runs, or while no key has been checked yet.
        if (!TNAT_EXTERNAL_Globals.isRunning() && key != null && !key.isEmpty()) {
            TNAT_SDK.initializeRunningInService(key, getApplication());
        }
        // Returns false: the SDK start goes on without the job, so the job is done here.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
