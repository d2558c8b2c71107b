package app.device;

import android.view.View;

/**
 * View.setOnReceiveContentListener exists only from API level 31.
 */
public final class ContentMimeHelper {

    // Removes any content receiver registered for the given MIME types.
    public static void setReceiveMimeTypes(View view, String[] mimeTypes) {
        view.setOnReceiveContentListener(mimeTypes, null);
    }
}
