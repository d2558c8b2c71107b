package app.jobs;

import measure.DurationWork;
import network.TestMetrics;

public final class TransferDurationWork extends DurationWork {
	@Override
	public long getElapsedTime() {
		// Elapsed time is delegated to the owning runner on every call.
		return owner.getElapsedTime();
	}

	public TransferDurationWork(final TestRunner owner, final TestMetrics metrics) {
		super(metrics);
		this.owner = owner;
	}

	public final TestRunner owner;
}
