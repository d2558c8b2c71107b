package app.storage.choice;

import results.SpeedTestResult;

import java.util.ArrayList;

/**
 * Data access for speed_test rows: insert, delete, id and count queries, lookups by id or time,
 * best, worst and latest results, and name updates.
 */
public interface SpeedTestDao {

    long insert(SpeedTestResult speedTest);

    int delete(SpeedTestResult speedTest);

    long getMaxId();

    long getLastId();

    long getCount();

    long getFirstTestTime();

    SpeedTestResult getById(long id);

    ArrayList<SpeedTestResult> getResultsByTime(long time);

    SpeedTestResult getBestSpeedTest();

    SpeedTestResult getWorstSpeedTest();

    SpeedTestResult getLatestTest();

    void updateName(String name, long id);

    int updateName2(String name, long id);
}
