/*
 * Duration task whose duration is the owning speed test's elapsed time, read fresh on each call;
 * the recorder goes to the parent.
 */
package app.jobs;

import measure.DurationTask;
import network.EventRecorder;

public final class SessionDurationTask extends DurationTask {
	@Override
	public final long getDuration() {
		return owner.getElapsedTime();
	}

	public SessionDurationTask(final BaseSpeedTest owner, final EventRecorder metrics) {
		super(metrics);
		this.owner = owner;
	}

	public final BaseSpeedTest owner;
}
