/*
 * Lists past speed test results from a time window chosen by the slider value 0 to 3. loadHistory
 * runs LoadHistoryTask on the thread pool, which turns the slider value into a start time and
 * queries the database. The resulting list goes to HistoryListUpdater, which refills the adapter
 * and the header. onPause detaches item listeners and pending item callbacks, while the items
 * themselves stay in the adapter.
 */
package speedtest.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import adapters.HistoryAdapter;
import callbacks.FragmentListener;
import callbacks.HistoryCallback;
import callbacks.ResultListener;
import callbacks.TimeSliderListener;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.TimeSlider;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import results.ResultItem;
import app.storage.choice.SpeedTestDao;
import swipe.ItemTouchCallback;
import app.ui2.TimeRange;
import app.ui2.UiUtils;

/**
 * This fragment is displayed to show a history of past speed test results.
 */
public class HistoryFragment extends Fragment implements TimeSliderListener {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Defaults to 3, the three-month window; 0, 1 and 2 select a day, a week and a month.
     */
    public int sliderValue = 3;
    public HistoryAdapter adapter;
    public RecyclerView historyList;
    public TextView listHeader;
    public TextView noResultsText;
    public HistoryCallback callback;

    public final void loadHistory() {
        if (!UiUtils.isFragmentActive(this)) {
            return;
        }

        // THREAD_POOL_EXECUTOR lets this query run alongside other AsyncTasks instead of queuing
        // behind them on the default serial executor.
        new LoadHistoryTask(this).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, sliderValue);
    }

    public static final class LoadHistoryTask extends AsyncTask<Integer, Void, Object> {
        //Hold only a weak reference to the fragment
        public WeakReference<HistoryFragment> fragmentRef;

        public LoadHistoryTask(HistoryFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }
        @Override
        public final List doInBackground(Integer... params) {
            final int sliderValue = params[0];
            final HistoryFragment fragment = fragmentRef.get();
            final TimeRange range;
            if (fragment != null) {
                // Any value outside 0 to 3 falls back to three months.
                switch (sliderValue) {
                    case 0:
                        range = TimeRange.DAY;
                        break;
                    case 1:
                        range = TimeRange.WEEK;
                        break;
                    case 2:
                        range = TimeRange.MONTH;
                        break;
                    case 3:
                        range = TimeRange.THREE_MONTHS;
                        break;
                    default:
                        range = TimeRange.THREE_MONTHS;
                        break;
                }

                final SpeedTestDatabase resultDB = SpeedTestDatabase.getInstance(fragment.getContext());
                final SpeedTestDao dao = resultDB.speedTestDao();
                long now = System.currentTimeMillis();
                long length;
                if (range == TimeRange.DAY) {
                    Calendar c = Calendar.getInstance();
                    length = c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);
                    // round down to the start of the local day
                    now = (now + length) / TimeUnit.DAYS.toMillis(1) * TimeUnit.DAYS.toMillis(1);
                } else {
                    length = range.getLengthMillis();
                }
                // For DAY, now holds the floored shifted time, so subtracting the offset again
                // yields local midnight in epoch millis. With a +2 h offset and now at 90,000,000
                // ms, the shifted value 97,200,000 floors to 86,400,000, and the query starts at
                // 79,200,000, which is 00:00 local. Other ranges simply look back their length
                // from the current time.
                return dao.getResultsByTime(now - length);
            } else {
                // A collected fragment yields an empty list, and onPostExecute then finds no
                // fragment to update.
                return new ArrayList();
            }
        }

        @Override
        public final void onPostExecute(Object objResults) {
            final List results = (List) objResults;
            super.onPostExecute(results);
            HistoryFragment parentFragment = fragmentRef.get();
            // Both the fragment and its activity must still exist. onPostExecute already runs on
            // the UI thread, so runOnUiThread runs the updater right away.
            if (parentFragment != null && parentFragment.getActivity() != null) {
                parentFragment.getActivity().runOnUiThread(new HistoryListUpdater(parentFragment, results));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater localInflater = LayoutInflater.from(getActivity());
        View view = localInflater.inflate(R.layout.fragment_history, container, false);
        noResultsText = view.findViewById(R.id.tvNoResults);
        ((FragmentListener) getContext()).onFragmentReady(this);
        historyList = view.findViewById(R.id.recyclerViewHistory);
        historyList.setLayoutManager(new LinearLayoutManager(getContext()));
        TimeSlider slider = view.findViewById(R.id.timeSlider);
        slider.setOnTimeSliderValueChange(this);
        slider.setValue(sliderValue);
        listHeader = view.findViewById(R.id.tvHistoryListHeader);

        // The activity must implement ResultListener, otherwise this cast throws.
        adapter = new HistoryAdapter(callback, (ResultListener)getActivity());
        historyList.setAdapter(adapter);
        // Swipe gestures on the rows are handled by ItemTouchCallback on the same adapter.
        ItemTouchHelper swipeHelper = new ItemTouchHelper(
                new ItemTouchCallback(adapter, getActivity()));
        swipeHelper.attachToRecyclerView(historyList);
        // Called last because the updater reads adapter, listHeader, historyList and
        // noResultsText, so all of them must already be assigned.
        loadHistory();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // There is nothing to detach if the view was never created.
        if (adapter == null) {
            return;
        }
        // Items keep their data; only their listeners and queued runnables are dropped, so no
        // queued item work runs while paused.
        if (adapter.items != null) {
            // clear the item listeners
            for (ResultItem item : adapter.items) {
                item.listener = null;
            }

            // remove pending callbacks
            for (ResultItem item : adapter.items) {
                if (item.handler != null && item.pendingRunnable != null) {
                    item.handler.removeCallbacks(item.pendingRunnable);
                }
            }
        }
    }
}
