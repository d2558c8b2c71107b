/*
 * Copies every row of the legacy speed table into speed_test, converting columns on the way, and
 * then drops speed. The order matters: the target must exist before the INSERT … SELECT, and the
 * source is dropped only after the copy.
 */
package app.storage.choice;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.Objects;



/**
 * Moves rows from the legacy speed table into speed_test and then drops the old table. The
 * start version comes from the caller, and the end version is fixed at 3037000.
 */
public final class SpeedTestMigration extends Migration {

    public SpeedTestMigration(int startVersion) {
        // Whatever start version the caller passes, the migration always ends at this one fixed
        // version.
        super(startVersion, 3037000);
    }

    @Override
    public final void migrate(SupportSQLiteDatabase db) {
        Objects.toString(db);

        // IF NOT EXISTS leaves an existing speed_test table and its rows in place, so copied rows
        // are added to it.
        db.execSQL("CREATE TABLE IF NOT EXISTS speed_test ('id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, 'name' TEXT, 'time' INTEGER NOT NULL, 'latitude' REAL NOT NULL, 'longitude' REAL NOT NULL, 'connection_type' INTEGER NOT NULL, 'network_name' TEXT, 'network_name_sim' TEXT, 'latency' INTEGER NOT NULL, 'download_speed' INTEGER NOT NULL, 'upload_speed' INTEGER NOT NULL, 'public_ip' TEXT, 'internal_ip' TEXT, 'ssid' TEXT, 'app_performance' TEXT)");
        // The name falls back in order: KEY_USER_CHOSEN_NAME if it is non-empty, else 'Mobile'
        // when NETWORK_CONNECTION_TYPE is 0, else WF_SSID or ''. Latency is the smallest of five
        // medians. Upload speed uses the buffered column unless SP_UL_MONITOR_TYPE is 1. WF_IP is
        // split into bytes, lowest first: 16820416 becomes 192.168.0.1.
        db.execSQL("INSERT INTO speed_test (name, time, latitude, longitude, connection_type, network_name, network_name_sim, latency, download_speed, upload_speed, public_ip, internal_ip, ssid, app_performance) SELECT CASE WHEN ifnull(KEY_USER_CHOSEN_NAME, '') <> '' THEN KEY_USER_CHOSEN_NAME ELSE (CASE NETWORK_CONNECTION_TYPE WHEN 0 THEN 'Mobile' ELSE ifnull(WF_SSID,'') END) END, TIME, LATITUDE, LONGITUDE, NETWORK_CONNECTION_TYPE, NETWORK_NAME, NETWORK_NAME_SIM, MIN(SP_HTTP_LAT_0_MEDIAN, SP_HTTP_LAT_1_MEDIAN, SP_HTTP_LAT_2_MEDIAN, SP_HTTP_LAT_3_MEDIAN, SP_HTTP_LAT_4_MEDIAN), SP_DL_SPEED_TRIMMED , CASE SP_UL_MONITOR_TYPE WHEN 1 THEN SP_UL_SPEED_TRIMMED ELSE SP_UL_SPEED_TRIMMED_BUFF END, PUBLIC_IP, (WF_IP & 255) || '.' || ((WF_IP >> 8) & 255) ||'.' || ((WF_IP >> 16) & 255) || '.' || (WF_IP >> 24 & 255), WF_SSID, KEY_APP_PERFORMANCE FROM speed");
        // Runs last, so the legacy rows are removed only after the copy has finished.
        db.execSQL("DROP TABLE IF EXISTS speed");
    }
}
