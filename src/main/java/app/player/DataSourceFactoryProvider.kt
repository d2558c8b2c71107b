/*
 * Builds the HTTP data source factory and adds an "exoPlayer" user agent only when the version
 * check finds ExoPlayer below 2.16.
 */
package app.player

import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.HttpDataSource

class DataSourceFactoryProvider(
    val checker: ExoPlayerVersionChecker
) {

    fun createDataSourceFactory(): HttpDataSource.Factory {
        // If the version cannot be read it counts as 0, which takes this branch.
        return if (ExoPlayerVersionChecker.isVersionBelow2016()) {
            DefaultHttpDataSource.Factory().setUserAgent("exoPlayer")
        } else {
            DefaultHttpDataSource.Factory()
        }
    }
}
