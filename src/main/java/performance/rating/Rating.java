package performance.rating;

/**
 * Enum with the grading for the app's performance
 */
public enum Rating {
    /**
     * The ordinal values match the tier check order used by RequirementSet.listRequirements.
     */
    AWESOME(0),
    VERY_GOOD(1),
    OK(2),
    POOR(3),
    /**
     * ROCKET is never listed in a RequirementSet and comes only from AppConfig.meetsRocket.
     */
    ROCKET(4);

    private int mValue;

    Rating(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
