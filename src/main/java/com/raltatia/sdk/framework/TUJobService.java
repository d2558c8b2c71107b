/*
 * Adapts a plain Service into a JobScheduler job service on API 26 and later. It wraps a
 * JobServiceEngine that forwards start and stop calls to the subclass's abstract onStartJob and
 * onStopJob. The engine is created on the first onBind and reused afterwards. jobFinished relies
 * on that engine, so onBind must have run before a job can be finished. Below API 26, onBind
 * returns null and jobFinished does nothing.
 */
package com.raltatia.sdk.framework;

import android.app.Service;
import android.app.job.JobParameters;
import android.app.job.JobServiceEngine;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

abstract class TUJobService extends Service {
    // Held as Object so the class loads on API levels without JobServiceEngine
    private Object mEngine;

    public abstract boolean onStartJob(JobParameters jobParameters);

    public abstract boolean onStopJob(JobParameters jobParameters);

    public final void jobFinished(JobParameters params, boolean needsReschedule) {
        if (Build.VERSION.SDK_INT >= 26) {
            ((JobServiceEngine) this.mEngine).jobFinished(params, needsReschedule);
        }
    }

    @Override // android.app.Service
    public final IBinder onBind(Intent intent) {
        if (Build.VERSION.SDK_INT > 25) {
            if (this.mEngine == null) {
                this.mEngine = new JobServiceEngine(this) {
                    @Override // android.app.job.JobServiceEngine
                    public boolean onStartJob(JobParameters params) {
                        return TUJobService.this.onStartJob(params);
                    }

                    @Override // android.app.job.JobServiceEngine
                    public boolean onStopJob(JobParameters params) {
                        return TUJobService.this.onStopJob(params);
                    }
                };
            }
            return ((JobServiceEngine) this.mEngine).getBinder();
        }
        return null;
    }
}
