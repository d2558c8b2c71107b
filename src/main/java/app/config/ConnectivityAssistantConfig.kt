/*
 * Holds the list of recipes that configures the connectivity assistant.
 */
package app.config

import app.connectivity.Recipe

data class ConnectivityAssistantConfig(val recipes: List<Recipe>)
