/*
 * Waits for the view's first layout, then adds holiday decorations to it and stores them on the
 * host activity.
 */
package app.ui;

import holidays.HolidayDecorations;

public final class MapLayoutListener implements android.view.ViewTreeObserver.OnGlobalLayoutListener {
    public final BaseActivity host;
    public final android.view.View view;

    public MapLayoutListener(BaseActivity baseActivity, android.view.View view) {
        this.host = baseActivity;
        this.view = view;
    }

    @Override
    public final void onGlobalLayout() {
        android.view.ViewTreeObserver observer = view.getViewTreeObserver();
        // Removing itself first makes the decoration run once, even though global layout fires
        // again on later layout passes.
        observer.removeOnGlobalLayoutListener(this);
        // The view must be a ViewGroup; anything else throws ClassCastException here.
        android.view.ViewGroup viewGroup = (android.view.ViewGroup) view;
        HolidayDecorations holidayDecorations = new HolidayDecorations(viewGroup);
        host.holidayDecorations = holidayDecorations;
        holidayDecorations.show();
    }
}
