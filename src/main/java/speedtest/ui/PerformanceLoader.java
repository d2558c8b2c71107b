package speedtest.ui;

import meteor.test.and.grade.internet.connection.speed.Application;
import rating.RequirementSetHolder;

public final class PerformanceLoader implements Runnable {
		public final SpeedTestFragment fragment;

		public PerformanceLoader(SpeedTestFragment fragment) {
			this.fragment = fragment;
		}

		/**
		 * The loaded requirement set replaces resultsFormatter, which SpeedTestStarter reads when
		 * it sets the circle maximums.
		 */
		@Override
		public void run() {
			RequirementSetHolder holder = Application.getComponent();
			holder.load();
			fragment.resultsFormatter = holder.requirementSet;
		}
	}
