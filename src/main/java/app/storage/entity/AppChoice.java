package app.storage.entity;

/**
 * Row of the app_choice table: an app the user chose to rate, and its slot on the result card.
 */
public final class AppChoice {
    public String name;
    /**
     * The slot on the result card; nothing here keeps positions unique.
     */
    public int position;

    public AppChoice(String name, int position) {
        this.name = name;
        this.position = position;
    }
}
