/*
 * Dismissible callback that shows a dialog explaining the app performance colours, anchored to the
 * fragment's apps list. It first gives the shared DrataDex a got-it button and then builds a
 * legend view. When the dialog host, the tips setting and the dialog view allow it, it swaps the
 * legend into the dialog's extension area and shows the dialog with the title and message stored
 * on the list's tag.
 */
package speedtest.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui2.PerformanceColors;
import callbacks.Dismissible;
import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView;
import dratadex.DrataDex;
import dratadex.StringPair;
import performance.rating.AppConfig;
import ui.MonsterPrefs;

// Local class defines a monster dialog listener for showing the performance legend.
public final class PerformanceLegendSetup implements Dismissible {
    public final SpeedTestFragment fragment;

    public PerformanceLegendSetup(SpeedTestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void dismiss() {
        if (fragment.dialogBuilder == null) {
            fragment.dialogBuilder = new DrataDex(fragment.adController);
        }
        fragment.dialogBuilder.setPrimaryButton(fragment.getString(R.string.got_it), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Got it button was clicked
                MonsterPrefs.getInstance().markPrefSet("pref_monster_dialog_apps");
                // Tips are turned off only if they are currently on.
                if (MonsterPrefs.getInstance().areTipsEnabled()) {
                    MonsterPrefs.getInstance().disableTips();
                }
            }
        });

        SpeedTestFragment fragment = PerformanceLegendSetup.this.fragment;
        // The legend is shown only when the apps list exists and is fully opaque; at any other
        // alpha, nothing more happens.
        if ((fragment.appsRecyclerView != null) && (fragment.appsRecyclerView.getAlpha() == 1.0F)) {
            // The title and message travel as the list's tag and are read back from the anchor
            // below; any other tag type stops the dialog from showing.
            fragment.appsRecyclerView.setTag(new StringPair(fragment.getString(R.string.monster_dialog_app_performance_title), fragment.getString(R.string.monster_dialog_app_performance_message)));

            boolean showRocketKey = AppConfig.meetsRocket(fragment.testResult);
            DrataDex dialog = fragment.dialogBuilder;
            View anchor = fragment.appsRecyclerView;
            // Inflated without a parent, so it can be added to the dialog's extension layout
            // afterwards.
            View legend = LayoutInflater.from(Application.getContext()).inflate(R.layout.monster_extension_dialog_legend, null);
            TextView awesomeLegend = (CircularTextView) legend.findViewById(R.id.awesomeLegend);
            PerformanceColors colors = PerformanceColors.INSTANCE;
            awesomeLegend.setTextColor(colors.getColorAwesomeText());
            ((CircularTextView) legend.findViewById(R.id.rocketLegend)).setTextColor(colors.getColorRocketText());
            // The rocket entry of the legend is visible only when AppConfig.meetsRocket accepts
            // the test result; otherwise GONE removes it from the layout.
            legend.findViewById(R.id.rocketGroup).setVisibility(showRocketKey ? View.VISIBLE : View.GONE);
            View[] extensions = {legend};
            // Attach the legend to the dialog and point it at the apps list.
            if (dialog.host.enabled && anchor != null) {
                if (MonsterPrefs.getInstance().areTipsEnabled() && dialog.dialogView != null) {
                    // Old extension views are cleared first so repeated calls don't stack several
                    // legends; null entries in the array are skipped.
                    dialog.clearExtensionViews();
                    dialog.extensionLayout = (LinearLayout) dialog.dialogView.findViewById(R.id.layoutExtension);
                    for (int index = 0; index < extensions.length; index++) {
                        View extension = extensions[index];
                        if (extension != null) {
                            dialog.extensionViews.add(extension);
                            dialog.extensionLayout.addView(extension);
                        }
                    }
                    Object tag = anchor.getTag();
                    if (tag instanceof StringPair) {
                        dialog.dialogView.setVisibility(View.VISIBLE);
                        dialog.anchorView = anchor;
                        StringPair texts = (StringPair) tag;
                        dialog.title = texts.first;
                        dialog.message = texts.second;
                        dialog.show(0);
                    }
                }
            }
        }
    }
}
