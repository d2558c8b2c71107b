package app.storage.choice;

import app.storage.entity.SpeedTestRecord;

import java.util.ArrayList;

/**
 * Data access for stored speed-test results; only the signatures are fixed here.
 */
public interface SpeedTestDao {

    ArrayList getResultsByTime(long time);

    long getCount();

    long getTotalCount();

    SpeedTestRecord getLast();

    SpeedTestRecord getFirst();

    long getMaxId();

    long insert(SpeedTestRecord speedTest);

    int delete(SpeedTestRecord speedTest);

    SpeedTestRecord getById(long id);

    SpeedTestRecord getLatest();

    long getLastId();

    void updateName(String name, long id);

    /**
     * Unlike updateName this returns an int, which callers can use as a count.
     */
    int updateNameCount(String name, long id);
}
