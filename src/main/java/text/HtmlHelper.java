package text;

import android.text.Html;
import android.text.Spanned;

/**
 * Reads HTML text of the app's strings into styled text.
 */
public final class HtmlHelper {
    private HtmlHelper() {
    }

    public static Spanned fromHtml(String source) {
        // The two-argument form needs API 24; LEGACY puts blank lines between block elements.
        return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
    }
}
