/*
 * Sits between callers and TUNetworkQueue, using operation tags to keep each kind of work from
 * being queued twice. Every public method that touches the list synchronizes on the list object
 * that TUNetworkQueue also locks, so checks and inserts happen as one step. Refused end-of-queue
 * adds are counted in failCount. After MAX_FAIL_COUNT of them in a row, the queue and the running
 * marker are cleared as if stuck.
 */
package com.raltatia.sdk.framework;

import java.util.ArrayList;
import java.util.LinkedList;

class TUNetworkQueue_Controller{
	private static final String TAG = "TUNetworkQueue_Controller";

	/**
	 * Tags identify operation kinds; queued entries and the executor's running marker are compared
	 * against them with equals.
	 */
	public static final String ServerResponseTestTag = "_SR";

	public static final String DownloadNewDSCTag = "_DSC";
	public static final String ThroughputTestTag = "_TP";
	public static final String VideoTestTag = "_V";
	public static final String ExportDBDataTag = "_E_DB";
	public static final String ArchiveDBDataTag = "_A_DB";
	public static final String ConnectionDetailsReporterTagMobile = "_CR_MOBILE";
	public static final String ConnectionDetailsReporterTagWiFi = "_CR_WIFI";
	public static final String ExportLogsSDKTag = "_E_LSDK";
	public static final String TracerouteTestTag = "_TR";

	/**
	 * Number of refused addToEndOfQueue calls since the last accepted one; it is reset only when
	 * an add succeeds.
	 */
	private static int failCount = 0;
	private static int MAX_FAIL_COUNT = 5;

	/**
	 * Refuses only when the same tag is running; otherwise it drops any queued copies of the tag
	 * and puts the new one at the front.
	 */
	public static boolean acceleratedNetworkOperation(final Runnable runnable, final String runTag){
		synchronized (getTheQueue()) {
			if (isCurrentlyRunning(runTag)) {
				return false;
			}
			removeAnyOldValuesFromQueue(runTag);
			TUNetworkQueue.addToFrontOfQueue(runnable, runTag);
			return true;
		}
	}

	public static boolean addToEndOfQueue(final Runnable runnable, final String runTag){
		synchronized (getTheQueue()) {
			if (shouldAddToQueue(runTag)) {
				TUNetworkQueue.addToEndOfQueue(runnable, runTag);
				return true;
			}
			return false;
		}
	}

	public static void flushOperationsQueue() {
		synchronized (getTheQueue()) {
			TUNetworkQueue.flushOperationsQueue();
		}
	}

	private static boolean isCurrentlyRunning(final String runTag){
		String runningOp = TUNetworkQueueExecutor.getCurrentlyRunningOperation();

		return (runningOp != null && runTag.equals(runningOp));
	}

	public static boolean isExportInQ(){
		synchronized (getTheQueue()) {
			return isCurrentlyRunning(ExportDBDataTag) || isObjectInQueue(ExportDBDataTag);
		}
	}

	/**
	 * Scans the whole list without stopping at the first match; callers hold the list lock.
	 */
	private static boolean isObjectInQueue(final String testTag) {
		LinkedList<TUNetworkQueue_Object> list = getTheQueue();

		boolean flag = false;

		for(int qPos = 0; qPos<list.size(); qPos++){
			TUNetworkQueue_Object OBJ = list.get(qPos);

			if(testTag.equals(OBJ.getTag())){
				flag = true;
			}
		}

		return flag;
	}

	public static boolean isVideoTestCurrentlyRunning(){
		String runningOp = TUNetworkQueueExecutor.getCurrentlyRunningOperation();

		return (runningOp != null && runningOp.equals(VideoTestTag));
	}

	public static void removeAnyOldValuesFromQueue(final String tag) {
		synchronized (getTheQueue()) {
			try {

				ArrayList<TUNetworkQueue_Object> objectsTooBeRemoved = new ArrayList<>();

				for (int qPos = 0; qPos < getNumberOfOperationsInTheQueue(); qPos++) {

					if (getTheQueue().size() == 0) {
						return;
					}

					TUNetworkQueue_Object OBJ = getTheQueue().get(qPos);

					// Null entries are collected too, so they are removed along with the matching
					// tag.
					if (OBJ == null || tag.equals(OBJ.getTag())) {
						objectsTooBeRemoved.add(OBJ);
					}
				}

				getTheQueue().removeAll(objectsTooBeRemoved);

				// If this tag is running, the marker is cleared unless the video test runs, which
				// lets startUpTaskExecutor start a worker again.
				if (isCurrentlyRunning(tag)) {
					if(!isVideoTestCurrentlyRunning()) {
						TUNetworkQueueExecutor.setCurrentlyRunningOperation(null);
					}
				}

			}
			catch (Exception e){
				TULog.utilitiesLog(TUBaseLogCode.WARNING.high, TAG, "Error while removing Object from Q: size:"+getTheQueue().size()+" tag:"+tag, e);
			}
		}

	}

	private static boolean shouldAddToQueue(final String runTag){
		// Example: after five refused adds failCount is 5, so the next call clears the marker and
		// flushes the queue; with both empty the tag is then accepted and failCount returns to 0.
		if(failCount >= MAX_FAIL_COUNT){
			TUNetworkQueueExecutor.setCurrentlyRunningOperation(null);
			flushOperationsQueue();
		}
		if(isCurrentlyRunning(runTag)){
			failCount++;
			return false;
		}

		// A duplicate queued while the video test runs is refused without counting toward the
		// flush.
		if(isObjectInQueue(runTag)){
			if(!isVideoTestCurrentlyRunning()){
				failCount++;
			}
			return false;
		}

		failCount = 0;
		return true;
	}

	public static LinkedList<TUNetworkQueue_Object> getTheQueue() {
		return TUNetworkQueue.getTheListOfOperations();
	}

	public static int getNumberOfOperationsInTheQueue(){
		return TUNetworkQueue.numberOfElementsInQueue();
	}
	
	public static TUNetworkQueue_Object retrieveFirstElementFromQueue(){
		return TUNetworkQueue.retrieveFirstElementFromQueue();
	}

	public static void startQueueExecutions(){
		TUNetworkQueue.startQueueExecutions();
	}

	public static void stopQueueExecutions(){
		TUNetworkQueue.stopQueueExecutions();
	}

}
