/*
 * Decides which of several apps bundling this SDK on one device should run it, with the instance
 * that registered earliest winning, and manages the one periodic JobScheduler job the SDK runs
 * under. Registering the receiver stamps this instance's start time. A request broadcast carries
 * the sender's stamp: the receiver yields if the sender is older, and otherwise replies with its
 * own stamp so that a newer sender yields. Yielding clears shouldStartSDK, and once
 * setInitTimeoutPassed(true) has been called it also stops the running SDK, cancels its pending
 * job, or sets the Android O stop flag. All state is static, so every caller shares one
 * registration, one timestamp and one decision.
 */
package com.raltatia.sdk.framework;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Build;


import java.util.List;

class TUOreoUtilities {

  /**
   * Schedule, cancel and pending-job lookup all use this one id, so the SDK has at most one
   * scheduled job.
   */
  private static final int JOB_ID = 11195028;

  public static final String REQUEST_SDK_RUNNING_ACTION = "REQUEST_SDK_RUNNING_ACTION";
  public static final String REQUEST_SDK_RUNNING_ACTION_NEW = "com.runningsdk.action.REQUEST_SDK_RUNNING_ACTION";

  public static final String RESPONSE_SDK_RUNNING_ACTION = "RESPONSE_SDK_RUNNING_ACTION";
  public static final String RESPONSE_SDK_RUNNING_ACTION_NEW = "com.runningsdk.action.RESPONSE_SDK_RUNNING_ACTION";

  public static final String REQUEST_SDK_RUNNING_PACKAGE_EXTRA = "REQUEST_SDK_RUNNING_PACKAGE_EXTRA";
  public static final String REQUEST_SDK_RUNNING_TS_EXTRA = "REQUEST_SDK_RUNNING_TS_EXTRA";
  public static final String REQUEST_SDK_RUNNING_IS_RUNNING_EXTRA = "REQUEST_SDK_RUNNING_IS_RUNNING_EXTRA";
  public static final int JOB_SHUTDOWN_DELAY_IN_MS = 30000;
  public static final int SEARCH_FOR_SISTER_APP_TIMEOUT = 3000;

  /**
   * Guards against registering sdkRunningReceiver twice and against unregistering it when it was
   * never registered.
   */
  private static boolean isRegisterSDKRunningReceiverRegistered = false;
  /**
   * Reset to true on each registration, and cleared once an older sister instance is seen.
   */
  private static boolean shouldStartSDK = true; // by default we start SDK
  /**
   * Wall-clock time of registration, and 0 after unregistering; a smaller stamp means an older
   * instance.
   */
  private static long sdkInitTimestamp;

