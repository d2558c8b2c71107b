/*
 * Runs one upload worker for an UploadTest. It registers its thread, waits at the shared start
 * barrier, then opens and configures an HTTP connection and writes the payload in chunks. The
 * first worker through setup records the shared start time. After writing, it either logs that the
 * shared threshold was reached or lets UploadTest handle the response. Errors go to the test's
 * error handler, and cleanup unregisters the thread and closes the stream and connection.
 */
package upload;

import android.os.SystemClock;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BrokenBarrierException;

public final class UploadTask implements Runnable {
	@Override
	public void run() {
		HttpURLConnection connection = null;
		DataOutputStream out = null;
		final network.EventRecorder.Param[] extras = {
				new network.EventRecorder.Param(Thread.currentThread().getName(), "THREAD_NAME")};

		try {
			uploader.threads.register(Thread.currentThread());
			// Blocks until the barrier trips, so the workers start uploading together; an
			// interrupt or broken barrier ends this worker through the catches below.
			uploader.startBarrier.await();

			uploader.logEvent("THREAD_STARTED", extras);

			connection = request.openConnection();

			// 1 MiB (1048576 bytes) when large buffers are on, otherwise 1 KiB; the same value
			// also sizes the connection buffer.
			int chunkSize = uploader.useLargeBuffer() ? 1048576 : 1024;

			uploader.setBufferSize(connection, uploader.useLargeBuffer() ? 1048576 : 1024);
			uploader.configureRequest(connection);
			uploader.configureConnection(connection);

			// getAndSet lets only the first thread to arrive set startTime; later threads see true
			// and skip it.
			if (!uploader.started.getAndSet(true)) {
				uploader.startTime = SystemClock.elapsedRealtime();
			}

			out = UploadTest.openOutputStream(connection);

			UploadTest.writeRequest(request, out);

			// Start writing.
			uploader.writePayload(out, chunkSize, listener);

			// We've finished.
			if (uploader.thresholdReached.get()) {
				uploader.logEvent("UPLOAD_THRESHOLD_REACHED", extras);
			} else {
				UploadTest.handleResponse(uploader, request, connection);
			}

		} catch (InterruptedException | InterruptedIOException e) {
			uploader.errorHandler.onError(e, uploader.getState());

		} catch (BrokenBarrierException | IOException e) {
			uploader.errorHandler.onError(e, uploader.getState());

		} catch (IllegalArgumentException e) {
			uploader.errorHandler.onError(e, uploader.getState());

		} catch (Exception e) {
			// Only unexpected exceptions also reach the failure listener, which is checked for
			// null first.
			if (uploader.failureListener != null) {
				uploader.failureListener.onFailure(e);
			}
			uploader.errorHandler.onError(e, uploader.getState());

		} finally {
			// Runs on success and failure alike, so a failed worker still leaves the thread
			// registry.
			uploader.threads.unregister(Thread.currentThread());
			helpers.ApiHelper.closeQuietly(out);

			// Close the connection, just in case.
			if (connection != null)
				connection.disconnect();
		}

		// Reached after errors too, because each catch handles its exception without rethrowing.
		uploader.logEvent("THREAD_FINISHED", extras);

		// Finishing is handed to a new Timer thread with zero delay rather than run on this worker
		// thread.
		if (uploader.thresholdReached.get())
			new Timer().schedule(new TimerTask() {
				@Override
				public void run() {
					uploader.finish(transfer.Observers.TestType.UPLOAD);
				}
			}, 0);
	}

	public final transfer.HttpRequest request;
	public final UploadTest uploader;
	public final transfer.LatencyResult listener;

	public UploadTask(final UploadTest uploader, final transfer.HttpRequest request,
			final transfer.LatencyResult listener) {
		this.uploader = uploader;
		this.request = request;
		this.listener = listener;
	}
}
