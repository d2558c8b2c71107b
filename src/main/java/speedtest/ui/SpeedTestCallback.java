/*
 * Holds the speed test fragment for use as a SpeedTestSaveTask callback; it declares no methods of
 * its own.
 */
package speedtest.ui;

import speedtest.async.SpeedTestSaveTask;

public final class SpeedTestCallback implements SpeedTestSaveTask.Callback {
		public final SpeedTestFragment fragment;

		public SpeedTestCallback(SpeedTestFragment fragment) {
			this.fragment = fragment;
		}
	}
