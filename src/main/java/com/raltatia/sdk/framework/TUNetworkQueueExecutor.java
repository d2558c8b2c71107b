/*
 * Drains TUNetworkQueue on one background thread named TUNetQ, running one operation at a time
 * with a 500 ms pause between operations. The static currentlyRunningOperation holds the tag of
 * the running operation, which the controller reads for deduplication. It also marks that a worker
 * exists: startUpTaskExecutor starts a thread only while it is null, and the worker clears it on
 * exit.
 */
package com.raltatia.sdk.framework;

class TUNetworkQueueExecutor{
	private static final String TAG = "TUNetworkQueueExecutor";

	/**
	 * Pending count above which, after an operation finishes, the whole backlog is discarded.
	 */
	private static int buffereQueueSizeLimit = 6;
	private static String currentlyRunningOperation;
	private static Runnable run = new Runnable() {
		@Override
		public void run() {
			// Locks the shared Runnable instance, so a second thread started with it waits until
			// the first has left the loop.
			synchronized (this) {
				try {

					// Before SDK initialization the worker exits at once; the finally block still
					// clears the marker so a later call can start a new worker.
					if(!TNAT_EXTERNAL_Globals.isInitialized()){ return; }

					while (TUNetworkQueue.numberOfElementsInQueue() != 0) {
						if(!TUNetworkQueue.isRunQueue())break;
						TUNetworkQueue_Object networkObject = TUNetworkQueue_Controller.retrieveFirstElementFromQueue();
						// Null means the queue was emptied or stopped between the size check and
						// the pop.
						if(networkObject == null)break;
						currentlyRunningOperation = networkObject.getTag();
						TULog.utilitiesLog(TUBaseLogCode.INFO.high, TAG, "NETWORK Q: RUN " + currentlyRunningOperation, null);
						Runnable runny = networkObject.getRunnable();
						if(runny != null) {
							runny.run(); /// This will block the thread while the above operation completes.
						}
						// Example: if 7 operations were queued while this one ran, 7 > 6 and all
						// of them are dropped.
						if(TUNetworkQueue_Controller.getNumberOfOperationsInTheQueue() > buffereQueueSizeLimit){
								/// The queues have got full up. Empty them, it means a backlog has occurred.
								TUNetworkQueue_Controller.flushOperationsQueue();
						}
						TNAT_SDK_Logger.i(TAG, "COMPLETED FOR: "+currentlyRunningOperation);
						Thread.sleep(500);
					}

				}
				catch (Exception e){
					TULog.utilitiesLog(TUBaseLogCode.WARNING.high, TAG, "Error while processing network object. " + e.getMessage(), e);
					// Any exception from an operation also discards all queued work.
					TUNetworkQueue_Controller.flushOperationsQueue();
				}
				finally {
					currentlyRunningOperation = null;
				}
			}
		}
	};

	public static String getCurrentlyRunningOperation() {
		return currentlyRunningOperation;
	}

	public  synchronized static void startUpTaskExecutor(){

		// With nothing queued no thread is started; the marker is cleared only when the video test
		// is not the running operation.
		if(TUNetworkQueue_Controller.getNumberOfOperationsInTheQueue() == 0){
			if( ! TUNetworkQueue_Controller.isVideoTestCurrentlyRunning()){
				currentlyRunningOperation = null;
			}
			return;
		}

		if(currentlyRunningOperation == null){
			// Placeholder tag set before the thread starts, so later calls, serialized by this
			// method's class lock, see a worker as present and do not start another.
			currentlyRunningOperation = "temp";
			try {
				Thread thread = new Thread(run);
				thread.setName("TUNetQ");
				thread.setUncaughtExceptionHandler(TNAT_SDK_UncaughtExceptionHandler.getInstance());
				thread.start();
			}
			catch(OutOfMemoryError e){
				TULog.utilitiesLog(TUBaseLogCode.ERROR.low, TAG, "OOM while creating NetQueue thread.", null) ;
				currentlyRunningOperation = null;
			}
			catch(Exception e){
				TULog.utilitiesLog(TUBaseLogCode.ERROR.low, TAG, "Exception while creating NetQueue thread.", e);
				// On any failure to create or start the thread the marker is reset, so the next
				// call can try again.
				currentlyRunningOperation = null;

			}
			catch(InternalError e){
				TULog.utilitiesLog(TUBaseLogCode.ERROR.low, TAG, "InternalError while creating NetQueue thread.", null);
				currentlyRunningOperation = null;
			}
		}
	}

	public static void setCurrentlyRunningOperation(String currentlyRunningOperation) {
		TUNetworkQueueExecutor.currentlyRunningOperation = currentlyRunningOperation;
	}

}
