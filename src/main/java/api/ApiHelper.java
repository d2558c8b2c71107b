package api;

import meteor.test.and.grade.internet.connection.speed.R;

/**
 * The attribute set of the history time slider, as declared in attrs_ui.xml.
 */
public final class ApiHelper {
    /**
     * Index this with the R.styleable.TimeSlider_* constants.
     */
    public static final int[] timeSliderAttributes = R.styleable.TimeSlider;

    private ApiHelper() {
    }
}
