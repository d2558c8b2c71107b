/*
 * Sets each tab's text to the title of the tab item at the same position, as TabLayoutMediator
 * asks for one tab at a time.
 */
package config;

import androidx.annotation.NonNull;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.List;

import tabs.TabItem;

/**
 * Names the main screen's tabs after their tab items.
 */
public final class TabTitleConfigurator implements TabLayoutMediator.TabConfigurationStrategy {
    private final List<TabItem> items;
    private final int maxLines;

    public TabTitleConfigurator(List<TabItem> items, int maxLines) {
        this.items = items;
        this.maxLines = maxLines;
    }

    @Override
    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
        // Position indexes straight into items, so the list needs at least as many entries as the
        // pager has pages.
        tab.setText(items.get(position).title);
    }
}
