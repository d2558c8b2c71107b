/*
 * Loads the bundled app performance JSON and turns it into AppConfig objects sorted by name. It
 * merges their overall requirements into one combined set and pairs each app with its stored
 * choice as an AppResult. ensureLoaded parses only while apps is null, and buildResults and
 * getApps call it first, so callers need not load explicitly. results, validResults and chosenApps
 * are rebuilt on each buildResults or getApps call and are shared with callers as mutable fields.
 */
package performance.rating;

import android.app.Application;
import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.ErrorLogger;
import choices.AppItem;
import results.AppResult;

/**
 * Loader of performance configurations for apps
 */
public final class ConfigLoader {

    public final Context context;
    public ArrayList<AppConfig> apps;
    public ArrayList<AppResult> results = new ArrayList<>();
    public ArrayList<AppResult> validResults = new ArrayList<>();
    public RequirementSet combinedRequirements;
    public ArrayList<AppItem> chosenApps = new ArrayList<>();

    public ConfigLoader(Application application) {
        this.context = application;
    }

    /**
     * Reads the raw resource as UTF-8 in 1024-char chunks. A read error is logged, and whatever
     * text was read is still parsed, which may throw JSONException. The stream is closed in every
     * case.
     */
    public final JSONObject loadConfig() throws IOException, JSONException {
        InputStream is = context.getResources()
                .openRawResource(R.raw.app_performance_config);
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } catch (IOException ex) {
            ErrorLogger.e(ex);
        } finally {
            is.close();
        }
        String jsonString = writer.toString();
        return new JSONObject(jsonString);
    }

    /**
     * Clears and refills the shared lists in app order. validResults keeps only selected apps
     * whose ratingValue is not -1. The returned list is the results field itself.
     */
    public final ArrayList<AppResult> buildResults() {
        ensureLoaded();
        ArrayList<AppConfig> appConfigs = apps;
        results.clear();
        validResults.clear();
        for (AppConfig appConfig : appConfigs) {

            AppResult result = new AppResult(appConfig, SpeedTestDatabase.getInstance(context).appChoiceDao());
            results.add(result);
            if (result.selected && result.ratingValue != -1) {
                validResults.add(result);
            }
        }
        return results;
    }

    public final boolean isLoaded() {
        return apps != null;
    }

    /**
     * The apps of the config as the app chooser shows them; the chosen ones, in their slot order,
     * are also kept in chosenApps.
     */
    public final ArrayList<AppItem> getApps() {
        ensureLoaded();
        buildResults();
        ArrayList<AppItem> items = new ArrayList<>();
        chosenApps = new ArrayList<>();
        for (AppResult result : results) {
            AppItem item = new AppItem(result.data, result.ratingValue, result.selected);
            items.add(item);
            if (result.selected) {
                chosenApps.add(item);
            }
        }
        // Integer.compare avoids subtraction overflow. The sort is stable, so chosen apps with
        // equal positions keep their name order.
        Collections.sort(chosenApps, (a, b) -> Integer.compare(a.position, b.position));
        return items;
    }

    public final void parseConfig(JSONObject jsonConfig) throws JSONException {
        // An empty object returns before apps is assigned, leaving apps as it was. On a first
        // load, isLoaded therefore stays false and ensureLoaded tries again on its next call.
        if (jsonConfig.length() == 0) {
            // Handle the case where the config is empty
            return;
        }

// process apps
        apps = new ArrayList<>();
        // apps is already non-null here, so if this lookup throws, an empty list remains and
        // ensureLoaded will not retry.
        JSONArray jsonApps = jsonConfig.getJSONArray("apps");
        for (int i = 0; i < jsonApps.length(); i++) {
            JSONObject jsonApp = jsonApps.getJSONObject(i);
            AppConfig app = new AppConfig(jsonApp);
            apps.add(app);
        }
        // This sort fixes the order that results, validResults and the chooser items follow.
        Collections.sort(apps, new AppNameComparator());

        // build combined requirements
        ArrayList<RequirementSet> requirementSets = new ArrayList<>();
        // apps was assigned above, so this call does not reparse. That is what keeps parseConfig
        // and ensureLoaded from recursing into each other.
        ensureLoaded();
        ArrayList<AppConfig> appList = apps;
        if (appList.size() == 0) {
            ensureLoaded();
            appList = apps;
        }
        for (AppConfig app : appList) {
            requirementSets.add(app.overallRequirements);
        }

        // Merged per rating, keeping the strictest value of each metric across all apps.
        combinedRequirements = new RequirementSet(requirementSets);

        buildResults();
    }

    /**
     * Returns true only when this call parsed the config. False means it was already loaded or
     * loading failed, with the error logged.
     */
    public final boolean ensureLoaded() {
        if (apps == null) {
            try {
                parseConfig(loadConfig());
                return true;
            } catch (IOException | JSONException ex) {
                ErrorLogger.e(ex);
            }
        }
        return false;
    }
}
