/*
 * Duration work whose elapsed time is read from the owning speed test on each call; the event
 * recorder is passed to the parent.
 */
package app.jobs;

import measure.DurationWork;
import network.EventRecorder;

public final class SessionDurationWork extends DurationWork {
	@Override
	public long getElapsedTime() {
		return owner.getElapsedTime();
	}

	public SessionDurationWork(final BaseSpeedTest owner, final EventRecorder metrics) {
		super(metrics);
		this.owner = owner;
	}

	public final BaseSpeedTest owner;
}
