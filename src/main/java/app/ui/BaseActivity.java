package app.ui;

import androidx.appcompat.app.AppCompatActivity;

import holidays.HolidayDecorations;

/**
 * Base of every screen of the app; holds the holiday decorations shown over the screen.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Never set here; it stays null until something assigns it.
     */
    public HolidayDecorations holidayDecorations;
}
