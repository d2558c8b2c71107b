/*
 * Binds seven tables to their name and create statement, both taken from TNAT_DB_Tables constants,
 * so one constant carries all that building a table needs. values() yields them in declaration
 * order, from DEVICE to SECONDARY_CELL_INFO.
 */
package com.raltatia.sdk.framework;

/**
 * The SDK's database tables with the statement that creates each.
 */
enum TNAT_DBTABLE_ENUM {
    DEVICE(TNAT_DB_Tables.DATABASE_TABLE_DEVICE, TNAT_DB_Tables.DATABASE_CREATE_DEVICE),
    CONNECTION(TNAT_DB_Tables.DATABASE_TABLE_CONNECTION, TNAT_DB_Tables.DATABASE_CREATE_CONNECTION),
    QOS(TNAT_DB_Tables.DATABASE_TABLE_QOS, TNAT_DB_Tables.DATABASE_CREATE_QOS),
    WIFI(TNAT_DB_Tables.DATABASE_TABLE_WIFI, TNAT_DB_Tables.DATABASE_CREATE_WIFI),
    VIDEO(TNAT_DB_Tables.DATABASE_TABLE_VIDEO, TNAT_DB_Tables.DATABASE_CREATE_VIDEO),
    VIDEO_ABR(TNAT_DB_Tables.DATABASE_TABLE_VIDEO_ABR, TNAT_DB_Tables.DATABASE_CREATE_VIDEO_ABR),
    SECONDARY_CELL_INFO(TNAT_DB_Tables.DATABASE_TABLE_SECONDARY_CELL_INFO,
            TNAT_DB_Tables.DATABASE_CREATE_SECONDARY_CELL_INFO);

    private final String tableName;
    private final String query;

    TNAT_DBTABLE_ENUM(String tableName, String query) {
        this.tableName = tableName;
        this.query = query;
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * Returned exactly as TNAT_DB_Tables defines it, with no per-version change.
     */
    public String getQuery() {
        return query;
    }
}
