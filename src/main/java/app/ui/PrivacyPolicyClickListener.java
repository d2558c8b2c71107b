/*
 * A click on a TextView whose text is Spanned opens the URL of its first URLSpan with a view
 * intent and logs an analytics event; plain text or text without links does nothing.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import app.ui2.AnalyticsTracker;

/**
 * Opens the privacy policy linked in the clicked text.
 */
public final class PrivacyPolicyClickListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        CharSequence text = ((TextView) view).getText();
        if (!(text instanceof Spanned)) {
            return;
        }
        URLSpan[] links = ((Spanned) text).getSpans(0, text.length(), URLSpan.class);
        if (links.length > 0) {
            AnalyticsTracker.INSTANCE.trackEvent("privacy_policy_visit_link_settings");
            // Only the first link is used when the text holds several.
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(links[0].getURL())));
        }
    }
}
