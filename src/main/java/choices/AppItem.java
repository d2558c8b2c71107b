package choices;

import performance.rating.AppConfig;

/**
 * An app of the app chooser: its config, and its slot when the user has chosen it.
 */
public final class AppItem {
    public final AppConfig config;
    /**
     * position and chosen are mutable so the chooser can update an item in place.
     */
    public int position;
    public boolean chosen;

    public AppItem(AppConfig config, int position, boolean chosen) {
        this.config = config;
        this.position = position;
        this.chosen = chosen;
    }
}
