/*
 * Shows the data-collection agreement screen and wires it to an AgreementPresenter built from
 * prefs, the data-collection service and a background executor. The accept and dismiss buttons
 * delegate to listeners that hold this activity. Two text blocks are rendered from HTML resources,
 * and their links are routed through one shared AgreementStatusListener.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.ui.AgreementAcceptClickListener;
import app.ui.AgreementBackClickListener;
import app.ui.AgreementStatusListener;
import app.ui.BaseActivity;
import app.ui2.AnalyticsTracker;
import app.ui2.UiUtils;
import util.LogFileNames;
import agreement.AgreementPresenter;
import agreement.AgreementRepository;
import agreement.AgreementView;
import koin.bridge.ServiceLocator;
import ui.MonsterPrefs;
import datacollection.DataCollectionService;

import meteor.test.and.grade.internet.connection.speed.R;

public class AgreementActivity
    extends BaseActivity
    implements AgreementView
{
    public static final int defaultValue = 0;

    public ProgressBar progressBar;

    public Button agreeButton;

    public AgreementPresenter presenter;

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        UiUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);

        // The repository is given the shared AsyncTask thread pool as its executor. The presenter
        // is assigned here, before trackScreen is called on it below.
        presenter = new AgreementPresenter(this, new AgreementRepository(
            MonsterPrefs.getInstance(),
            ServiceLocator.get(DataCollectionService.class),
            AsyncTask.THREAD_POOL_EXECUTOR)
            , AnalyticsTracker.INSTANCE);
			
        progressBar = (ProgressBar) findViewById(R.id.loadingProgress);

        agreeButton = (Button) findViewById(R.id.buttonAgree);
        agreeButton.setOnClickListener(new AgreementAcceptClickListener(this));

        View dismissButton = findViewById(R.id.dismissButton);
        dismissButton.setOnClickListener(new AgreementBackClickListener(this));

        presenter.trackScreen("agreement_shown");

        TextView agreementDescription = (TextView) findViewById(R.id.descriptionAgreement);
        // LinkMovementMethod is what makes the anchor spans set on this view clickable.
        agreementDescription.setMovementMethod(LinkMovementMethod.getInstance());

        AgreementStatusListener statusListener = new AgreementStatusListener(this);

        String gdprContent = getResources().getString(R.string.gdpr_content);
        // Both sides are lowercased so the contains check ignores case. The link text inserted
        // below is this lowercase form, whatever case the phrase has in gdprContent.
        String spanTitle = getResources().getString(R.string.on_first_start_message_settings_span).toLowerCase();

        // If the content does not contain the settings phrase, the text is shown without that
        // link.
        if (gdprContent.toLowerCase().contains(spanTitle)) {
            // Wraps the phrase in an anchor whose href uses the internal: scheme and names the
            // settings activity class. fromHtml then turns the anchor into a link span.
            String coloredTitle = "<a href=\"internal:meteor.test.and.grade.internet.connection.speed.activities.SettingsDataCollectionActivity\">" + spanTitle + "</a>";
            gdprContent = gdprContent.replaceAll(LogFileNames.caseInsensitive("(?i)", spanTitle), coloredTitle);
        }

        Spanned spanned = UiUtils.fromHtml(gdprContent);
        // Both text blocks use the same listener, so link clicks from either block reach one
        // handler.
        Spanned linkified = UiUtils.linkifyUrls(spanned, statusListener);
        agreementDescription.setText(linkified);

        TextView privacyPolicyText = (TextView) findViewById(R.id.privacyPolicyText);
        privacyPolicyText.setMovementMethod(LinkMovementMethod.getInstance());
        String text = getResources().getString(R.string.gdpr_privacy_policy_text);
        Spanned spanned2 = UiUtils.fromHtml(text);
        Spanned linkified2 = UiUtils.linkifyUrls(spanned2, statusListener);
        privacyPolicyText.setText(linkified2);
    }
}
