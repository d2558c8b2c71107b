/*
 * Holds one rating tier's thresholds: a maximum latency and a minimum download and upload, read
 * from JSON or given directly. Metric and Ordering let callers treat the three thresholds
 * uniformly. valueFor picks the threshold for a metric, orderingOf tells whether higher or lower
 * measurements are better, and RequirementBuilder sets one threshold by metric.
 */
package performance.rating;

import org.json.JSONException;
import org.json.JSONObject;

import logging.ErrorLogger;

/**
 * Base class for individual requirements
 */
public final class Requirement {
    public Rating rating;
    public long maxLatency;
    public long minDownload;
    public long minUpload;

    /**
     * Fields are read in order and zeros are preset, so a failure keeps what was read. For
     * example, perf OK with maxLat 120 and no minDl gives OK, 120, 0, 0. An unknown or differently
     * cased perf name leaves rating null and all thresholds 0.
     */
    public Requirement(JSONObject jsonReq) {
        this.maxLatency = 0;
        this.minDownload = 0;
        this.minUpload = 0;

        try {
            this.rating = Rating.valueOf(jsonReq.getString("perf"));
            this.maxLatency = jsonReq.getLong("maxLat");
            this.minDownload = jsonReq.getLong("minDl");
            this.minUpload = jsonReq.getLong("minUl");
        } catch (JSONException | IllegalArgumentException ex) {
            ErrorLogger.e(ex);
        }
    }

    public Requirement(Rating rating, long maxLatency, long minDownload, long minUpload) {
        this.rating = rating;
        this.maxLatency = maxLatency;
        this.minDownload = minDownload;
        this.minUpload = minUpload;
    }

    public enum Metric {
        DOWNLOAD,
        UPLOAD,
        LATENCY,
    }

    public enum Ordering {
        GREATER_BETTER,
        SMALLER_BETTER
    }

    public static Ordering orderingOf(Metric metric) {
        switch (metric) {
            case DOWNLOAD:
                return Ordering.GREATER_BETTER;
            case UPLOAD:
                return Ordering.GREATER_BETTER;
            case LATENCY:
                return Ordering.SMALLER_BETTER;
        }
        // Default ordering (not used)
        return Ordering.SMALLER_BETTER;
    }

    public final long valueFor(Metric metric) {
        switch (metric) {
            case DOWNLOAD:
                return minDownload;
            case UPLOAD:
                return minUpload;
            case LATENCY:
                return maxLatency;
        }
        // Default value (not used)
        return 0;
    }

    /**
     * Collects values one metric at a time. rating is set directly and stays null until it is
     * assigned.
     */
    public static final class RequirementBuilder {
        public Rating rating;
        public long latency;
        public long download;
        public long upload;

        public final void setValue(long value, Metric metric) {
            switch (metric) {
                case DOWNLOAD:
                    this.download = value;
                    return;
                case UPLOAD:
                    this.upload = value;
                    return;
                case LATENCY:
                    this.latency = value;
                    return;
            }
        }
    }
}
