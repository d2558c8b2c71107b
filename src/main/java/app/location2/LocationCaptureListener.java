/*
 * Completion listener that hands a task's Location to a waiting thread through a shared
 * AtomicReference and CountDownLatch, as LastLocationFetcher uses it.
 */
package app.location2;

import android.location.Location;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

public final class LocationCaptureListener implements OnCompleteListener {
    public final AtomicReference reference;
    public final CountDownLatch latch;

    @Override
    public final void onComplete(Task task) {
        AtomicReference atomicReference = this.reference;
        CountDownLatch countDownLatch = this.latch;
        // Only success stores a Location; a failed task leaves the reference as it was.
        if (task.isSuccessful()) {
            atomicReference.set((Location)task.getResult());
        }
        // Counting down after the set makes the stored value visible to the thread returning from
        // await.
        countDownLatch.countDown();
    }

    public LocationCaptureListener(AtomicReference atomicReference, CountDownLatch countDownLatch) {
        this.reference = atomicReference;
        this.latch = countDownLatch;
    }
}
