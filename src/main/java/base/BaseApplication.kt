package base

/**
 * Base of the app's Application class.
 */
abstract class BaseApplication : android.app.Application()
