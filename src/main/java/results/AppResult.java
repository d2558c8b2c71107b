package results;

import app.storage.choice.ChoiceDao;
import app.storage.entity.AppChoice;
import performance.rating.AppConfig;

/**
 * An app of the performance config, and whether the user chose it (and in which slot).
 */
public final class AppResult {
    public final AppConfig data;
    public final boolean selected;
    /** The slot the user put the app in, -1 when the app is not chosen. */
    public final int ratingValue;

    public AppResult(AppConfig config, ChoiceDao choiceDao) {
        this.data = config;
        // No stored choice for the app name means the app is not selected and its slot is -1.
        AppChoice choice = choiceDao.findByName(config.appName);
        this.selected = choice != null;
        this.ratingValue = choice != null ? choice.position : -1;
    }
}
