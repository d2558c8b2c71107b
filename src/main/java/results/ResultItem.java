/*
 * Wraps one speed-test result for a list row and rates it when the item is built. The constructor
 * gets the shared ConfigLoader, reads its combined requirements, and derives an overall rating, a
 * rating for each of download, upload and latency, and a color for each of those three ratings.
 * The remaining public fields are not set by the constructor and stay null until something assigns
 * them.
 */
package results;

import android.os.Handler;

import app.ui2.PerformanceColors;
import callbacks.ResultListener;
import meteor.test.and.grade.internet.connection.speed.Application;
import performance.rating.ConfigLoader;
import performance.rating.Requirement;
import performance.rating.RequirementSet;
import performance.rating.AppConfig;
import performance.rating.Rating;

/**
 * A speed-test result as a row of a list, with what the row's pending animations need.
 */
public final class ResultItem {
    /**
     * The ratings and colors are computed from this once, in the constructor; assigning a new
     * result later leaves them unchanged.
     */
    public SpeedTestResult result;
    public final boolean animate;
    public Rating rating;
    /**
     * config, listener, handler and pendingRunnable are not set in the constructor and start out
     * null.
     */
    public AppConfig config;
    public ResultListener listener;
    public Handler handler;
    public Runnable pendingRunnable;

    /**
     * Taken from the loader once; each per-metric rating below is looked up against this same set.
     */
    public RequirementSet performanceRequirements;
    public Rating downloadPerformance;
    public Rating uploadPerformance;
    public Rating pingPerformance;
    public int downloadColor;
    public int uploadColor;
    public int pingColor;

    /** Rates the result against the combined requirements of the apps in the config. */
    public ResultItem(SpeedTestResult result, boolean animate) {
        this.result = result;
        this.animate = animate;
        ConfigLoader loader = Application.getComponent();
        // Called before combinedRequirements is read, and the constructor relies on that order.
        loader.ensureLoaded();
        performanceRequirements = loader.combinedRequirements;
        // The overall rating is given the whole result, while each metric rating below is given
        // only its own measured value.
        rating = AppConfig.ratingFor(performanceRequirements, result);
        downloadPerformance = performanceRequirements.ratingFor(result.downloadSpeed, Requirement.Metric.DOWNLOAD);
        uploadPerformance = performanceRequirements.ratingFor(result.uploadSpeed, Requirement.Metric.UPLOAD);
        pingPerformance = performanceRequirements.ratingFor(result.latency, Requirement.Metric.LATENCY);
        // Each color depends only on its metric's rating, so two metrics with equal ratings get
        // the same color.
        downloadColor = PerformanceColors.INSTANCE.getColorForPerformance(downloadPerformance);
        uploadColor = PerformanceColors.INSTANCE.getColorForPerformance(uploadPerformance);
        pingColor = PerformanceColors.INSTANCE.getColorForPerformance(pingPerformance);
    }
}
