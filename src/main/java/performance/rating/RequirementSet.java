/*
 * Keeps at most one Requirement per Rating and grades measurements against them. One constructor
 * reads tiers from JSON. The other merges several sets into one, keeping for each rating the
 * strictest threshold of each metric. listRequirements returns the tiers from AWESOME to POOR, and
 * ratingFor walks that list and returns the first tier a single metric value meets.
 */
package performance.rating;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.ErrorLogger;

/**
 * Wrapper class that performs complex manipulations over a set of {@link Requirement} objects
 */
public final class RequirementSet {
    public HashMap<Rating, Requirement> requirementMap = new HashMap<>();

    /**
     * Entries are keyed by rating, so a later entry for the same rating replaces an earlier one.
     * An entry whose perf failed to parse is stored under a null key.
     */
    public RequirementSet(JSONArray jsonReqs) {
        for (int i = 0; i < jsonReqs.length(); i++) {
            try {
                JSONObject jsonReq = jsonReqs.getJSONObject(i);
                Requirement req = new Requirement(jsonReq);
                requirementMap.put(req.rating, req);
            } catch (JSONException ex) {
                ErrorLogger.e(ex);
            }
        }
    }

    /**
     * Needs at least one set, and each set needs an entry for every Rating, ROCKET included, since
     * get would otherwise return null. For VERY_GOOD, merging latency 100, download 10000, upload
     * 2000 with 80, 15000, 1000 gives 80, 15000, 2000.
     */
    public RequirementSet(ArrayList<RequirementSet> sets) {
        // combine the best value per rating and metric
        for (RequirementSet set : sets) {
            for (Rating rating : Rating.values()) {
                Requirement.RequirementBuilder builder = new Requirement.RequirementBuilder();
                for (Requirement.Metric metric : Requirement.Metric.values()) {
                    // metric value of the incoming set
                    long otherSetMetricValue = set.requirementMap.get(rating).valueFor(metric);

                    if (!requirementMap.containsKey(rating)) {
                        // For the first set, the original Requirement object is stored as is, and
                        // its value is copied into the builder so the put after the loop keeps it.
                        requirementMap.put(rating, set.requirementMap.get(rating));
                        builder.rating = rating;
                        builder.setValue(otherSetMetricValue, metric);
                    } else {
                        builder.rating = rating;
                        long subjSetMetricValue = requirementMap.get(rating).valueFor(metric);
                        if (Requirement.orderingOf(metric) == Requirement.Ordering.GREATER_BETTER) {
                            if (otherSetMetricValue > subjSetMetricValue) {
                                builder.setValue(otherSetMetricValue, metric);
                            } else {
                                builder.setValue(subjSetMetricValue, metric);
                            }
                        } else { // smaller is better
                            if (otherSetMetricValue < subjSetMetricValue) {
                                builder.setValue(otherSetMetricValue, metric);
                            } else {
                                builder.setValue(subjSetMetricValue, metric);
                            }
                        }
                    }
                }
                Requirement nRequirement = new Requirement(builder.rating, builder.latency, builder.download, builder.upload);
                requirementMap.put(rating, nRequirement);
            }

        }

        // adjust awesome ones
        Requirement awesome = requirementMap.get(Rating.AWESOME);
        // Each AWESOME threshold is scaled by 1.0 through float and rounded back to long. Values
        // small enough for exact float storage come back unchanged. The result is stored as a new
        // object rather than a change to the existing one.
        long maxDownload = Math.round((float) awesome.minDownload * 1.0f);
        long maxUpload = Math.round((float) awesome.minUpload * 1.0f);
        long minLatency = Math.round((float) awesome.maxLatency * 1.0f);
        Requirement nAwesome = new Requirement(Rating.AWESOME, minLatency, maxDownload, maxUpload);
        requirementMap.put(Rating.AWESOME, nAwesome);
    }

    /**
     * The order AWESOME to POOR makes first-match callers pick the best tier that is met. ROCKET
     * is not included, and a rating absent from the map appears as null.
     */
    public final ArrayList<Requirement> listRequirements() {
        ArrayList<Requirement> requirements = new ArrayList<>();
        requirements.add(requirementFor(Rating.AWESOME));
        requirements.add(requirementFor(Rating.VERY_GOOD));
        requirements.add(requirementFor(Rating.OK));
        requirements.add(requirementFor(Rating.POOR));
        return requirements;
    }

    /**
     * Tiers are inclusive here. For download or upload below 1000, every threshold is multiplied
     * by 1000. With download thresholds 20, 10, 5 and 0, a value of 1500 meets AWESOME. A value of
     * 500 is checked against 20000, 10000, 5000 and 0 and gets POOR. For latency, a value of 0 or
     * less is POOR; otherwise 70 with AWESOME 50 and VERY_GOOD 100 gives VERY_GOOD.
     */
    public final Rating ratingFor(long value, Requirement.Metric metric) {
        ArrayList<Requirement> requirements = listRequirements();
        for (Requirement requirement : requirements) {
            long requirementValue = requirement.valueFor(metric);
            if (metric != Requirement.Metric.LATENCY && value < 1000) {
                // small download/upload values are compared against thresholds scaled by 1000
                requirementValue *= 1000;
            }
            if (Requirement.orderingOf(metric) == Requirement.Ordering.GREATER_BETTER) {
                if (value >= requirementValue) {
                    return requirement.rating;
                }
            } else { // smaller is better
                if (value <= 0) return Rating.POOR;
                if (value <= requirementValue) {
                    return requirement.rating;
                }
            }
        }
        return Rating.POOR;
    }

    public final Requirement requirementFor(Rating rating) {
        return requirementMap.get(rating);
    }

    @Override
    public final String toString() {
        return requirementMap != null ? requirementMap.toString() : "mRequirementMap NULL";
    }
}
