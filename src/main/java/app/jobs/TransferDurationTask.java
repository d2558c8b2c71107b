/*
 * Duration task whose duration is the owning test runner's elapsed time, read on each call; the
 * recorder goes to the parent.
 */
package app.jobs;

import measure.DurationTask;
import network.EventRecorder;

public final class TransferDurationTask extends DurationTask {
	@Override
	public long getDuration() {
		return owner.getElapsedTime();
	}

	public TransferDurationTask(final TestRunner owner, final EventRecorder metrics) {
		super(metrics);
		this.owner = owner;
	}

	public final TestRunner owner;
}
