/*
 * Sends one file's bytes as the body of an HTTP POST and reports whether the server accepted it.
 * upload returns false at once for a missing file, sets the hash and salt headers from
 * TUHashFactory, and streams the file in 8 KiB chunks under a fixed Content-Length. Any exception
 * is logged and gives false, and the connection is disconnected on every path.
 */
package com.raltatia.sdk.framework;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads a file (the SDK database) by HTTP POST, with the file's hash and salt as headers so
 * the server can tell repeats apart.
 */
final class TUDBExporter {
    private static final String TAG = "TUDBExporter";

    private TUDBExporter() {
    }

    /** True when the server answered 2xx. */
    static boolean upload(Context context, File file, String url) {
        // A missing file returns false before any connection is opened.
        if (!file.exists()) {
            return false;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            // Headers have to be set before getOutputStream opens the connection, because
            // HttpURLConnection rejects header changes after that.
            connection.setRequestProperty("X-File-Hash", TUHashFactory.createFileHash(file));
            connection.setRequestProperty("X-File-Salt", TUHashFactory.getSalt(file,
                    TNAT_INTERNAL_Globals.getDeploymentToken(), context.getPackageName()));
            // Declaring the length lets the body stream without being buffered. If the file
            // changes size during the copy, the byte count no longer matches, and the exception
            // path returns false.
            connection.setFixedLengthStreamingMode(file.length());
            try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            int code = connection.getResponseCode();
            // Only 200–299 count: 204 gives true, while 304 or 500 gives false.
            return code >= 200 && code < 300;
        } catch (Exception e) {
            TNAT_SDK_Logger.w(TAG, "Export failed: " + e.getMessage());
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
