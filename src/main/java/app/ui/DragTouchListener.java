/*
 * Drags a view with the finger by moving it to each touch's raw screen coordinates.
 */
package app.ui;

import android.view.MotionEvent;

public final class DragTouchListener implements android.view.View.OnTouchListener {
    @Override
    public final boolean onTouch(android.view.View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        if (action == android.view.MotionEvent.ACTION_DOWN ||
            action == android.view.MotionEvent.ACTION_MOVE) {
            float x = motionEvent.getRawX();
            view.setX(x);
            float y = motionEvent.getRawY();
            view.setY(y);
        }

        // Returning true for every action, including up and cancel, keeps the gesture's later
        // events coming to this listener.
        return true;
    }
}