  /**
   * While false, yielding only clears shouldStartSDK; once true, yielding also stops the SDK or
   * cancels its job.
   */
  private static boolean initTimeoutPassed; // If the timeout in search for sister apps already passed.
  private static BroadcastReceiver sdkRunningReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      handleRunningSDKReceiver(context, intent);
    }
  };

  /**
   * Static holder for job event callbacks; it is only stored and returned here.
   */
  private static TUOreoUtilities.JobFinisherListener jobFinisherListener = null;

  public TUOreoUtilities() {
  }

  /**
   * Runs only on API levels above N_MR1, which is O and later, and swallows any scheduler failure.
   */
  @TargetApi(Build.VERSION_CODES.O)
  public static void cancelSDKJob(final Context context) {
    try {
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
        JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);

        if (jobScheduler != null) {
          jobScheduler.cancel(JOB_ID);
        }
      }
    } catch (Exception ignored) {
    }
  }

  /**
   * The result includes this app's own receiver if it declares the action, so callers skip their
   * own package.
   */
  public static List<ResolveInfo> collectAppsWithSDK(Context context) {
    Intent intent = new Intent(REQUEST_SDK_RUNNING_ACTION_NEW, null);
    List<ResolveInfo> infoList = context.getPackageManager().queryBroadcastReceivers(intent, 0);
    return infoList;
  }

  public static JobFinisherListener getJobFinisherListener() {
    return jobFinisherListener;
  }

  /**
   * Handles both the old and the new action names, so old-style and new-style senders are treated
   * the same way.
   */
  public static void handleRunningSDKReceiver(Context context, Intent intent) {
    // Ignores broadcasts that this package sent itself, which implicit broadcasts would otherwise
    // deliver back to it.
    if (intent.getStringExtra(REQUEST_SDK_RUNNING_PACKAGE_EXTRA) != null && intent.getStringExtra(REQUEST_SDK_RUNNING_PACKAGE_EXTRA).equals(context.getPackageName())) {
      return;
    }

    if (intent.getAction().equals(REQUEST_SDK_RUNNING_ACTION) || intent.getAction().equals(REQUEST_SDK_RUNNING_ACTION_NEW)) {
      // A missing stamp defaults to this instance's own stamp, so it compares as equal and leads
      // to a reply rather than to yielding.
      long extraSisterAppSDKInitTimestamp = intent.getLongExtra(REQUEST_SDK_RUNNING_TS_EXTRA, sdkInitTimestamp);

      // Example: with our stamp at 1000, a sender stamped 900 is older, so we yield; a sender
      // stamped 1100 gets a reply carrying 1000.
      if (extraSisterAppSDKInitTimestamp < sdkInitTimestamp) {
        shouldStartSDK = false;

        if (initTimeoutPassed) {
          if (TNAT_EXTERNAL_Globals.isRunning()) {
            try {
              TNAT_SDK_Helper.fullStop(false, true);
            } catch (TUException e) {
              // ignore exception
            }
          } else {
            // If there is no JobScheduler or the lookup fails, isPendingSDKJob reports true, so
            // this path cancels the job.
            if (isPendingSDKJob(context, false)) {
              cancelSDKJob(context);
            } else {
              TNAT_EXTERNAL_Globals.setAndroidOStop(true);
            }
          }
        }
      } else { // this instance is older (start SDK)
        // Also reached when the two stamps are equal, so ties make both sides reply and neither
        // yields.
        sendBroadcastResponseTo3rdPartyIfShouldStart(context);
      }
    } else if (intent.getAction().equals(RESPONSE_SDK_RUNNING_ACTION) || intent.getAction().equals(RESPONSE_SDK_RUNNING_ACTION_NEW)) {
      long extraSisterAppSDKInitTimestamp = intent.getLongExtra(REQUEST_SDK_RUNNING_TS_EXTRA, sdkInitTimestamp);

      // A stamp of 0, which a sender sends after unregistering, is ignored, and so is a missing
      // stamp because it equals ours. Only a positive stamp that is older than ours makes this
      // instance yield. Replies are never answered, so the exchange ends here.
      if (extraSisterAppSDKInitTimestamp > 0 && extraSisterAppSDKInitTimestamp < sdkInitTimestamp) {
        shouldStartSDK = false;

        if (initTimeoutPassed) {
          if (TNAT_EXTERNAL_Globals.isRunning()) {
            try {
              TNAT_SDK_Helper.fullStop(false, true);
            } catch (TUException e) {
              // ignore exception
            }
          } else {
            if (isPendingSDKJob(context, false)) {
              cancelSDKJob(context);
            } else {
              TNAT_EXTERNAL_Globals.setAndroidOStop(true);
            }
          }
        }
      }
    }
  }

  public static boolean isShouldStartSDK() {
    return shouldStartSDK;
  }

  /**
   * Returns true if job JOB_ID is pending; with isAnaSDKJob set, it must also be an AnaSDKService
   * job, which is checked by searching the JobInfo text for that class name.
   */
  @TargetApi(Build.VERSION_CODES.O)
  public static boolean isPendingSDKJob(Context context, boolean isAnaSDKJob) {
    try {
      JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);

      if (jobScheduler != null) {
        final JobInfo pendingJob = jobScheduler.getPendingJob(JOB_ID);

        if (pendingJob != null) {
          if (isAnaSDKJob) {
            return pendingJob.toString().contains(AnaSDKService.class.getName());
          } else {
            return true;
          }
        } else {
          return false;
        }
      }

    } catch (Exception ignored) {
    }

    // Reached when there is no JobScheduler or when any call above throws.
    return true;
  }

  /**
   * Does nothing in a release where isNatRelease is true, so the timestamp is never set and no
   * sister messages are received.
   */
  public static void registerSisterAppSDKRunningReceiver(Context context) {
    if (TNAT_SDK_SystemConfiguration.isNatRelease()) {
      return;
    }
    if (!isRegisterSDKRunningReceiverRegistered) {
      shouldStartSDK = true;

      // The context-registered receiver listens only for the old action names; the new names reach
      // the explicit manifest receivers targeted by the senders.
      IntentFilter filter = new IntentFilter(REQUEST_SDK_RUNNING_ACTION);
      filter.addAction(RESPONSE_SDK_RUNNING_ACTION);
      // Stamped before registering, so no broadcast can be compared against a stale or zero
      // timestamp.
      sdkInitTimestamp = System.currentTimeMillis();
      isRegisterSDKRunningReceiverRegistered = true;

      TUUtilityFunctions.registerContextRegisteredBroadcastReceiver(
          context,
          sdkRunningReceiver,
          filter,
          TNAT_SDK_HandlerThread.getMainSDKHandler(),
          2
      );
    }
  }

  /**
   * Cancels job JOB_ID before scheduling it again, so calling this repeatedly replaces the job and
   * never adds a second one.
   */
  @TargetApi(Build.VERSION_CODES.O)
  public static void schedulePeriodicJob(Context appCtx, Class jobServiceClass) {
    JobScheduler jobScheduler = appCtx.getSystemService(JobScheduler.class);

    if (jobScheduler != null) {
      jobScheduler.cancel(JOB_ID);

      ComponentName jobService = new ComponentName(appCtx, jobServiceClass);
      JobInfo.Builder periodicion = new JobInfo.Builder(JOB_ID, jobService);

      // 900 * 1000 = 900000 ms, which is 15 minutes.
      periodicion.setPeriodic(900 * 1000); // every 15 minutes
      jobScheduler.schedule(periodicion.build());
    }
  }

  /**
   * Tells sister apps this instance's stamp and whether it is running, so a newer sender can yield
   * to it.
   */
  public static void sendBroadcastResponseTo3rdPartyIfShouldStart(Context context) {
    // Above TIRAMISU means API 34 and later, where each sister receiver is addressed directly.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
      List<ResolveInfo> infoList = collectAppsWithSDK(context);

      for (ResolveInfo info : infoList) {
        String packageName = info.activityInfo.packageName;

        if (packageName.equals(context.getPackageName())) {
          continue;
        } else {
          Intent intent = new Intent(RESPONSE_SDK_RUNNING_ACTION_NEW);
          // The target component is resolved with the request action even for a reply, so a
          // sister's receiver must handle both actions.
          intent.setComponent(new ComponentName(packageName, info.activityInfo.name));
          intent.putExtra(REQUEST_SDK_RUNNING_PACKAGE_EXTRA, context.getPackageName());
          intent.putExtra(REQUEST_SDK_RUNNING_TS_EXTRA, sdkInitTimestamp);
          intent.putExtra(REQUEST_SDK_RUNNING_IS_RUNNING_EXTRA, TNAT_EXTERNAL_Globals.isRunning());
          context.sendBroadcast(intent);
        }
      }
    } else {
      // On older API levels a single implicit broadcast reaches every receiver registered for the
      // old action name.
      Intent sdkReceivedActionOlder = new Intent(RESPONSE_SDK_RUNNING_ACTION);
      sdkReceivedActionOlder.putExtra(REQUEST_SDK_RUNNING_PACKAGE_EXTRA, context.getPackageName());
      sdkReceivedActionOlder.putExtra(REQUEST_SDK_RUNNING_TS_EXTRA, sdkInitTimestamp);
      sdkReceivedActionOlder.putExtra(REQUEST_SDK_RUNNING_IS_RUNNING_EXTRA, TNAT_EXTERNAL_Globals.isRunning());
      context.sendBroadcast(sdkReceivedActionOlder);
    }
  }

  /**
   * Asks sister apps to compare their stamps with ours; the same version split is used as for
   * replies.
   */
  public static void sendBroadcastToFind3rdPartyAppWithSDK(Context context) {
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
      List<ResolveInfo> infoList = collectAppsWithSDK(context);

      for (ResolveInfo info : infoList) {
        String packageName = info.activityInfo.packageName;

        if (packageName.equals(context.getPackageName())) {
          continue;
        } else {
          Intent intent = new Intent(REQUEST_SDK_RUNNING_ACTION_NEW);
          intent.setComponent(new ComponentName(packageName, info.activityInfo.name));
          intent.putExtra(REQUEST_SDK_RUNNING_PACKAGE_EXTRA, context.getPackageName());
          intent.putExtra(REQUEST_SDK_RUNNING_TS_EXTRA, sdkInitTimestamp);
          context.sendBroadcast(intent);
        }
      }
    } else {
      Intent sdkReceivedActionOlder = new Intent(REQUEST_SDK_RUNNING_ACTION);
      sdkReceivedActionOlder.putExtra(REQUEST_SDK_RUNNING_PACKAGE_EXTRA, context.getPackageName());
      sdkReceivedActionOlder.putExtra(REQUEST_SDK_RUNNING_TS_EXTRA, sdkInitTimestamp);
      context.sendBroadcast(sdkReceivedActionOlder);
    }
  }

  /**
   * Switches yielding from only clearing shouldStartSDK to actively stopping the SDK.
   */
  public static void setInitTimeoutPassed(boolean initTimeoutPassed) {
    TUOreoUtilities.initTimeoutPassed = initTimeoutPassed;
  }

  public static void setJobFinisherListener(TUOreoUtilities.JobFinisherListener callback) {
    jobFinisherListener = callback;
  }

  /**
   * Zeroes the stamp before unregistering, so any later reply carries 0, which the response branch
   * ignores.
   */
  public static void unregSisterAppSDKRunningReceiver(Context context) {
    if (isRegisterSDKRunningReceiverRegistered) {
      sdkInitTimestamp = 0L;
      context.unregisterReceiver(sdkRunningReceiver);
      isRegisterSDKRunningReceiverRegistered = false;
    }
  }

  /**
   * Callbacks for the test and export phases of the job, reached through the static
   * jobFinisherListener holder.
   */
  public interface JobFinisherListener {
    void passiveTestStart();

    void exportFinished(boolean isFinished);

    void activeTestStarted();

    void activeTestFinished();
  }
}
