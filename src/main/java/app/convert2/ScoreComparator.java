/*
 * Orders JobResult objects by ascending score using Kotlin's compareValues, which sorts a null
 * score first.
 */
package app.convert2;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

import job.JobResult;

public final class ScoreComparator<T> implements Comparator {

    @Override
    public int compare(Object a, Object b) {
        return ComparisonsKt.compareValues(((JobResult) a).getScore(), ((JobResult) b).getScore());
    }
}
