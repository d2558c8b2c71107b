/*
 * Supplies the main screen's pages to a ViewPager2 by position: 0 is the speed test, 1 the map, 2
 * the coverage map and 3 the history.
 */
package adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import coveragemap.CoverageMapFragment;
import speedtest.ui.HistoryFragment;
import speedtest.ui.SpeedTestFragment;
import ui.map.MapFragment;

/**
 * The four pages of the main screen: speed test, map, coverage and history.
 */
public final class MainPagerAdapter extends FragmentStateAdapter {

    public MainPagerAdapter(FragmentActivity activity) {
        super(activity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Any position outside 1 to 3, including 0, gives the speed-test page.
        switch (position) {
            case 1:
                return new MapFragment();
            case 2:
                return new CoverageMapFragment();
            case 3:
                return new HistoryFragment();
            default:
                return new SpeedTestFragment();
        }
    }

    @Override
    public int getItemCount() {
        // Must agree with the cases above; a larger count would show extra speed-test pages.
        return 4;
    }
}
