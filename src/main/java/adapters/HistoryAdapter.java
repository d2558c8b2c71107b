/*
 * Binds saved speed-test results to history rows. The public items list is filled from outside and
 * only read here. Each row shows the result's name, its time, and latency with both speeds, and a
 * tap hands the row's result to callback.
 */
package adapters;

import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import callbacks.HistoryCallback;
import callbacks.ResultListener;
import meteor.test.and.grade.internet.connection.speed.R;
import results.ResultItem;
import results.SpeedTestResult;

/**
 * Rows of the history list: one saved speed-test result each.
 */
public final class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.Holder> {
    /**
     * May be null; a tap then does nothing.
     */
    public final HistoryCallback callback;
    public final ResultListener resultListener;
    public final List<ResultItem> items = new ArrayList<>();

    public HistoryAdapter(HistoryCallback callback, ResultListener resultListener) {
        this.callback = callback;
        this.resultListener = resultListener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // The result is read at bind time and captured by the click listener, so a tap reports the
        // result last bound to this row.
        SpeedTestResult result = items.get(position).result;
        holder.name.setText(result.name != null ? result.name : "");
        // Shown as year-month-day then hours:minutes in 24-hour form.
        holder.time.setText(DateFormat.format("yyyy-MM-dd HH:mm", result.time));
        // Locale.US keeps ASCII digits whatever the device locale. For example, latency 35 with
        // speeds 20000 and 5000 shows "35 ms | 20000 kbps | 5000 kbps".
        holder.values.setText(String.format(Locale.US, "%d ms | %d kbps | %d kbps",
                result.latency, result.downloadSpeed, result.uploadSpeed));
        // The listener is set again on every bind because holders are reused for other positions.
        holder.itemView.setOnClickListener(v -> {
            if (callback != null) {
                callback.onResultSelected(result);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** The views of one row. */
    public static final class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView time;
        final TextView values;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.tvHistoryName);
            time = view.findViewById(R.id.tvHistoryTime);
            values = view.findViewById(R.id.tvHistoryValues);
        }
    }
}
