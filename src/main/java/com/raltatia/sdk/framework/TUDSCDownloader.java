package com.raltatia.sdk.framework;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

class TUDSCDownloader {

    private static final String TAG = "TUDSCDownloader";
    private static TUDSCDownloader tuDownloader = null;

    public static TUDSCDownloader getATuDownloader() {
        if (tuDownloader == null) tuDownloader = new TUDSCDownloader();
        return tuDownloader;
    }

    /**
     * Perform a download of a resource from a URL
     * This is a synchronous method that will block until a response is received
     * Note: a 4xx or 5xx response code still yields a TUHttpResponse, read from the
     * error stream, so you must switch on the response code to know whether or not it
     * was a success. If an exception is thrown, null is returned.
     *
     * @param pollingUrl the URL needed to download
     * @return the response received to the download request
     */
    private TUHttpResponse doRawBlockingDownload(URL pollingUrl) {

        TUHttpResponseDefault returnResponse = null;
        HttpURLConnection connection = null;

        if (pollingUrl != null) {

            try {

                TULog.utilitiesLog(TUBaseLogCode.INFO.low, TAG, "Downloading DSC", null);

                URLConnection urlConnection = pollingUrl.openConnection();

                // Non-HTTP schemes such as file: yield null, the same as a failure, so callers
                // cannot distinguish the two.
                if (!(urlConnection instanceof HttpURLConnection)) return null;

                connection = (HttpURLConnection) urlConnection;
                int responseCode = connection.getResponseCode();

                Map<String, List<String>> headerFields = connection.getHeaderFields();
                int contentLength = connection.getContentLength();
                InputStream input;
                // Error codes read from the error stream because getInputStream throws for
                // 4xx/5xx. The body is still returned so the caller can inspect it.
                if (isErrorResponse(responseCode)) {
                    input = connection.getErrorStream();
                } else {
                    input = connection.getInputStream();
                }

                byte[] bufferData = TUStandardByteProcessing.getDataFromInputStream(input, contentLength);

                // The stream is not closed if reading throws. The finally-disconnect is what
                // releases the connection in that case.
                input.close();

                returnResponse = new TUHttpResponseDefault(responseCode,
                        headerFields, bufferData, connection.getDate()/1000);

            } catch (Exception e) {

                TULog.utilitiesLog(TUBaseLogCode.DEBUG.high, TAG,
                        "Exception: " + e.getMessage(), e);
            } finally {
                if (connection != null) connection.disconnect();
            }
        }

        return returnResponse;
    }

    private boolean isErrorResponse(int responseCode) {
        String mStringCode = responseCode + "";
        // Matches any code whose decimal form starts with 4 or 5, e.g. 404 or 503. A non-standard
        // code like 42 or 5000 would also match.
        return (mStringCode.startsWith("4") || mStringCode.startsWith("5"));
    }

    public TUDSCDownloader() {

    }

    public TUHttpResponse downloadAsResponse(URL urlToHit) {
        return doRawBlockingDownload(urlToHit);
    }

}
