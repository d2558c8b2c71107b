package com.raltatia.sdk.framework;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.MediaItem;

final class TTQoSHLSExoPlayerUtil {

    public TTQoSHLSExoPlayerUtil() {}

    /**
     * Both branches wrap the Uri in a MediaItem: ExoPlayer 2.19 has no Uri overload of
     * createMediaSource, so useMediaItemFromUri no longer changes the result.
     */
    public static MediaSource buildHLSMediaSourceWithUri(Context context, Uri videoUri, boolean useMediaItemFromUri) {
        // Passes "exoplayer" as the user agent and no transfer listener.
        DefaultDataSourceFactory dataSourceFactory =
                new DefaultDataSourceFactory(context, "exoplayer", null);

        HlsMediaSource.Factory factory = new HlsMediaSource.Factory(dataSourceFactory);

        if (useMediaItemFromUri == false) {
            return factory.createMediaSource(MediaItem.fromUri(videoUri));
        } else {
            return factory.createMediaSource(MediaItem.fromUri(videoUri));
        }

    }

}
