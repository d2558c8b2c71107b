/*
 * Applies a newly loaded result list to the history screen on the UI thread. It replaces the
 * adapter's items, writes a header with the result count and total data used, and switches between
 * the list and the no-results text. A null list only cancels the old items' pending callbacks and
 * changes nothing else.
 */
package speedtest.ui;

import android.view.View;

import java.util.List;
import java.util.Locale;

import adapters.HistoryAdapter;
import logging.ErrorLogger;
import meteor.test.and.grade.internet.connection.speed.R;
import results.ResultItem;
import results.SpeedTestResult;

/**
 * A callback for updating the history list asynchronously.
 */
public final class HistoryListUpdater implements Runnable {
    public final HistoryFragment fragment;
    public final List results;

    public HistoryListUpdater(HistoryFragment fragment, List results) {
        this.fragment = fragment;
        this.results = results;
    }

    @Override
    public void run() {
        HistoryAdapter adapter = fragment.adapter;
        // remove pending callbacks of the old items
        for (ResultItem item : adapter.items) {
            if (item.handler != null && item.pendingRunnable != null) {
                item.handler.removeCallbacks(item.pendingRunnable);
            }
        }
        if (results != null) {
            int oldSize = adapter.items.size();
            int newSize = results.size();
            // All old rows are removed and all new rows inserted with two range notifications,
            // rather than by comparing the lists.
            adapter.items.clear();
            adapter.notifyItemRangeRemoved(0, oldSize);
            for (Object newResult : results) {
                adapter.items.add(new ResultItem((SpeedTestResult) newResult, true));
            }
            adapter.notifyItemRangeInserted(0, newSize);
        }

        if (results == null) {
            return;
        }

        long totalDataUsed = 0L;
        // results is non-null past this point.
        for (Object newResult : results) {
            SpeedTestResult result = (SpeedTestResult) newResult;
            totalDataUsed += result.downloadSize + result.uploadSize;
        }

        // Download plus upload sizes are divided by 1000 twice with integer truncation, so a sum
        // of 4,700,000 shows as 4.
        totalDataUsed /= 1000L;
        totalDataUsed /= 1000L;

        String headerText = String.format(Locale.US, "%d Results | %d MB of data used", results.size(), totalDataUsed);

        // The localized format needs the fragment to be attached; when getString throws
        // IllegalStateException, the English text built above is kept.
        try {
            headerText = String.format(fragment.getString(R.string.data_used_header), results.size(), totalDataUsed);
        } catch (IllegalStateException e) {
            ErrorLogger.e(e);
        }
        fragment.listHeader.setText(headerText);
        fragment.historyList.setVisibility(results.isEmpty() ? View.GONE : View.VISIBLE);
        fragment.listHeader.setVisibility(results.isEmpty() ? View.GONE : View.VISIBLE);
        fragment.noResultsText.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
