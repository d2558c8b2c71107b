package com.raltatia.sdk.framework;

/**
 * Where the latest dynamic server configuration payload is kept.
 */
interface TUConfigurationPersistenceProvider {

    /** The stored payload for the configuration named by {@code prefix}, or null. */
    String getLatestConfiguration(String prefix);
}
