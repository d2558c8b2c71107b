/*
 * Decides whether the host app is in the foreground or the background. It prefers a map of started
 * and stopped activities built from lifecycle callbacks, and falls back to the running-process
 * list. Background and foreground transitions go through onAppStateChange, which caches the state,
 * saves a timestamp and refreshes SDK listeners. Returning to the foreground after a background
 * period resumes SDK operations. Registration needs an Application context; it installs the
 * lifecycle callbacks and a shutdown receiver that stops the SDK. All state is static and is
 * mutated by tasks posted to the SDK handler thread.
 */
package com.raltatia.sdk.framework;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class TNAT_SDK_BackgroundCheck implements Application.ActivityLifecycleCallbacks {

	/**
	 * Cached state, written by onAppStateChange and setAppState and read by getAppState() and
	 * isBackground().
	 */
	private static int appState = TUEnums.APP_STATE.UNKNOWN.getValue();

	private static String TAG = "TNAT_SDK_BackgroundCheck";

	/**
	 * When true, the next foreground transition resumes SDK operations.
	 */
	private static boolean startOnResume = false;

	/**
	 * Set when a stopping activity is changing configuration, so that its stop and the following
	 * start do not count as transitions.
	 */
	private static boolean ignoreScreenRoation = false;

	/**
	 * Keyed by activity.toString(), with 1 for started and 0 for stopped. The constructor replaces
	 * it with an empty map.
	 */
	public static HashMap<String, Integer> activities = new HashMap<>();

	@SuppressWarnings("SameParameterValue")
	public static int getAppState(Context context) {

		// Stays UNKNOWN when there is no activity manager or no process is listed.
		int appState = TUEnums.APP_STATE.UNKNOWN.getValue();

		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningAppProcessInfo> running_processes = null;

		if (activityManager != null) {
			running_processes = activityManager.getRunningAppProcesses();
		}

		if (running_processes != null && running_processes.size() > 0) {

			for (ActivityManager.RunningAppProcessInfo processInfo : running_processes) {

				// On API 22 and below, other packages' processes are skipped. Later versions use
				// the first listed entry without a name check.
				if (Build.VERSION.SDK_INT <= 22 && !processInfo.processName.equalsIgnoreCase(context.getPackageName())) {
					continue;
				}

				// On API 23 and above, a foreground-service process also counts as foreground.
				if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || (Build.VERSION.SDK_INT >= 23 && processInfo.importance == android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE)) {
					appState = TUEnums.APP_STATE.FOREGROUND.getValue();

				} else {
					appState = TUEnums.APP_STATE.BACKGROUND.getValue();
				}

				break;
			}
		}
		return appState;
	}

	/**
	 * Returns the error code when nothing is stored. Otherwise it returns the plain difference, so
	 * a stored 1000 and a timeStamp of 1090 give 90.
	 */
	public static long getTimeSinceLastAppState(Context context, long timeStamp) {
		long lastState = TUConfiguration.getLongForPreferenceKey(context, "dev_config_3");
		if (lastState == 0L) {
			return T_StaticDefaultValues.getDefaultErrorCode();
		}
		return (timeStamp - lastState);
	}

	/**
	 * With tracked activities, the app is background only if none is marked 1. With an empty map
	 * it falls back to the process check, where UNKNOWN also counts as background.
	 */
	public static boolean isBackGround(final Context context) {
		boolean ret = false;

		if (!activities.isEmpty()) {

			ret = true;
			for (Map.Entry<String, Integer> entry : activities.entrySet()) {

				if (entry.getValue() == 1) {
					ret = false;
					break;
				}
			}
		} else {
			if (getAppState(context) != TUEnums.APP_STATE.FOREGROUND.getValue()) {
				ret = true;
			}
		}

		return ret;
	}

	/**
	 * Any exception in this method is swallowed.
	 */
	private static void applicationStatus() {
		try {
			if (isBackGround(TNAT_INTERNAL_Globals.getContext())) {

				TNAT_SDK_Logger.log(TUBaseLogCode.INFO.low, TAG, "Application has entered background", null);

				// onAppStateChange sets startOnResume to true, but the next line overwrites it, so
				// a later resume happens only if the SDK was running.
				TNAT_SDK_BackgroundCheck.onAppStateChange(true, false);

				startOnResume = TNAT_EXTERNAL_Globals.isRunning();

			} else if (startOnResume) {
				startOnResume = false;
				// An empty deployment token is reloaded from configuration before operations
				// resume.
				if (TNAT_INTERNAL_Globals.getDeploymentToken().equals("")) {
					TNAT_INTERNAL_Globals.setDeploymentToken(TUConfiguration.getCheckedDeploymentKey(TNAT_INTERNAL_Globals.getContext()));
				}
				TNAT_SDK_Helper.resumeOperations(TNAT_INTERNAL_Globals.getContext(), TNAT_INTERNAL_Globals.getDeploymentToken());
			}
		} catch (final Exception e) {
		}
	}

	/**
	 * A move to the background always arms startOnResume. When dontUpdateState is true, nothing
	 * else happens.
	 */
	public static void onAppStateChange(final boolean moveToBack, boolean dontUpdateState) {

		if (moveToBack) {
			startOnResume = true;
		}

		if (!dontUpdateState) {
			appState = (moveToBack) ? TUEnums.APP_STATE.BACKGROUND.getValue() : TUEnums.APP_STATE.FOREGROUND.getValue();

			// Saved in seconds since the epoch.
			TUConfiguration.setLastAppStateTime(System.currentTimeMillis() / 1000L);

			if (TNAT_EXTERNAL_Globals.isRunning()) {
				TUTelephonyManager.getInstance().updateListenersOnAppState();

				TNAT_SDK_Helper.reconnectGooglePlayServiceClient();

				// Only a foreground transition records a passive test and checks whether the
				// connection changed.
				if (appState == TUEnums.APP_STATE.FOREGROUND.getValue()) {
					TNAT_SDK_Helper.insertPassiveTestQoSandAppDataOffQueue(System.currentTimeMillis(), true, TNAT_SDK_TEST_TRIGGER_ENUM.OnEnteringForeground, TNAT_INTERNAL_Globals.getLastKnownConnectionId(), null);

					if (!TNAT_SDK_Helper.isConnectionTheSame()) {

						TNAT_SDK_Helper.handleNotSameConnection();

					}
				}
			}
		}
	}

	/**
	 * Throws TUException unless the context is an Application. The global registered flag makes
	 * repeated calls no-ops.
	 */
	public static void registerSDKInApplication(Context context, TNAT_SDK_BackgroundCheck sdkBgCheck) throws TUException {

		if (context instanceof Application) {

			if (!TNAT_INTERNAL_Globals.isRegistered()) {
				((Application) context).registerActivityLifecycleCallbacks(sdkBgCheck);
				TNAT_INTERNAL_Globals.registerSDK(true);
				registerShutdownReceiver(context);
			}
		} else {
			throw new TUException("Context passed into SDK is missing or not an application context.");
		}
	}

	private static BroadcastReceiver ShutDownReceiver = new BroadcastReceiver() {
		private String ACTION_SHUTDOWN = "android.intent.action.ACTION_SHUTDOWN";
		private String ACTION_SHUTDOWN_HTC = "android.intent.action.QUICKBOOT_POWEROFF";

		@Override
		public void onReceive(Context context, Intent intent) {
			// Both the standard shutdown action and the quick-boot power-off action stop the SDK.
			if (intent.getAction().equals(ACTION_SHUTDOWN) || intent.getAction().equals(ACTION_SHUTDOWN_HTC)) {
				TNAT_SDK_Logger.i(TAG, "Phone is shutting down");
				TNAT_SDK_Helper.stop(true, false, true, false);
			}
		}
	};

	private static void registerShutdownReceiver(final Context context) {
		try {
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.intent.action.ACTION_SHUTDOWN");
			filter.addAction("android.intent.action.QUICKBOOT_POWEROFF");
			// Delivered on the main SDK handler and registered with the exported flag. Failures
			// are logged rather than thrown.
			TUUtilityFunctions.registerContextRegisteredBroadcastReceiver(context,ShutDownReceiver,filter,TNAT_SDK_HandlerThread.getMainSDKHandler(), Context.RECEIVER_EXPORTED);
		}catch (final Exception e){
			TNAT_SDK_Logger.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Recomputes the state from the process list without the listener refresh. A background result
	 * still arms startOnResume.
	 */
	public static void setAppState(Context context) {
		appState = getAppState(context);
		onAppStateChange(appState != TUEnums.APP_STATE.FOREGROUND.getValue(), true);
	}

	/**
	 * Stops only when the state is BACKGROUND and either background collection is turned off or
	 * the background location permission is unavailable. FOREGROUND and UNKNOWN never stop.
	 */
	public static boolean shouldStopLocationUpdatesOnBackground(int currAppState) {

		boolean shouldStop = false;
		if (currAppState == TUEnums.APP_STATE.BACKGROUND.getValue() ) {
			shouldStop = TNAT_INTERNAL_Globals.getConfiguration().turnOffBackgroundCollection;

			if(!shouldStop) {
				shouldStop = !TUUtilityFunctions.checkBackgroundLocationPermissionAvailability(TNAT_INTERNAL_Globals.getContext());
			}
		}

		return shouldStop;
	}

	/**
	 * Mirrors registration. The TUException for a non-Application context is rethrown through
	 * sneakyThrow, so the method declares no checked exception.
	 */
	public static void unRegisterSDKInApplication(final Context context, final TNAT_SDK_BackgroundCheck sdkBgCheck) {
		try {
			if (context instanceof Application) {
				if (TNAT_INTERNAL_Globals.isRegistered()) {
					((Application) context).unregisterActivityLifecycleCallbacks(sdkBgCheck);
					TNAT_INTERNAL_Globals.registerSDK(false);
					TNAT_INTERNAL_Globals.setBackgroundCheckToNull();
					unRegisterShutdownReceiver(context);
				}
			} else {
				throw new TUException("Context passed into SDK is missing or not an application context.");
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}

	}

	private static void unRegisterShutdownReceiver(final Context context) {
		try {
			// A receiver that was never registered makes unregisterReceiver throw, which is logged
			// here.
			context.unregisterReceiver(ShutDownReceiver);
		}catch (final Exception e){
			TNAT_SDK_Logger.e(TAG, "Unregister shutdown: " + e.getMessage(), e);
		}
	}

	public static int getAppState() {
		return appState;
	}

	private static boolean getIgnoreScreenRotation() {
		return ignoreScreenRoation;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle bundle) {
		//do nothing
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		//do nothing
	}

	@Override
	public void onActivityPaused(Activity activity) {
		//do nothing
	}

	@Override
	public void onActivityResumed(Activity activity) {
		//do nothing
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
		//do nothing
	}

	/**
	 * The started activity is marked 1. Status is evaluated only if no rotation is pending, and
	 * the flag is then cleared, so the start that follows a configuration change is absorbed.
	 */
	@Override
	public void onActivityStarted(final Activity activity) {

		TNAT_SDK_HandlerThread.postTask(new Runnable() {
			@Override
			public void run() {
				try {

					activities.put(activity.toString(), 1);
					if (!getIgnoreScreenRotation()) {
						applicationStatus();
					}
					setIgnoreScreenRotation(false);

				} catch (Exception e) {
					TNAT_SDK_Logger.e("onActivityStarted", "Error in onActivityStarted: " + e.getMessage(), e);
				}
			}
		});
	}

	private static void setIgnoreScreenRotation(Boolean isChangingConfigurations) {
		TNAT_SDK_BackgroundCheck.ignoreScreenRoation = isChangingConfigurations;
	}

	/**
	 * The activity is marked 0 and the rotation flag is set before the check, so a stop caused by
	 * a configuration change skips evaluation. The flag stays set until the next start.
	 */
	@Override
	public void onActivityStopped(final Activity activity) {
		
		TNAT_SDK_HandlerThread.postTask(new Runnable() {
			@Override
			public void run() {
				try {
					activities.put(activity.toString(), 0);

					if (activity.isChangingConfigurations()) {
						setIgnoreScreenRotation(true);
					}

					if (!getIgnoreScreenRotation()) {
						applicationStatus();
					}
				} catch (Exception e) {
					TNAT_SDK_Logger.e("onActivityStopped", "Error in onActivityStopped: " + e.getMessage(), e);
				}

			}
		});
	}

	/**
	 * Replaces the shared map, so constructing a new instance discards every tracked activity.
	 */
	private void updatedActivityMap() {
		activities = new HashMap<>();
	}

	public TNAT_SDK_BackgroundCheck() {

		updatedActivityMap();
	}

	/**
	 * Uses only the cached state, so UNKNOWN counts as background here.
	 */
	public static boolean isBackground() {
		return getAppState() != TUEnums.APP_STATE.FOREGROUND.getValue();
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so the original throwable propagates unchanged. The
		// declared return type lets callers write "throw sneakyThrow(...)".
		throw (T) thrown;
	}
}
