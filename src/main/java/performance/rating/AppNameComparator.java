package performance.rating;

import java.util.Comparator;

/**
 * Custom comparison class used to sort AppConfig objects based on their {@link AppConfig#appName}
 */
public final class AppNameComparator implements Comparator {

    /**
     * Throws ClassCastException for non-AppConfig arguments and NullPointerException when either
     * appName is null.
     */
    @Override
    public final int compare(Object o1, Object o2) {
        AppConfig a1 = (AppConfig) o1;
        AppConfig a2 = (AppConfig) o2;
        return a1.appName.compareTo(a2.appName);
    }
}
