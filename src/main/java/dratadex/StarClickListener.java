/*
 * Handles a tap on one star: it records the star's 1-based position as the rating and redraws all
 * stars to match.
 */
package dratadex;

import android.view.View;

import callbacks.Resettable;
import meteor.test.and.grade.internet.connection.speed.R;

public final class StarClickListener implements View.OnClickListener {
    public final RatingView owner;
    public final int index;

    public StarClickListener(RatingView owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void onClick(View v) {
        // A tap on the star matching the current rating changes nothing, so this handler cannot
        // clear a rating.
        if (owner.rating != index) {
            owner.rating = index;
            if (owner.context instanceof Resettable) {
                ((Resettable) owner.context).reset();
            }
            for (int i = 0; i < owner.stars.length; i++) {
                // Fills the stars whose zero-based slot is below the rating; a rating of 3 fills
                // slots 0 to 2 and empties 3 and 4.
                owner.stars[i].setImageResource(i < index ? R.drawable.star_fill : R.drawable.star_empty);
            }
        }
    }
}
