/*
 * Loads the rating configuration through the application's ConfigLoader, then hands its combined
 * requirements to the speed test fragment as its rating calculator.
 */
package speedtest.ui;

import meteor.test.and.grade.internet.connection.speed.Application;
import performance.rating.ConfigLoader;

public final class PerformanceLoader implements Runnable {
		public final SpeedTestFragment fragment;

		public PerformanceLoader(SpeedTestFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void run() {
			ConfigLoader holder = Application.getComponent();
			holder.ensureLoaded();
			fragment.ratingCalculator = holder.combinedRequirements;
		}
	}
