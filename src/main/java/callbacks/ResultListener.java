/*
 * Declares one callback through which implementers receive a SpeedTestResult.
 */
package callbacks;

import results.SpeedTestResult;

public interface ResultListener {

    void onResult(SpeedTestResult pResult);
}
