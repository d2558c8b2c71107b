/*
 * Room adapter that writes a SpeedTestResult into speed_test with INSERT OR ABORT, so a
 * conflicting row makes the statement fail rather than replace an existing row. bind reads each
 * field of the record once and writes it to its placeholder.
 */
package app.storage.choice;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import results.SpeedTestResult;

import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

public final class SpeedTestInsertAdapter extends EntityInsertionAdapter<SpeedTestResult> {

    public SpeedTestInsertAdapter(SpeedTestDatabase speedTestDatabase) {
        super(speedTestDatabase);
    }

    @Override
    public final String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, which lets SQLite assign the id when the column
        // is an integer primary key. Any nonzero id is inserted as given. For example, a new
        // result with id 0 gets the next free id, while one with id 42 is written as 42.
        return "INSERT OR ABORT INTO `speed_test` (`id`,`name`,`time`,`latitude`,`longitude`,`connection_type`,`network_name_sim`" + ",`network_name`,`latency`,`download_speed`,`upload_speed`,`public_ip`,`internal_ip`,`ssid`" + ",`app_performance`,`network_type`,`download_size`,`upload_size`)" + " VALUES (nullif(?, 0),?,?,?,?,?,?" + ",?,?,?,?,?,?,?" + ",?,?,?,?)";
    }

    /**
     * The 18 bind indexes must match the column order in createQuery(); nullable strings are bound as NULL,
     * while numeric fields are always bound as values.
     */
    public final void bind(SupportSQLiteStatement statement, SpeedTestResult object) {
        SpeedTestResult record = (SpeedTestResult) object;
        // Index 1 feeds the nullif in VALUES, so binding 0 here means the database chooses the id.
        statement.bindLong(1, record.id);
        String name = record.name;
        if (name == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, name);
        }
        statement.bindLong(3, record.time);
        // Latitude and longitude are always bound as doubles; there is no NULL path for them.
        statement.bindDouble(4, record.latitude);
        statement.bindDouble(5, record.longitude);
        statement.bindLong(6, record.connectionType);
        String networkNameSim = record.networkNameSim;
        if (networkNameSim == null) {
            statement.bindNull(7);
        } else {
            statement.bindString(7, networkNameSim);
        }
        String networkName = record.networkName;
        if (networkName == null) {
            statement.bindNull(8);
        } else {
            statement.bindString(8, networkName);
        }
        // Latency and both speeds are bound as longs exactly as stored on the record, with no
        // conversion.
        statement.bindLong(9, record.latency);
        statement.bindLong(10, record.downloadSpeed);
        statement.bindLong(11, record.uploadSpeed);
        String publicIp = record.publicIp;
        if (publicIp == null) {
            statement.bindNull(12);
        } else {
            statement.bindString(12, publicIp);
        }
        String internalIp = record.internalIp;
        if (internalIp == null) {
            statement.bindNull(13);
        } else {
            statement.bindString(13, internalIp);
        }
        String ssid = record.ssid;
        if (ssid == null) {
            statement.bindNull(14);
        } else {
            statement.bindString(14, ssid);
        }
        String appPerformance = record.appPerformance;
        if (appPerformance == null) {
            statement.bindNull(15);
        } else {
            statement.bindString(15, appPerformance);
        }
        // The last three indexes follow app_performance in the column list: network_type,
        // download_size, upload_size.
        statement.bindLong(16, record.networkType);
        statement.bindLong(17, record.downloadSize);
        statement.bindLong(18, record.uploadSize);
    }
}
