package player.dependency

import checker.DependenciesChecker
import app.player.ExoPlayerVersionChecker

class DependencyVersionProvider constructor(
    private val dependenciesChecker: DependenciesChecker,
    private val exoPlayerVersionChecker: ExoPlayerVersionChecker
    ) {

    /**
     * Returns null both when the dependency is missing and when it has no version source, so
     * callers cannot tell these cases apart.
     */
    fun getDependencyVersion(dependency: PlayerDependency): String? {
        // If the dependency is not installed, don't even try getting the version
        val dependencyInstalled = dependenciesChecker.isInstalled(dependency)
        if (!dependencyInstalled) {
            return null
        }

        return when (dependency) {
            PlayerDependency.EXOPLAYER ->
                ExoPlayerVersionChecker.getExoPlayerVersion()

            // Unknown dependencies or non versionable...
            else -> null
        }
    }

}
