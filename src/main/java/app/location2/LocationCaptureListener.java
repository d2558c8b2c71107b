package app.location2;

import android.location.Location;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Stores the task's location only when the task succeeded, but always releases the latch so the
 * waiting thread never hangs on a failed task.
 */
public final class LocationCaptureListener implements h5.e_2 {
    public final AtomicReference reference;
    public final CountDownLatch latch;

    @Override
    public final void b(h5.j_2 task) {
        AtomicReference atomicReference = this.reference;
        CountDownLatch countDownLatch = this.latch;
        if (task.m()) {
            atomicReference.set((Location)task.j());
        }
        countDownLatch.countDown();
    }

    public LocationCaptureListener(AtomicReference atomicReference, CountDownLatch countDownLatch) {
        this.reference = atomicReference;
        this.latch = countDownLatch;
    }
}
