package callbacks;

/**
 * Told by the history time slider when the user picks another period.
 */
public interface TimeSliderListener {
}
