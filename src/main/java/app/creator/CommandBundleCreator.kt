package app.creator

/**
 * Makes the Bundles of the engine's commands; the alarm scheduler takes one but calls nothing on it
 * yet.
 */
class CommandBundleCreator
