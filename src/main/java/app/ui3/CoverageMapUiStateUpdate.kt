package app.ui3

/**
 * A state a view model sends to its screen.
 */
interface CoverageMapUiStateUpdate
