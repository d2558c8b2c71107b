package app.sharecard;

import android.view.ViewTreeObserver;

/**
 * Counts the layout passes of the share card while it is laid out off screen, and stops listening
 * once the card has been laid out.
 */
public final class ShareLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final ShareCardBuilder builder;

    public ShareLayoutListener(ShareCardBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void onGlobalLayout() {
        // Counted before the width check, so the pass that finishes the layout is counted too.
        builder.setLayoutPassCount(builder.getLayoutPassCount() + 1);
        // A width of 0 means the card is not laid out yet. The listener stays registered and keeps
        // counting until a pass gives a width.
        if (builder.getShareLayout().getWidth() > 0) {
            builder.getShareLayout().getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }
}
