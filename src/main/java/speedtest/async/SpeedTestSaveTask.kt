/*
 * Saves a speed test result off the main thread and then shows it on the speed test screen.
 * onPreExecute sets a saving flag in NetworkChecker, and onPostExecute clears it. onPostExecute
 * acts only when a callback is set: it casts the callback to SpeedTestCallback and updates that
 * callback's fragment.
 */
package speedtest.async

import android.os.AsyncTask
import app.storage.choice.SpeedTestDao
import app.networkstate.ConnectionType
import app.networkstate.NetworkUiState
import network.NetworkChecker
import results.SpeedTestResult
import speedtest.ui.SpeedTestCallback
import speedtest.ui.SpeedTestFragment

internal class SpeedTestSaveTask(
    var result: SpeedTestResult?,
    var callback: SpeedTestSaveTask.Callback?,
    var repository: SpeedTestDao
) : AsyncTask<Void, Void, SpeedTestResult?>() {

    override fun onPreExecute() {
        NetworkChecker.setSavingResult(true)
    }

    /**
     * A null result skips the insert and returns null; when a callback is set, the !! in
     * onPostExecute then throws.
     */
    override fun doInBackground(vararg params: Void?): SpeedTestResult? {
        val styleBox = result?.apply {
            id = repository.insert(this)
        }
        return styleBox
    }

    override fun onPostExecute(speedTestResult: SpeedTestResult?) {
        NetworkChecker.setSavingResult(false)
        callback?.apply {
            with(this as SpeedTestCallback) {
                fragment.startTime = speedTestResult!!.id
                fragment.appsAdapter.apply {
                    with(this) {
                        hasResult = true
                        currentResult = speedTestResult
                        refresh()
                    }
                }

                fragment.showResults()

                // The connection result is shown only when a start listener exists and the
                // fragment still has a context.
                fragment.startListener?.apply {
                    cancel()
                    fragment.context?.apply {
                        // Code 0 maps to MOBILE, 1 to WIFI and any other value to NONE; the raw
                        // code is also passed on.
                        when (fragment.testResult!!.connectionType) {
                            0 -> ConnectionType.MOBILE
                            1 -> ConnectionType.WIFI
                            else -> ConnectionType.NONE
                        }.run {
                            val networkUiState = NetworkUiState(
                                fragment.testResult!!.networkType,
                                this,
                                fragment.testResult!!.connectionType,
                                fragment.testResult!!.networkName.orEmpty(),
                                fragment.testResult!!.networkNameSim.orEmpty()
                            )

                            SpeedTestFragment.showConnectionResult(fragment, this@apply, true, networkUiState)
                        }

                    }
                }
            }
        }
    }

    internal interface Callback
}
