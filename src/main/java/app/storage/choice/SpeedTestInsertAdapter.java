package app.storage.choice;

import app.storage.entity.SpeedTestRecord;

import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

/**
 * INSERT OR ABORT makes a duplicate id fail instead of overwriting.
 */
public final class SpeedTestInsertAdapter extends g1.d_2 {

    public SpeedTestInsertAdapter(SpeedTestDatabase speedTestDatabase) {
        super(speedTestDatabase, 1);
    }

    @Override
    public final String c() {
        // nullif(?, 0) turns an id of 0 into NULL so SQLite assigns a new row id; any nonzero id
        // is kept as given.
        return "INSERT OR ABORT INTO `speed_test` (`id`,`name`,`time`,`latitude`,`longitude`,`connection_type`,`network_name_sim`" + ",`network_name`,`latency`,`download_speed`,`upload_speed`,`public_ip`,`internal_ip`,`ssid`" + ",`app_performance`,`network_type`,`download_size`,`upload_size`)" + " VALUES (nullif(?, 0),?,?,?,?,?,?" + ",?,?,?,?,?,?,?" + ",?,?,?,?)";
    }

    /**
     * The 18 bind indexes must match the column order in c(); nullable strings are bound as NULL,
     * while numeric fields are always bound as values.
     */
    public final void e(k1.f_2 statement, Object object) {
        SpeedTestRecord record = (SpeedTestRecord) object;
        statement.s(1, record.id);
        String name = record.name;
        if (name == null) {
            statement.O(2);
        } else {
            statement.j(2, name);
        }
        statement.s(3, record.time);
        // Note that L takes the value first and the index second, the reverse of s and j.
        statement.L(record.latitude, 4);
        statement.L(record.longitude, 5);
        statement.s(6, record.connectionType);
        String networkNameSim = record.networkNameSim;
        if (networkNameSim == null) {
            statement.O(7);
        } else {
            statement.j(7, networkNameSim);
        }
        String networkName = record.networkName;
        if (networkName == null) {
            statement.O(8);
        } else {
            statement.j(8, networkName);
        }
        statement.s(9, record.latency);
        statement.s(10, record.downloadSpeed);
        statement.s(11, record.uploadSpeed);
        String publicIp = record.publicIp;
        if (publicIp == null) {
            statement.O(12);
        } else {
            statement.j(12, publicIp);
        }
        String internalIp = record.internalIp;
        if (internalIp == null) {
            statement.O(13);
        } else {
            statement.j(13, internalIp);
        }
        String ssid = record.ssid;
        if (ssid == null) {
            statement.O(14);
        } else {
            statement.j(14, ssid);
        }
        String appPerformance = record.appPerformance;
        if (appPerformance == null) {
            statement.O(15);
        } else {
            statement.j(15, appPerformance);
        }
        // The network type and both transfer sizes fill the last three placeholders, 16 to 18.
        statement.s(16, record.networkType);
        statement.s(17, record.downloadSize);
        statement.s(18, record.uploadSize);
    }
}
