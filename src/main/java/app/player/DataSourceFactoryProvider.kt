package app.player

import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import locationsync.HttpDataSourceFactory
import locationsync.LocationApi

class DataSourceFactoryProvider(
    val checker: ExoPlayerVersionChecker
) {

    fun createDataSourceFactory(): HttpDataSourceFactory.Factory {
        // Below 2.16, including an undetectable version reported as 0, ExoPlayer's default HTTP
        // factory is used.
        return if (ExoPlayerVersionChecker.isVersionBelow2016()) {
            DefaultHttpDataSourceFactory("exoPlayer") as HttpDataSourceFactory.Factory
        } else {
            LocationApi.Builder().also { it.init() }
        }
    }
}
