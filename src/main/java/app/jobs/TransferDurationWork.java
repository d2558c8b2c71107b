/*
 * Duration work whose elapsed time comes from the owning test runner on each call; the event
 * recorder is passed to the parent.
 */
package app.jobs;

import measure.DurationWork;
import network.EventRecorder;

public final class TransferDurationWork extends DurationWork {
	@Override
	public long getElapsedTime() {
		return owner.getElapsedTime();
	}

	public TransferDurationWork(final TestRunner owner, final EventRecorder metrics) {
		super(metrics);
		this.owner = owner;
	}

	public final TestRunner owner;
}
