package styleable;

import meteor.test.and.grade.internet.connection.speed.R;

/**
 * The attribute sets of the speed circles and the rating badges, as declared in attrs_ui.xml.
 */
public final class ApiHelper {
    /**
     * These share R's arrays, so writing into them changes R.styleable too.
     */
    public static final int[] circleAttrs = R.styleable.Circle;
    public static final int[] circularTextViewAttrs = R.styleable.CircularTextView;

    private ApiHelper() {
    }
}
