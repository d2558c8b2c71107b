/*
 * Inflates the five-star rating layout used as a dialog extension and gives each star a
 * StarClickListener carrying its 1-based position. The rating field, which StarClickListener
 * updates, is read by the Play and "not now" listeners for analytics. The context, a MainActivity,
 * is used for launching the store and for the optional reset on each rating change.
 */
package dratadex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

public final class RatingView {

    public final Context context;
    public final View view;
    public final LinearLayout starsLayout;
    public final DrataDex dialog;

    public final ImageButton[] stars;
    public final TextView gotoPlayText;

    /**
     * 0 until a star is tapped, then 1 to 5.
     */
    public int rating = 0;

    public RatingView(MainActivity context, DrataDex dialog) {
        this.context = context;
        // Inflated through the application context without a parent, so the view's size comes from
        // whichever layout it is later added to.
        LayoutInflater inflater = (LayoutInflater) Application.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.monster_extension_rate, null);

        starsLayout = view.findViewById(R.id.layoutStars);

        stars = new ImageButton[5];
        stars[0] = view.findViewById(R.id.ratingStar1);
        stars[1] = view.findViewById(R.id.ratingStar2);
        stars[2] = view.findViewById(R.id.ratingStar3);
        stars[3] = view.findViewById(R.id.ratingStar4);
        stars[4] = view.findViewById(R.id.ratingStar5);

        for (int i = 0; i < stars.length; i++) {
            stars[i].setImageResource(R.drawable.star_empty);
            // Passes i + 1, so the first star rates 1 and the last rates 5.
            stars[i].setOnClickListener(new StarClickListener(this, i+1));
        }

        gotoPlayText = view.findViewById(R.id.tvGotoGooglePlay);

        this.dialog = dialog;
    }
}
