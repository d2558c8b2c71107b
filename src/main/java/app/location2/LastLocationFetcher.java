/*
 * Fetches a location synchronously: it starts a request on the client, attaches a
 * LocationCaptureListener to the task, then blocks the caller for up to 30 seconds on that
 * listener's latch, returning null if sending throws or time runs out.
 */
package app.location2;

import android.location.Location;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public final class LastLocationFetcher implements b5.b_2 {
    public final Location a(j4.e_2 googleApiClient) {
        l4.n.a("GoogleApiClient parameter is required.", googleApiClient != null);
        o0_2 locationClient = (o0_2)googleApiClient.g(s_2.j);
        AtomicReference atomicReference = new AtomicReference();
        CountDownLatch countDownLatch = new CountDownLatch(1);
        h5.k_2 taskCompletionSource = new h5.k_2();
        try {
            b5.e_2 request = new b5.e_2(Long.MAX_VALUE, 0, false, null, null);
            locationClient.L(request, taskCompletionSource);
        } catch (Exception e) {
            // Any exception while building or sending the request ends the fetch with null, before
            // any waiting.
            return null;
        }
        taskCompletionSource.a.b(new LocationCaptureListener(atomicReference, countDownLatch));
        // Waits up to 30 seconds through interrupts and restores the interrupt flag afterwards.
        boolean interrupted = false;
        try {
            TimeUnit timeUnit = TimeUnit.SECONDS;
            long nanos = timeUnit.toNanos(30L);
            long deadline = System.nanoTime() + nanos;
            while (true) {
                try {
                    boolean completed = countDownLatch.await(nanos, TimeUnit.NANOSECONDS);
                    if (interrupted) {
                        Thread.currentThread().interrupt();
                    }
                    // A failed task still counts the latch down, so completed is true and the
                    // reference's null is returned at once.
                    if (completed) {
                        return (Location)atomicReference.get();
                    }
                    return null;
                } catch (InterruptedException e) {
                    interrupted = true;
                    // Example: an interrupt 12 seconds in leaves about 18 seconds, so the wait
                    // resumes for the remainder instead of restarting.
                    nanos = deadline - System.nanoTime();
                }
            }
        } catch (Throwable th) {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
            throw th;
        }
    }
}
