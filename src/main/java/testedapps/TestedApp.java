package testedapps;

import performance.rating.Rating;

/**
 * An app shown on the share card with the rating the shared result gives it.
 */
public final class TestedApp {
    /**
     * All fields are final and set once in the constructor.
     */
    public final String name;
    public final String iconPath;
    public final Rating performance;

    public TestedApp(String name, String iconPath, Rating performance) {
        this.name = name;
        this.iconPath = iconPath;
        this.performance = performance;
    }
}
