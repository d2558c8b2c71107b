/*
 * Turns the mixed items list into app-rating rows: only AppConfig entries are filled, and any
 * other object gives a blank row. A rating appears only while hasResult is set, and it is computed
 * from currentResult at bind time. Callers therefore change those fields and then call refresh to
 * redraw every row. Tapping an app row starts AppPerformanceActivity with the row's position as
 * extra_item_nr.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.AppPerformanceActivity;
import performance.rating.AppConfig;
import performance.rating.Rating;
import results.SpeedTestResult;

/**
 * The chosen apps on the speed-test result card, each rated against the current result; tapping
 * one opens its performance screen.
 */
public final class SpeedTestState extends RecyclerView.Adapter<SpeedTestState.Holder> {
    public final Context context;
    public final int widthPx;
    /**
     * Public and replaceable from outside; a change shows only after refresh or another notify
     * call.
     */
    public List<Object> items = new ArrayList<>();
    public List<SpeedTestResult> speedTests = new ArrayList<>();
    public boolean refreshHidden = true;
    /**
     * Read at bind time. While it is false every rating text is empty, whatever currentResult
     * holds.
     */
    public boolean hasResult;
    public SpeedTestResult currentResult;
    public ItemClickListener itemClickListener;
    public ItemActionListener itemActionListener;

    public SpeedTestState(Context context, int widthPx) {
        this.context = context;
        this.widthPx = widthPx;
    }

    /** Shows the ratings of the current result. */
    public void refresh() {
        // Rebinds every row, since the ratings depend on fields the adapter has no way to watch.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_rating, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        Object item = items.get(position);
        // A non-app entry clears the texts and the click listener, so a reused row keeps neither
        // its last app's text nor its tap action.
        if (!(item instanceof AppConfig)) {
            holder.name.setText("");
            holder.rating.setText("");
            holder.itemView.setOnClickListener(null);
            return;
        }
        AppConfig app = (AppConfig) item;
        holder.name.setText(app.appName);
        // The icon is looked up by name at run time: iconPath "maps.png" looks up drawable
        // icon_maps. replace removes every ".png" in the path, not only a trailing one.
        int icon = context.getResources().getIdentifier(
                "icon_" + app.iconPath.replace(".png", ""), "drawable", context.getPackageName());
        // getIdentifier returns 0 when no such drawable exists, and the icon view is then left
        // unchanged.
        if (icon != 0) {
            holder.icon.setImageResource(icon);
        }
        // Uses the app's overall requirements; a null rating shows no text.
        Rating rating = hasResult ? AppConfig.ratingFor(app.overallRequirements, currentResult) : null;
        holder.rating.setText(rating != null ? ratingText(rating) : "");
        // The position is captured at bind time. The extra carries the adapter position, which
        // also counts non-app entries.
        final int appPosition = position;
        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, AppPerformanceActivity.class);
            intent.putExtra("extra_item_nr", appPosition);
            context.startActivity(intent);
        });
    }

    private String ratingText(Rating rating) {
        // OK maps to the "good" string, and any value not named here shows result_poor.
        switch (rating) {
            case ROCKET:
                return context.getString(R.string.result_rocket);
            case AWESOME:
                return context.getString(R.string.result_awesome);
            case VERY_GOOD:
                return context.getString(R.string.result_very_good);
            case OK:
                return context.getString(R.string.result_good);
            default:
                return context.getString(R.string.result_poor);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** Told when an app of the card is tapped. */
    public interface ItemClickListener {
    }

    /** Told of an action on an app of the card. */
    public interface ItemActionListener {
    }

    /** The views of one app. */
    public static final class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView rating;

        Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.ivAppLogo);
            name = view.findViewById(R.id.tvName);
            rating = view.findViewById(R.id.tvAppRating);
        }
    }
}
