package com.raltatia.sdk.framework;

import android.os.Parcelable;

import java.util.List;
import java.util.Map;

/**
 * An HTTP response the SDK downloaded: status, headers, body and the server's clock.
 */
interface TUHttpResponse extends Parcelable {

    /**
     * As a Parcelable, a response can travel in an Intent or Bundle.
     */
    int getResponseCode();

    Map<String, List<String>> getHeaders();

    byte[] getBody();

    String getBodyAsString();

    long getServerTimeInSecs();
}
