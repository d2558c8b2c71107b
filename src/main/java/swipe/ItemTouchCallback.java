/*
 * Lets history rows be swiped left or right but not dragged. A swipe removes the row's item from
 * the adapter's list and notifies the adapter. It then hands the removed item's result to the
 * activity as a ResultListener.
 */
package swipe;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import adapters.HistoryAdapter;
import callbacks.ResultListener;
import results.ResultItem;

/**
 * Swiping a history row away deletes its result.
 */
public final class ItemTouchCallback extends ItemTouchHelper.SimpleCallback {
    private final HistoryAdapter adapter;
    /**
     * Must implement ResultListener, since onSwiped casts it and would throw ClassCastException
     * otherwise.
     */
    private final Activity activity;

    public ItemTouchCallback(HistoryAdapter adapter, Activity activity) {
        // Drag flags 0 turn dragging off, and the swipe flags allow both horizontal directions.
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        this.adapter = adapter;
        this.activity = activity;
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // The same index is used for both removal and notification so the list and the view stay
        // in step.
        int position = viewHolder.getAdapterPosition();
        // Removing by index shifts later items up, so swiping row 2 of 5 moves rows 3 and 4 to 2
        // and 3.
        ResultItem item = adapter.items.remove(position);
        adapter.notifyItemRemoved(position);
        ((ResultListener) activity).onResult(item.result);
    }
}
