package checker

import player.dependency.PlayerDependency

/**
 * Tells whether an optional player library is on the class path.
 */
class DependenciesChecker {
    /**
     * Loading the class by name is the whole test: a missing library throws
     * ClassNotFoundException, which reads as not installed.
     */
    fun isInstalled(dependency: PlayerDependency): Boolean = try {
        Class.forName(dependency.className)
        true
    } catch (e: ClassNotFoundException) {
        false
    }
}
