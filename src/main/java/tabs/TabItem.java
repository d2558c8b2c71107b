package tabs;

/**
 * A tab of the main screen: its title and the page it shows.
 */
public final class TabItem {
    public final String title;
    /**
     * The id selects the page the tab shows.
     */
    public final int id;

    public TabItem(String title, int id) {
        this.title = title;
        this.id = id;
    }
}
