/*
 * Holds the pending network operations as one static list of tagged runnables, guarded by
 * synchronizing on the list itself, plus a run flag that gates both dequeuing and the starting of
 * the executor. Adds at either end wake TUNetworkQueueExecutor while the flag is set. Stopping
 * only clears the flag, so queued entries stay until execution is started again or the queue is
 * flushed.
 */
package com.raltatia.sdk.framework;

import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

class TUNetworkQueue{
	private static final String TAG = "TUNetworkQueue";
	private static AtomicBoolean runQueue = new AtomicBoolean(true);
	/**
	 * The same object is returned by getTheListOfOperations, and callers synchronize on it to
	 * share this lock.
	 */
	private static final LinkedList<TUNetworkQueue_Object> linky = new LinkedList<>();

	public static void addToEndOfQueue(Runnable runnable, String tag){
		TNAT_SDK_Logger.i(TAG, "Adding to Queue " + tag);
		synchronized (linky){
			linky.add(new TUNetworkQueue_Object(runnable, tag));
			if(runQueue.get()){
				TUNetworkQueueExecutor.startUpTaskExecutor();
			}
		}
	}

	public static void addToFrontOfQueue(Runnable runnable, String tag){
		TNAT_SDK_Logger.i(TAG, "Adding to Queue " + tag);
		synchronized (linky){
			// push inserts at the head, so this entry is dequeued before everything already
			// waiting.
			linky.push(new TUNetworkQueue_Object(runnable, tag));
			if(runQueue.get()){
				TUNetworkQueueExecutor.startUpTaskExecutor();
			}
		}
	}

	public static void flushOperationsQueue(){
		synchronized (linky){
			linky.clear();
		}
	}

	public static LinkedList<TUNetworkQueue_Object> getTheListOfOperations() {
		return linky;
	}

	public static boolean isRunQueue() {
		return runQueue.get();
	}
	
	public static int numberOfElementsInQueue(){
		// Read without the list lock, so the size can change right after it is returned.
		return linky.size();
	}

	public static TUNetworkQueue_Object retrieveFirstElementFromQueue(){
		try {
			synchronized (linky) {
				if (linky.isEmpty()) {
					return null;
				} else {
					// While the run flag is false nothing is removed and null is returned, which
					// makes the executor loop stop.
					return runQueue.get() ? linky.pop() : null;
				}
			}
		}
		catch(Exception e){
			TULog.utilitiesLog(TUBaseLogCode.WARNING.low, TAG, "Error retrieve first element from queue:", e);
		}
		return null;
	}
	public static void setRunQueue(boolean runQueue) {
		TUNetworkQueue.runQueue.set(runQueue);
	}

	public static void startQueueExecutions(){
		runQueue.set(true);
		TUNetworkQueueExecutor.startUpTaskExecutor();
	}
	
	public static void stopQueueExecutions(){
		runQueue.set(false);
	}

}
