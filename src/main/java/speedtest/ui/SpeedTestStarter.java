/*
 * Starts a speed test run on the speed test fragment. It reports the active network type to
 * analytics, starts the view model, and scales the ping, download and upload gauges from the
 * rating thresholds. It then either restores a test already held by adsLoader or begins with the
 * ping test. When the fragment is active, ratingCalculator must already be set; the progress bar
 * is reset at the end in every case.
 */
package speedtest.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import speedtest2.SpeedTestState;
import logging.ErrorLogger;
import performance.rating.Rating;
import results.SpeedTestResult;
import speedtest.TestTypeBase;
import app.ui2.AnalyticsTracker;
import app.ui2.UiUtils;

public final class SpeedTestStarter implements Runnable {
		public final SpeedTestFragment fragment;

		public SpeedTestStarter(SpeedTestFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void run() {
			fragment.isAttached.set(false);
			// name of the active network type for analytics
			String network;
			try {
				ConnectivityManager connectivityManager = (ConnectivityManager) fragment.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
				if (connectivityManager == null) {
					// An empty name means there is no ConnectivityManager; "NONE" means there is
					// no active network or the context is null.
					network = "";
				} else {
					NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
					network = activeNetwork != null ? activeNetwork.getTypeName() : "NONE";
				}
			} catch (NullPointerException e) {
				ErrorLogger.e(e);
				network = "NONE";
			}
			AnalyticsTracker.INSTANCE.trackEvent("speedtest_fragment", "run_speedtest", network);
			fragment.getViewModel().start();
			if (fragment.updatable != null) {
				fragment.updatable.update();
			}
			if (UiUtils.isFragmentActive(fragment)) {
				// The ping gauge spans the awesome-to-poor latency range, so 200 ms for poor and
				// 20 ms for awesome give a maximum of 180. Download and upload maxima are the
				// awesome minimums divided by 1000, so 50000 becomes 50.
				fragment.pingMaxValue = (int) fragment.ratingCalculator.requirementFor(Rating.POOR).maxLatency;
				fragment.pingMinValue = (int) fragment.ratingCalculator.requirementFor(Rating.AWESOME).maxLatency;
				fragment.pingCircle.setMaxValue(fragment.pingMaxValue - fragment.pingMinValue);
				fragment.pingCircle.setMaxAwesomePingValue(fragment.pingMinValue);
				fragment.downloadMaxValue = (int) (fragment.ratingCalculator.requirementFor(Rating.AWESOME).minDownload / 1000);
				fragment.downloadCircle.setMaxValue(fragment.downloadMaxValue);
				fragment.uploadMaxValue = (int) (fragment.ratingCalculator.requirementFor(Rating.AWESOME).minUpload / 1000);
				fragment.uploadCircle.setMaxValue(fragment.uploadMaxValue);
			}
			fragment.resetViews();
			if (fragment.adsLoader.hasResult()) {
				SpeedTestState result = fragment.adsLoader.result;
				if (result instanceof TestTypeBase) {
					fragment.testResult = new SpeedTestResult(result);
					// The furthest stage with a positive speed decides the kind: upload first,
					// then download, else ping.
					TestTypeBase.TestType kind = result.getUploadSpeed() > 0 ? TestTypeBase.TestType.UPLOAD : result.getDownloadSpeed() > 0 ? TestTypeBase.TestType.DOWNLOAD : TestTypeBase.TestType.PING;
					// Only the meteor of the current stage is left visible.
					fragment.pingMeteor.setAlpha(0f);
					fragment.downloadMeteor.setAlpha(0f);
					fragment.uploadMeteor.setAlpha(0f);
					if (kind == TestTypeBase.TestType.PING) {
						fragment.pingMeteor.setAlpha(1f);
					} else if (kind == TestTypeBase.TestType.DOWNLOAD) {
						fragment.downloadMeteor.setAlpha(1f);
					} else {
						fragment.uploadMeteor.setAlpha(1f);
					}
					// Earlier stages are filled in too: ping always, download for the download and
					// upload kinds, and upload only for upload.
					fragment.updatePingProgress();
					fragment.pingCircle.setAlpha(1f);
					fragment.pingLabel.setAlpha(1f);
					if (kind == TestTypeBase.TestType.DOWNLOAD) {
						fragment.handler.post(fragment::updatePingProgress);
						fragment.updateDownloadProgress();
						fragment.downloadCircle.setAlpha(1f);
						fragment.downloadLabel.setAlpha(1f);
					} else if (kind == TestTypeBase.TestType.UPLOAD) {
						fragment.handler.post(fragment::updatePingProgress);
						fragment.updateDownloadProgress();
						fragment.downloadCircle.setAlpha(1f);
						fragment.downloadLabel.setAlpha(1f);
						fragment.shiftLabelsAside();
						fragment.updateUploadProgress();
						fragment.uploadCircle.setAlpha(1f);
						fragment.uploadLabel.setAlpha(1f);
					}
					// No new test is started on this branch; only updateRunnable is scheduled.
					fragment.handler.postDelayed(fragment.updateRunnable, 1034);
				} else {
					// A held result of any other type, or no held result at all, starts a fresh
					// run with the ping test.
					fragment.startPingTest();
				}
			} else {
				fragment.startPingTest();
			}
			fragment.speedProgressBar.setAlpha(1f);
			fragment.speedProgressBar.setColor(fragment.poorColor);
			fragment.speedProgressBar.setProgress(0);
			fragment.speedProgressBar.setIndeterminate(true);
			fragment.speedProgressBar.setProgress(2000);
		}
	}
