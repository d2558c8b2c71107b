/*
 * Shows one app's expected performance for a speed test result: its name, an overall rating text
 * and color, its logo on a tinted header, and a grid with one rated cell per activity. appInfo
 * must be set before the view is created; a null result is filled from the latest stored test.
 * onCreateView builds the header and calls populateActivities, which sizes the grid and posts cell
 * creation until after layout. The fragment then tags the logo and name with position-based
 * transition names and reports itself to the hosting FragmentListener.
 */
package speedtest.ui;

import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Map;

import callbacks.FragmentListener;
import logging.ErrorLogger;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;
import performance.rating.AppConfig;
import performance.rating.Rating;
import results.SpeedTestResult;
import app.storage.choice.SpeedTestDao;
import app.ui2.PerformanceColors;
import app.ui2.ResourceIdCache;
import app.ui2.UiUtils;

/**
 * This fragment represents the view of a specified app's performance from a SpeedTestResult.
 */
public class AppPerformanceFragment extends Fragment {
	public GridLayout activityGrid;
	public AppConfig appInfo;
	public SpeedTestResult result;
	/**
	 * Appended to the transition names of the logo and name views; stays -1 unless the caller sets
	 * it.
	 */
	public int position = -1;
	/**
	 * Set by populateActivities and read later by the posted runnable and the layout listeners
	 * when they size each cell.
	 */
	public int columnCount;
	public int rowCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * One rating gives 1 column and 1 row, and two ratings give 1 column and 2 rows. Three or more
	 * give 2 columns and (n + 1) / 2 rows, so five ratings take 2 columns and 3 rows with one
	 * empty cell.
	 */
	public final void populateActivities(View root) {
		final Map<AppConfig.ActivityConfig, Rating> ratings =
				appInfo.getAllActivityRatings(result);
		final GridLayout grid = root.findViewById(R.id.activityPerformancesGridLayout);
		grid.removeAllViews();
		grid.destroyDrawingCache();
		columnCount = 1;
		if (ratings.keySet().size() > 1) {
			columnCount = 2;
		}
		rowCount = (ratings.keySet().size() + 1) / 2;
		if (ratings.keySet().size() == 2) {
			columnCount = 1;
			rowCount = 2;
		}
		grid.setColumnCount(columnCount);
		grid.setRowCount(rowCount);
		// Posted so the cells are built after the grid has been measured; before that,
		// grid.getWidth() is 0 and every cell would get zero width.
		grid.post(new Runnable() {
			@Override
			public void run() {
				LayoutInflater inflater = LayoutInflater.from(getContext());
				for (final AppConfig.ActivityConfig current : ratings.keySet()) {
					final LinearLayout view = (LinearLayout) inflater.inflate(R.layout.app_performance_single_activity, null);

					CircularTextView ctv = view.findViewById(R.id.ctvPerformance);
					TextView tvActivityName = view.findViewById(R.id.tvActivity_name);
					ctv.setPerformance(ratings.get(current));
					ctv.setStyle(true);

					// see if a string has the same name as the activity
					final int drawablePerformanceId = ResourceIdCache.getResourceId(current.key.toLowerCase(), getContext(), String.class);
					// A result below 1 means no string resource matched the lowercased key, so the
					// raw key is shown instead.
					if (drawablePerformanceId < 1) {
						tvActivityName.setText(current.key);
					} else {
						tvActivityName.setText(drawablePerformanceId);
					}

					grid.addView(view);
					final GridLayout.LayoutParams params =
							(GridLayout.LayoutParams) view.getLayoutParams();
					// Each cell gets an equal share of the grid width; for example, a 1000 px grid
					// with 2 columns gives 500 px cells.
					params.width = grid.getWidth() / columnCount;
					params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					params.bottomMargin = UiUtils.dpToPx(getContext(), 8);
					params.topMargin = UiUtils.dpToPx(getContext(), 8);
					view.setLayoutParams(params);
					view.invalidate();

					// If the grid already has a height, a one-shot listener waits for the next
					// layout and shrinks the cells when the rows plus their 8 dp margins overflow
					// it. With 3 rows of 200 px and 16 px margins, 3 × 200 + 16 × 2 × 3 = 696 >
					// 600 px, so each row becomes 600 / 3 = 200 px with no margins.
					final int height = activityGrid.getHeight();
					if (height > 0) {
						activityGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								activityGrid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
								final int totalHeight = view.getHeight() * rowCount +
										                        UiUtils.dpToPx(getContext(), 8) * 2 * rowCount;
								if (totalHeight > height) {
									params.height = height / rowCount;
									params.bottomMargin = 0;
									params.topMargin = 0;
									view.setLayoutParams(params);
									view.invalidate();
								}
							}
						});
					}


				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_app_performance, container, false);

		// Without a result set, the latest stored test is loaded before the view is populated.
		if (result == null) {
			SpeedTestDao dao = SpeedTestDatabase.getInstance(getContext()).speedTestDao();
			result = dao.getLatestTest();
		}

		try {
			activityGrid = root.findViewById(R.id.activityPerformancesGridLayout);
			TextView tvExpectedPerf = root.findViewById(R.id.tvExpected_performance_title);
			TextView tvAppName = root.findViewById(R.id.tvName);

			TextView tvRating = root.findViewById(R.id.tvExpected_performance_value);

			int color = R.color.circular_text_view_color1;

			// set the app name and info
			tvAppName.setText(appInfo.appName);

			// Values 0, 1, 2 and 4 have their own text, and any other value, 3 included, shows the
			// poor text; only awesome and rocket change the default color.
			Rating rating = AppConfig.ratingFor(appInfo.overallRequirements, result);
			switch (rating.getValue()) {
				case 0: //AWESOME
					tvRating.setText(getContext().getResources().getString(R.string.result_awesome));
					color = R.color.circular_text_view_color4;
					break;
				case 1:  //VERY_GOOD;
					tvRating.setText(getContext().getResources().getString(R.string.result_very_good));
					break;
				case 2:  // GOOD;
					tvRating.setText(getContext().getResources().getString(R.string.result_good));
					break;
				case 4: // ROCKET;
					tvRating.setText(getContext().getResources().getString(R.string.result_rocket));
					color = R.color.circular_text_view_color5;
					break;
				default:
					tvRating.setText(getContext().getResources().getString(R.string.result_poor));
					break;
			}

			tvRating.setTextColor(getResources().getColor(color));
			tvAppName.setTextColor(getResources().getColor(color));
			tvExpectedPerf.setTextColor(getResources().getColor(color));

			// set the app logo
			int drawableLogoId = ResourceIdCache.getResourceId("icon_" + appInfo.iconPath.replace(".png", ""), getContext(), Drawable.class);
			ImageView ivLogo = root.findViewById(R.id.ivAppLogo);
			ivLogo.setImageResource(drawableLogoId);

			// set the app info container background color
			Drawable logoBackground = root.findViewById(R.id.appInfoContainer).getBackground();
			int backgroundTint = PerformanceColors.INSTANCE.getColorForPerformance(rating);
			// API 29 and later take a BlendModeColorFilter and older versions use the PorterDuff
			// overload, both with SRC_ATOP so the tint follows the background's shape.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				logoBackground.setColorFilter(new BlendModeColorFilter(backgroundTint, BlendMode.SRC_ATOP));
			} else {
				logoBackground.setColorFilter(backgroundTint, PorterDuff.Mode.SRC_ATOP);
			}

			populateActivities(root);
		} catch (NullPointerException e) {
			ErrorLogger.e(e);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			View icon = root.findViewById(R.id.ivAppLogo);
			View name = root.findViewById(R.id.tvName);

			// The position keeps these names distinct between fragments, so shared-element
			// transitions can match the right views.
			icon.setTransitionName("Icon_" + position);
			name.setTransitionName("Name_" + position);
		}

		((FragmentListener) getContext()).onFragmentReady(AppPerformanceFragment.this);
		return root;
	}
}
