/*
 * Makes short blocking HTTP probes: checkUrlStatus sends a HEAD request and returns the status
 * code, and fetchPage GETs a page over HTTPS and returns its body as text. Both reject invalid
 * URLs up front and set 1-second connect and read timeouts. Around each request they tag the
 * current thread with the traffic tagger, then untag it and disconnect in finally. Failures give
 * -1 or null instead of exceptions.
 */
package app.net;

import android.webkit.URLUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import net.alletec.ThreadTrafficTagger;

public final class HttpProbe {

    public ThreadTrafficTagger threadTracker;

    public static final int DEFAULT_CODE = 0;

    static {
        Charset.forName("UTF-8");
    }

    public HttpProbe(ThreadTrafficTagger tagger) {
        this.threadTracker = tagger;
    }

    /**
     * Returns -1 for an invalid URL, an I/O error or a runtime error; the finally block still
     * untags and disconnects before the code is returned.
     */
    public final int checkUrlStatus(String urlString) {
        HttpURLConnection connection = null;
        if (URLUtil.isValidUrl(urlString)) {
            try {
                // Tagging happens inside try, so the finally untag runs even if tagging itself
                // throws.
                this.threadTracker.tagThread(Thread.currentThread());
                URL url = new URL(urlString);
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(1000);
                connection.setReadTimeout(1000);
                connection.setRequestMethod("HEAD");
                return connection.getResponseCode();
            } catch (IOException | RuntimeException unused) {
            } finally {
                this.threadTracker.untagThread(Thread.currentThread());
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        return -1;
    }

    public final String fetchPage(String urlString) {
        String str = null;
        Map<String, String> map = new HashMap<>();

        HttpsURLConnection httpsURLConnection = null;
        if (URLUtil.isValidUrl(urlString)) {
            try {
                this.threadTracker.tagThread(Thread.currentThread());
                URL url = new URL(urlString);
                // The cast fails for a plain http URL; the ClassCastException is caught and the
                // method returns null.
                httpsURLConnection = (HttpsURLConnection) url.openConnection();
                httpsURLConnection.setConnectTimeout(1000);
                httpsURLConnection.setReadTimeout(1000);
                httpsURLConnection.setRequestMethod("GET");
                for (String key : map.keySet()) {
                    httpsURLConnection.addRequestProperty(key, map.get(key));
                }

                httpsURLConnection.connect();
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                InputStream inputStream = httpsURLConnection.getInputStream();
                byte[] bArr = new byte[2048];
                // Reads until end of stream (-1) and appends only positive counts, so a
                // zero-length read just loops again.
                while (true) {
                    int read = inputStream.read(bArr);
                    if (read > 0) {
                        byteArrayOutputStream.write(bArr, 0, read);
                    }
                    if (read == -1) {
                        break;
                    }
                }
                // Decodes with the platform default charset.
                str = new String(byteArrayOutputStream.toByteArray());
            } catch (IOException | RuntimeException unused) {
                return str;
            } finally {
                this.threadTracker.untagThread(Thread.currentThread());
                if (httpsURLConnection != null) {
                    httpsURLConnection.disconnect();
                }
            }
        }

        return str;
    }
}
