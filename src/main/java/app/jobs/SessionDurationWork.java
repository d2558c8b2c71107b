package app.jobs;

import measure.DurationWork;
import network.TestMetrics;

public final class SessionDurationWork extends DurationWork {
	@Override
	public long getElapsedTime() {
		// Elapsed time comes from the owning test rather than from this object.
		return owner.getElapsedTime();
	}

	public SessionDurationWork(final BaseSpeedTest owner, final TestMetrics metrics) {
		super(metrics);
		this.owner = owner;
	}

	public final BaseSpeedTest owner;
}
