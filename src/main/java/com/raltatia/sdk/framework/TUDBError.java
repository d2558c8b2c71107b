package com.raltatia.sdk.framework;

/**
 * Kind of database failure an exception stands for.
 */
enum TUDBError {
    /**
     * Marks an exception that is not a database failure at all.
     */
    NOT_DB_ERROR,
    DISK_FULL,
    CORRUPT,
    DB_ERROR
}
