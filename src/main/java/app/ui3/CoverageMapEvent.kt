package app.ui3

/**
 * A one-off action a view model sends to its screen.
 */
interface CoverageMapEvent
