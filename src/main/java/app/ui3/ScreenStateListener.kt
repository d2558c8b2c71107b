package app.ui3

/**
 * A page of the main screen told when it is shown and hidden.
 */
interface ScreenStateListener {
    /**
     * Empty defaults, so a page overrides only the calls it needs.
     */
    fun onShown() {}
    fun onHidden() {}
}
