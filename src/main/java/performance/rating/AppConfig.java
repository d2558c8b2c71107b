/*
 * Parses one app entry of the performance JSON into a name, an overall requirement set,
 * per-activity requirement sets and an icon path. It also grades speed test results against such
 * sets. A result is first checked against the static rocket settings, which are loaded from remote
 * config when the class initializes. Only if that check fails are the ordinary tiers tried, best
 * first. Parse errors are logged and swallowed, so fields after a failing key stay null.
 */
package performance.rating;

import java.util.ArrayList;

import meteor.test.and.grade.internet.connection.speed.Application;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.ErrorLogger;
import koin.bridge.ServiceLocator;
import app.remoteconfig.FirebaseRemoteConfigRepository;
import app.remoteconfig.RemoteConfigRepository;
import configmodel.RocketConfig;
import results.SpeedTestResult;

/**
 * App config entry, parsed from one JSON app object
 */
public final class AppConfig {
    public String appName;
    public static RocketConfig settings;
    public RequirementSet overallRequirements;
    public ArrayList<ActivityConfig> activities;
    public String iconPath;

    /**
     * Keys are read in order, so a missing key leaves that field and every later one null. A bad
     * activity entry is logged and skipped without stopping the rest.
     */
    public AppConfig(JSONObject jsonApp) {
        try {
            // the package entry must be present, but its value is not kept
            jsonApp.getString("package");
            appName = jsonApp.getString("name");
            JSONArray requirements = jsonApp.getJSONArray("overall_requirements");
            overallRequirements = new RequirementSet(requirements);
            JSONArray activities = jsonApp.getJSONArray("activities");
            this.activities = new ArrayList<>();
            for (int i = 0; i < activities.length(); i++) {
                try {
                    JSONObject jsonActivity = activities.getJSONObject(i);
                    ActivityConfig activityConfig = new ActivityConfig(jsonActivity);
                    this.activities.add(activityConfig);
                } catch (JSONException ex) {
                    ErrorLogger.e(ex);
                }
            }

            // get icon path
            iconPath = jsonApp.getString("icon_path");
        } catch (JSONException ex) {
            ErrorLogger.e(ex);
        }

    }

    /**
     * Returns null when either argument is null. Comparisons here are strict. Take AWESOME at
     * latency 50, download 20000, upload 5000 and VERY_GOOD at 100, 10000, 2000. A result of
     * latency 70, download 15000 and upload 3000 misses AWESOME on latency and gets VERY_GOOD. A
     * result matching no tier gets POOR.
     */
    public static Rating ratingFor(RequirementSet requirementSet, SpeedTestResult speedTestResult) {
        if (requirementSet == null || speedTestResult == null) {
            return null;
        }

        boolean isRocket = meetsRocket(speedTestResult);
        if (isRocket) return Rating.ROCKET;

        for (Requirement requirement : requirementSet.listRequirements()) {
            final boolean reachesThreshold = speedTestResult.latency < requirement.maxLatency;
            final boolean speedThreshold = speedTestResult.downloadSpeed > requirement.minDownload
                    && speedTestResult.uploadSpeed > requirement.minUpload;
            if (reachesThreshold && speedThreshold) {
                return requirement.rating;
            }
        }
        return Rating.POOR;
    }

    /** The rating the result gives each activity of the app, in the config's order. */
    public java.util.Map<ActivityConfig, Rating> getAllActivityRatings(SpeedTestResult speedTestResult) {
        // An activity whose requirements failed to parse maps to a null rating.
        java.util.Map<ActivityConfig, Rating> ratings = new java.util.LinkedHashMap<>();
        for (ActivityConfig activity : activities) {
            ratings.put(activity, ratingFor(activity.requirements, speedTestResult));
        }
        return ratings;
    }

    /**
     * Unlike the tiers, these bounds are inclusive. It returns false whenever rocket mode is
     * disabled in the settings.
     */
    public static boolean meetsRocket(SpeedTestResult speedTestResult) {
        return speedTestResult != null && settings.enabled
                && speedTestResult.latency <= settings.maxPingMs
                && speedTestResult.downloadSpeed >= settings.minDownloadKb
                && speedTestResult.uploadSpeed >= settings.minUploadKb;
    }

    static {
        // Runs once, when the class is first initialized, so the service locator must already
        // resolve the remote config repository before AppConfig is first used.
        Application application = Application.instance;
        RemoteConfigRepository remoteConfigRepository = (RemoteConfigRepository) ServiceLocator.get(FirebaseRemoteConfigRepository.class);
        settings = remoteConfigRepository.getRocketConfig();
    }

    /**
     * Inner class, so each instance is tied to the enclosing AppConfig. A parse failure leaves key
     * or requirements null.
     */
    public final class ActivityConfig {
        public String key;
        public RequirementSet requirements;

        public ActivityConfig(JSONObject jsonActivity) {
            try {
                key = jsonActivity.getString("key");
                requirements = new RequirementSet(jsonActivity.getJSONArray("requirements"));
            } catch (JSONException ex) {
                ErrorLogger.e(ex);
            }
        }
    }
}
