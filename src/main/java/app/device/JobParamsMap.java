/*
 * Holds JobParameters keyed by a Long in a mutable HashMap.
 */
package app.device;

import android.app.job.JobParameters;

import java.util.HashMap;

public final class JobParamsMap {
    public final HashMap<Long, JobParameters> jobParams = new HashMap();

    public JobParamsMap() {

    }
}
