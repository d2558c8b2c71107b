package meteor.test.and.grade.internet.connection.speed;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.startup.InitializationProvider;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.firebase.analytics.FirebaseAnalytics;

import com.raltatia.sdk.data.task.TaskSdkService;
import com.raltatia.sdk.framework.RefusingKeyCheck;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.BindException;
import java.net.SocketException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.device2.AppComponent;
import app.types.UseCaseType;
import coverageserver.CoverageTileServer;
import datacollection.EngineTestSupport;
import search.SearchModule;
import serverresponse.ServerResponseHelper;
import testserver.LoopbackConfigServer;
import testserver.LoopbackHlsServer;
import testserver.LoopbackHttpServer;
import testserver.LoopbackUdpEchoServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start under Robolectric, the Android host here: the Application from the manifest
 * (so Application.onCreate runs), then an activity: the launcher, or the one named by
 * -Dactivity=NAME (simple name in the activities package, or a full class name).
 * <p>
 * Before the activity opens, the stand-in servers of stubs/ start on 127.0.0.1 (configuration and
 * results, measurement HTTP, UDP echo, video, coverage tiles, the SDK's key check) and the app is
 * pointed at them through the settings it reads: its engine's secrets name the configuration
 * stand-in, which serves stubs/testserver/engine-config.json; the coverage tile properties name the
 * tile stand-in; the SDK's configuration names the refusing key check.
 * <p>
 * It does Android's part that Robolectric leaves to the runner: the manifest's startup provider and
 * install-time permissions, the device's mobile data network (4G) and the system's chooser at the start, and with -Dlocation=LAT,LNG the
 * device's position; runs the services the app starts and gives it the binders of the ones it binds;
 * delivers alarms as they fall due; follows activities the app starts and hands their results back
 * when they finish (one outside the app stays on top until "back" leaves it, cancelled); answers
 * permission requests as the user would (-Dpermissions=grant or deny; unanswered without it); draws
 * the windows that changed, as each frame does; and lets time pass, at least a second and
 * -Dwait=SECONDS after each step.
 * <p>
 * Steps: -Dclick=a,b,c clicks views in turn, each named by its id name, by the text it shows or
 * the name of the image it shows, or failing that the start of its text (a list row takes the
 * click as its list's item click), else the link in a text that reads so; "back" presses the back
 * key, "up" the toolbar's navigation icon, "wait" only lets time pass; FROM&gt;TO drags FROM onto
 * TO; -Dtype=ID=TEXT[,ID=TEXT] types into a field, with its keyboard action (none for a
 * multi-line field), once it is on screen, before the next click (the stars of a RatingBar).
 * -Dkey=KEY: the engine has KEY kept from an earlier install, and the app starts after an upgrade.
 * After each step it prints the texts on screen (a switch or box with [on] or [off]) and what the map
 * shows (camera, markers, tiles); at the end, what the results stand-in received, the analytics events,
 * and a screenshot in target/screenshots/NAME.png.
 * Run: mvn -B test -Dtest=StartProgram -Dactivity=MainActivity -Dpermissions=grant -Dclick=btStartTest -Dwait=30
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartProgram {

    private static final String PKG = "meteor.test.and.grade.internet.connection.speed";
    /**
     * Alarm intents carry the task's bundle under this extra. It is used only to print the task
     * name.
     */
    private static final String PIPELINE_DATA = "com.raltatia.sdk.data.receiver.SDK_INTENT_EXTRA_PIPELINE_DATA";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * "grant" grants and any other non-empty value denies. Empty leaves requests unanswered.
     */
    private final String permissions = System.getProperty("permissions", "");
    /**
     * Seconds may be fractional: -Dwait=2.5 gives 2500 ms. pass() raises anything under 1000 ms to
     * 1000.
     */
    private final long waitMs = (long) (Double.parseDouble(System.getProperty("wait", "0")) * 1000);
    /**
     * Pending -Dtype entries as [id, text] pairs. An entry is removed once typed.
     */
    private final List<String[]> typing = new ArrayList<>();
    /** The app's activities on screen, the top last, each with the request it was started by. */
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();
    /**
     * Each activity is kept with its request. Only a request code of 0 or more gets a result
     * handed back.
     */
    private final Map<Activity, ShadowActivity.IntentForResult> requests = new LinkedHashMap<>();
    /**
     * The last request answered is compared by identity, so later rounds don't answer the same
     * request again.
     */
    private ShadowActivity.PermissionsRequest answered;
    /** An activity outside the app that the app started and that is now on top of it, else null. */
    private ShadowActivity.IntentForResult outside;
    /** Whether the app's last activity has finished. */
    private boolean closed;
    private Bitmap frame;
    /**
     * This is the main looper's time as of the last round. pass() advances it alongside real time.
     */
    private long clock = SystemClock.uptimeMillis();

    @Test
    public void start() throws Exception {
        System.out.println("[start] Application: " + app.getClass().getName());
        for (String entry : System.getProperty("type", "").split(",")) {
            if (entry.contains("=")) {
                // The limit of 2 keeps later '=' in the text: "q=a=b" gives ["q", "a=b"]. Entries
                // without '=' are skipped, and text cannot contain a comma.
                typing.add(entry.split("=", 2));
            }
        }
        // The resources close in reverse order. echo may be null, which try-with-resources skips.
        try (LoopbackHttpServer speed = new LoopbackHttpServer();
             LoopbackHlsServer video = new LoopbackHlsServer(2);
             LoopbackUdpEchoServer echo = echoServer();
             CoverageTileServer tiles = new CoverageTileServer();
             LoopbackConfigServer config = new LoopbackConfigServer();
             RefusingKeyCheck keyCheck = new RefusingKeyCheck(app, AppComponent.INSTANCE.context())) {
            config.trustInThisProcess();
            config.serveEngineConfig(speed.url(), video.progressiveUrl());
            // The loopback URLs are in place before the startup provider and first activity run,
            // so every later read of the secrets gets them.
            EngineTestSupport.INSTANCE.pointAt(config);
            // The tile server's authority is set as a Koin property under
            // SearchModule.TILES_AUTHORITY.
            GlobalContext.INSTANCE.get().setProperty(SearchModule.TILES_AUTHORITY, tiles.getAuthority());
            startProcess();
            String key = System.getProperty("key", "");
            if (!key.isEmpty()) {
                // The key is committed before the broadcast so the upgrade handling finds it.
                // setPackage limits the broadcast to this app.
                AppComponent.INSTANCE.sdkPreferences().getPreferences().edit().putString(AppComponent.KEY_SECRET, key).commit();
                app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(PKG));
            }
            // A request code of -1 means nothing is handed back when the first activity finishes.
            launch(new ShadowActivity.IntentForResult(launchIntent(System.getProperty("activity", "")), -1));
            // The phone reports its service state to those who listen.
            shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setServiceState(new ServiceState());
            pass(waitMs);
            printTexts();
            // Blank steps are skipped, so "a,,b" runs a and b.
            for (String step : System.getProperty("click", "").split(",")) {
                if (!step.trim().isEmpty()) {
                    step(step.trim());
                    pass(waitMs);
                    printTexts();
                }
            }
            report(config, speed, tiles, keyCheck, key);
            screenshot(top());
        }
    }

    /** The UDP echo stand-in on the port the app names, unless another run holds that port. */
    private static LoopbackUdpEchoServer echoServer() throws SocketException {
        try {
            // If the port is taken, this returns null, and the run goes on without an echo server.
            return new LoopbackUdpEchoServer(ServerResponseHelper.ECHO_PORT);
        } catch (BindException e) {
            System.out.println("[start] UDP port " + ServerResponseHelper.ECHO_PORT + " is taken: no echo stand-in");
            return null;
        }
    }

    /** What Android does as the process starts: the startup provider, the binders, install-time permissions. */
    private void startProcess() throws Exception {
        // androidx.startup declares its provider under the package name plus ".androidx-startup".
        // Creating it runs the manifest's initializers.
        Robolectric.buildContentProvider(InitializationProvider.class).create(PKG + ".androidx-startup");
        for (UseCaseType type : UseCaseType.values()) {
            // The action differs per UseCaseType, so each bind intent is matched to its own
            // service's binder.
            Intent bind = new Intent(app, TaskSdkService.class).setAction(type.name());
            TaskSdkService service = Robolectric.buildService(TaskSdkService.class, bind).create().get();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                    new ComponentName(app, TaskSdkService.class), service.onBind(bind));
        }
        // The manifest's permissions but those Android asks the user for (Robolectric knows no protection levels).
        List<String> runtime = Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.READ_PHONE_STATE);
        List<String> granted = new ArrayList<>();
        for (String permission : app.getPackageManager().getPackageInfo(PKG, PackageManager.GET_PERMISSIONS).requestedPermissions) {
            if (!runtime.contains(permission)) {
                shadowOf(app).grantPermissions(permission);
                granted.add(permission);
            }
        }
        System.out.println("[start] granted at install: " + granted);
        // The system's chooser, which every device has (the app asks it for a mail app).
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(chooser);
        IntentFilter choosing = new IntentFilter(Intent.ACTION_CHOOSER);
        choosing.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(chooser, choosing);
        // The device's data network: a mobile operator's 4G.
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setNetworkOperatorName("Loopback Mobile");
        shadowOf(phone).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        // The active network is mobile with an LTE subtype, available and connected.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        // Where the device is, with -Dlocation=LAT,LNG: its GPS and network fix.
        String[] place = System.getProperty("location", "").split(",");
        // Exactly two parts are needed, otherwise the location is ignored. A non-numeric part
        // throws.
        if (place.length == 2) {
            LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
            shadowOf(locations).setLocationEnabled(true);
            for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location fix = new Location(provider);
                fix.setLatitude(Double.parseDouble(place[0]));
                fix.setLongitude(Double.parseDouble(place[1]));
                fix.setTime(System.currentTimeMillis());
                // Both fixes are stamped with the current wall-clock and elapsed-realtime time.
                fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                shadowOf(locations).setProviderEnabled(provider, true);
                shadowOf(locations).simulateLocation(fix);
            }
            System.out.println("[start] device location: " + place[0] + "," + place[1]);
        }
        // The device's ping is the machine's own.
        Path ping = Paths.get("/system/bin/ping");
        // The link is made only when the path is absent. Creating it needs write access to
        // /system/bin, and an IOException ends the run.
        if (!Files.exists(ping)) {
            Files.createDirectories(ping.getParent());
            Files.createSymbolicLink(ping, Paths.get("/usr/bin/ping"));
        }
    }

    /** Lets [ms] of real time pass (at least a second), doing Android's part as it goes. */
    private void pass(long ms) throws Exception {
        // pass(0) still runs a full second.
        long end = System.currentTimeMillis() + Math.max(1000, ms);
        while (System.currentTimeMillis() < end) {
            Thread.sleep(20);
            long now = SystemClock.uptimeMillis();
            // The looper clock moves only through idleFor, so this advances it by what is left of
            // 20 ms since the last round. Example: clock 5000, now 5000 idles 20 ms; now 5035
            // idles 0.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, clock + 20 - now)));
            clock = SystemClock.uptimeMillis();
            // Every round does the same steps in this order: draw, services, alarms, permissions,
            // activities.
            drawFrames();
            runStartedServices();
            deliverDueAlarms();
            answerPermissions();
            followActivities();
        }
    }

    /** Draws each window that changed, as the screen does each frame: scrolls and slides (the drawer) move as drawn. */
    private void drawFrames() {
        for (View root : windows()) {
            // Unchanged and zero-sized windows are skipped, since createBitmap rejects a zero
            // width or height.
            if (!root.isDirty() || root.getWidth() == 0 || root.getHeight() == 0) {
                continue;
            }
            // One bitmap is reused and replaced only when a window is larger. Only the drawing
            // matters, not the pixels.
            if (frame == null || frame.getWidth() < root.getWidth() || frame.getHeight() < root.getHeight()) {
                frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            }
            root.draw(new Canvas(frame));
        }
    }

    private void runStartedServices() throws ClassNotFoundException {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Implicit intents and intents for other packages are dropped unrun.
            if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(PKG)) {
                continue;
            }
            @SuppressWarnings("unchecked")
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
    }

    private void deliverDueAlarms() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE));
        // The loop iterates a copy, since firing changes the scheduled list.
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
            // Due times are compared with real wall-clock time.
            if (alarm.triggerAtTime <= System.currentTimeMillis()) {
                // Alarms without the pipeline bundle print "?" as their task.
                Bundle task = shadowOf(alarm.operation).getSavedIntent().getBundleExtra(PIPELINE_DATA);
                System.out.println("[start] alarm due: task " + (task == null ? "?" : task.getString("TASK_NAME")));
                alarms.fireAlarm(alarm);
            }
        }
    }

    private void answerPermissions() {
        ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
        // Nothing is answered without -Dpermissions. A request already answered is not answered
        // twice.
        if (request == null || request == answered || permissions.isEmpty()) {
            return;
        }
        answered = request;
        boolean grant = permissions.equals("grant");
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // The grant or denial is also applied to the app, so later permission checks agree with
        // the result delivered.
        if (grant) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        } else {
            shadowOf(app).denyPermissions(request.requestedPermissions);
        }
        System.out.println("[start] permissions " + (grant ? "granted: " : "denied: ") + String.join(", ", request.requestedPermissions));
        top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Opens the activities the app started, and closes finished ones, handing their results back. */
    private void followActivities() throws ClassNotFoundException {
        Activity top = top();
        // Each start is listed twice, with its request code and without.
        ShadowActivity.IntentForResult next = shadowOf(top).getNextStartedActivityForResult();
        // The application's copy of the same start is dropped so both lists stay in step.
        shadowOf(app).getNextStartedActivity();
        if (next != null) {
            ComponentName component = next.intent.resolveActivity(app.getPackageManager());
            // Permission requests are left to answerPermissions and are not opened.
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) {
                return;
            } else if (component == null || !component.getPackageName().equals(PKG)) {
                System.out.println("[start] started outside the app: " + describe(next.intent));
                // An outside start that resolves to nothing is only printed. Only the first one
                // covers the app, and any further one is only printed.
                if (component != null && outside == null) {
                    // It covers the app until back leaves it.
                    outside = next;
                    activities.peekLast().pause().stop();
                }
            } else {
                System.out.println("[start] started " + component.getClassName());
                activities.peekLast().pause().stop();
                // Android hides a stopped activity's window.
                top.getWindow().getDecorView().setVisibility(View.INVISIBLE);
                launch(next);
            }
            // Only one start is handled per round, and finished activities wait for a later round.
            return;
        }
        // An activity that finished under the top one (as it started it) is gone.
        for (ActivityController<? extends Activity> below : new ArrayList<>(activities)) {
            if (below.get() != top && below.get().isFinishing()) {
                activities.remove(below);
                requests.remove(below.get());
                below.destroy();
            }
        }
        // The last activity of the app is never popped. Its finish is reported only once.
        if (top.isFinishing() && activities.size() > 1) {
            ActivityController<? extends Activity> finished = activities.removeLast();
            ShadowActivity.IntentForResult request = requests.remove(top);
            Activity below = top();
            System.out.println("[start] finished " + top.getClass().getName() + ", back to " + below.getClass().getName());
            finished.pause().stop().destroy();
            // Starts without a request code (−1) get no result.
            if (request.requestCode >= 0) {
                shadowOf(below).receiveResult(request.intent, shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
            }
            // The activity below restarts and resumes as it comes back on top.
            activities.peekLast().restart().resume();
            below.getWindow().getDecorView().setVisibility(View.VISIBLE);
        } else if (top.isFinishing() && !closed) {
            closed = true;
            System.out.println("[start] finished " + top.getClass().getName() + ": no activity of the app is left, the app is closed");
        }
    }

    /** The intent with its extras, and those of the intents it carries (a chooser's). */
    private static String describe(Intent intent) {
        StringBuilder text = new StringBuilder(intent.toString());
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                // Nested intents, such as a chooser's target, are described recursively, and
                // arrays are listed element by element.
                text.append(' ').append(key).append('=').append(value instanceof Intent ? "[" + describe((Intent) value) + "]"
                        : value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
            }
        }
        return text.toString();
    }

    private Activity top() {
        // This needs at least one launched activity, otherwise it throws.
        return activities.peekLast().get();
    }

    private void step(String step) throws Exception {
        // Pending text is typed before every step, into any field that has since come on screen.
        typeInto();
        if (step.equals("wait")) {
            System.out.println("[start] wait");
        } else if (step.equals("back") && outside != null) {
            // Back leaves the activity outside the app, cancelled, and the app comes back with its result.
            System.out.println("[start] back from outside the app");
            ShadowActivity.IntentForResult left = outside;
            outside = null;
            // The activity started for a result gets RESULT_CANCELED with no data.
            if (left.requestCode >= 0) {
                shadowOf(top()).receiveResult(left.intent, Activity.RESULT_CANCELED, null);
            }
            activities.peekLast().restart().resume();
        } else if (step.equals("back")) {
            System.out.println("[start] back");
            // The back key, to the top window (the activity's onKeyDown/onKeyUp, or a dialog's).
            View window = windows().get(0);
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else if (step.equals("up")) {
            View up = navigationButton(top().getWindow().getDecorView());
            System.out.println("[start] up" + (up == null ? ": no toolbar navigation icon on screen" : ""));
            if (up != null) {
                up.performClick();
            }
        } else if (step.contains(">")) {
            String[] ends = step.split(">", 2);
            View from = find(ends[0]);
            View to = find(ends[1]);
            System.out.println("[start] drag " + step + (from == null || to == null ? ": not on screen" : ""));
            if (from != null && to != null) {
                drag(from, to);
            }
        } else if (find(step) == null && clickLink(step)) {
            System.out.println("[start] click link " + step);
        } else {
            View view = find(step);
            System.out.println("[start] click " + step + (view == null ? ": no such view on screen" : ""));
            if (view != null) {
                // The loop climbs to the nearest clickable ancestor, but stops at a list's row.
                while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
                    view = (View) view.getParent();
                }
                if (!view.isClickable() && view.getParent() instanceof AdapterView) {
                    // A row of a list: the list takes the tap as a click on that item.
                    AdapterView<?> list = (AdapterView<?>) view.getParent();
                    int position = list.getPositionForView(view);
                    list.performItemClick(view, position, list.getItemIdAtPosition(position));
                } else {
                    view.performClick();
                }
            }
        }
    }

    /** Taps the link (a clickable span) that reads TEXT in a text on screen, as a tap on its words does. */
    private boolean clickLink(String text) {
        ArrayList<View> texts = new ArrayList<>();
        for (View root : windows()) {
            // findViewsWithText matches any text containing TEXT, ignoring case. The span's own
            // words must then equal it, ignoring case.
            root.findViewsWithText(texts, text, View.FIND_VIEWS_WITH_TEXT);
        }
        for (View view : texts) {
            CharSequence shown = ((TextView) view).getText();
            if (view.isShown() && shown instanceof Spanned) {
                for (ClickableSpan link : ((Spanned) shown).getSpans(0, shown.length(), ClickableSpan.class)) {
                    String words = shown.subSequence(((Spanned) shown).getSpanStart(link), ((Spanned) shown).getSpanEnd(link)).toString();
                    if (words.equalsIgnoreCase(text)) {
                        link.onClick(view);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Types each pending entry whose field is on screen. */
    private void typeInto() {
        // The loop iterates a copy, since typed entries are removed. Fields not yet on screen wait
        // for a later step.
        for (String[] entry : new ArrayList<>(typing)) {
            View field = find(entry[0]);
            if (field instanceof RatingBar) {
                ((RatingBar) field).setRating(Float.parseFloat(entry[1]));
            } else if (field instanceof EditText) {
                EditText text = (EditText) field;
                text.requestFocus();
                text.setText(entry[1]);
                // The keyboard offers the field's action, but a multi-line field's enter key starts a new line.
                EditorInfo editor = new EditorInfo();
                text.onCreateInputConnection(editor);
                // This keeps only the action bits of imeOptions.
                int action = editor.imeOptions & EditorInfo.IME_MASK_ACTION;
                if ((editor.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) == 0) {
                    // An unspecified action is sent as DONE.
                    text.onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : action);
                }
            } else {
                continue;
            }
            System.out.println("[start] typed " + entry[0] + ": " + entry[1]);
            typing.remove(entry);
            // Runs what the editor action posted before the next entry.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void drag(View from, View to) throws InterruptedException {
        float[] start = centre(from);
        float[] end = centre(to);
        touch(from, MotionEvent.ACTION_DOWN, start);
        // The press is held 300 ms of real time. The main looper is not idled meanwhile.
        Thread.sleep(300);
        // A move at the start point comes first, then a move to the end point.
        touch(from, MotionEvent.ACTION_MOVE, start);
        touch(from, MotionEvent.ACTION_MOVE, end);
        touch(from, MotionEvent.ACTION_UP, end);
    }

    /** A touch at a point on screen, given to the window as Android does, which passes it to the view under it. */
    private static void touch(View view, int action, float[] at) {
        View window = view.getRootView();
        int[] origin = new int[2];
        window.getLocationOnScreen(origin);
        MotionEvent event = MotionEvent.obtain(0L, 0L, action, at[0], at[1], 0);
        // Screen coordinates become window coordinates. Example: a window at (0, 24) turns (180,
        // 300) into (180, 276).
        event.offsetLocation(-origin[0], -origin[1]);
        window.dispatchTouchEvent(event);
        event.recycle();
    }

    private static float[] centre(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Example: a view at (40, 100) sized 200×50 gives (140, 125).
        return new float[] {location[0] + view.getWidth() / 2f, location[1] + view.getHeight() / 2f};
    }

    /** The navigation icon (up, or the drawer's menu) of the first toolbar shown under [view]. */
    private static View navigationButton(View view) {
        if (!view.isShown() || !(view instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // The navigation icon is matched by drawable identity, not by position among the
            // children.
            if (view instanceof Toolbar && child instanceof ImageButton
                    && ((ImageButton) child).getDrawable() == ((Toolbar) view).getNavigationIcon()) {
                return child;
            }
            View found = navigationButton(child);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The shown view with this id name, else the one showing this text or image (by its name), else one whose text begins with it; the top window first. */
    private View find(String name) {
        // getIdentifier gives 0 when no id has this name, and the id search is then skipped.
        int id = app.getResources().getIdentifier(name, "id", PKG);
        List<View> windows = windows();
        for (View root : windows) {
            // An id match in any window wins over a text match, and the top window is searched
            // first.
            View found = id == 0 ? null : root.findViewById(id);
            if (found != null && found.isShown()) {
                return found;
            }
        }
        // Exact text, content description or image name are tried in every window before any
        // prefix match.
        for (boolean whole : new boolean[] {true, false}) {
            for (View root : windows) {
                View found = withText(root, name, whole);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View withText(View view, String text, boolean whole) {
        if (!view.isShown()) {
            return null;
        }
        String shown = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        String described = view.getContentDescription() == null ? "" : view.getContentDescription().toString();
        // The prefix pass checks only shown text. A view without text never matches it.
        if (whole ? shown.equals(text) || described.equals(text) : shown.startsWith(text)) {
            return view;
        }
        if (whole && view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            int image = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            // A drawable not made from a resource has no id above 0 and is skipped.
            if (image > 0 && text.equals(view.getResources().getResourceEntryName(image))) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text, whole);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The windows on screen (the top activity's, its dialogs and sheets), the top one first. */
    @SuppressWarnings("unchecked")
    private List<View> windows() {
        try {
            // WindowManagerGlobal.mViews holds the root view of every window added, oldest first,
            // hence the reversal.
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            java.lang.reflect.Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            // The list is copied, so the reversal and removals leave the platform's list
            // untouched.
            List<View> shown = new ArrayList<>((List<View>) views.get(instance));
            Collections.reverse(shown);
            // Those of the activities below the top one are hidden as it covers them.
            for (ActivityController<? extends Activity> below : activities) {
                if (below != activities.peekLast()) {
                    // A window is hidden by its decor view or by a context that unwraps to that
                    // activity, as a dialog's does.
                    shown.removeIf(root -> root == below.get().getWindow().getDecorView() || activityOf(root.getContext()) == below.get());
                }
            }
            return shown;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Activity activityOf(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        // null when the chain holds no Activity.
        return context instanceof Activity ? (Activity) context : null;
    }

    private static Intent launchIntent(String name) {
        if (name.isEmpty()) {
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(PKG);
            if (launcher == null) {
                throw new IllegalStateException("no launcher activity in the manifest");
            }
            return launcher;
        }
        // A name with a dot is a full class name. "MainActivity" becomes
        // PKG.activities.MainActivity.
        String className = name.contains(".") ? name : PKG + ".activities." + name;
        return new Intent().setClassName(PKG, className);
    }

    @SuppressWarnings("unchecked")
    private void launch(ShadowActivity.IntentForResult request) throws ClassNotFoundException {
        // The component is resolved first so Class.forName gets the activity class.
        Intent intent = new Intent(request.intent).setComponent(request.intent.resolveActivity(app.getPackageManager()));
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start, resume and visible.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        activities.add(controller);
        requests.put(controller.get(), request);
        controller.windowFocusChanged(true);
        System.out.println("[start] activity " + type.getName());
    }

    private void printTexts() {
        for (View root : windows()) {
            printTexts(root);
        }
    }

    private static void printTexts(View view) {
        // A view that isn't VISIBLE hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only texts with a visible area are printed, so a text scrolled off screen is skipped.
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect())) {
            CharSequence text = ((TextView) view).getText();
            String state = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? " [on]" : " [off]") : "";
            // Empty texts are printed only for switches and boxes, which show their state.
            if (text != null && text.length() > 0 || !state.isEmpty()) {
                System.out.println("[screen] " + idName(view) + ": " + (text == null ? "" : text) + state);
            }
        }
        if (view instanceof MapView && view.getGlobalVisibleRect(new Rect())) {
            printMap((MapView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    /** What the stand-in map shows: where its camera is, its markers and tile overlays. */
    private static void printMap(MapView view) {
        try {
            // The map is read from MapView's "map" field. A missing field throws
            // IllegalStateException.
            java.lang.reflect.Field field = MapView.class.getDeclaredField("map");
            field.setAccessible(true);
            GoogleMap map = (GoogleMap) field.get(view);
            StringBuilder markers = new StringBuilder();
            for (Marker marker : map.getMarkers()) {
                markers.append(String.format(Locale.US, " (%.4f,%.4f)", marker.getPosition().latitude, marker.getPosition().longitude));
            }
            int tiles = 0;
            for (TileOverlay overlay : map.getTileOverlays()) {
                tiles += overlay.getTiles().size();
            }
            System.out.println(String.format(Locale.US, "[screen] map: camera %.4f,%.4f zoom %.0f; %d markers%s; %d tiles",
                    map.getCameraPosition().target.latitude, map.getCameraPosition().target.longitude,
                    map.getCameraPosition().zoom, map.getMarkers().size(), markers, tiles));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String idName(View view) {
        try {
            return view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** What the stand-ins got: the results sent, tile requests, measurement traffic, key checks. */
    private static void report(LoopbackConfigServer config, LoopbackHttpServer speed, CoverageTileServer tiles,
                               RefusingKeyCheck keyCheck, String key) throws Exception {
        Map<String, Integer> kinds = new LinkedHashMap<>();
        int count = 0;
        for (String body : config.uploads()) {
            JSONArray results = new JSONArray(body);
            for (int i = 0; i < results.length(); i++) {
                // A missing field gives an empty string, e.g. "/DOWNLOAD_SPEED".
                String kind = results.getJSONObject(i).optString("task_name") + "/" + results.getJSONObject(i).optString("job_type");
                kinds.merge(kind, 1, Integer::sum);
                count++;
                System.out.println("[stand-in result] " + kind + " " + results.getJSONObject(i));
            }
        }
        System.out.println("[stand-in results] " + config.uploads().size() + " uploads, " + count + " results " + kinds);
        System.out.println("[stand-in speed] bytes received " + speed.bytesReceived());
        System.out.println("[stand-in tiles] tile requests " + tiles.getRequests().size());
        System.out.println("[stand-in analytics] events " + FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).getEvents());
        if (!key.isEmpty()) {
            // The refusal is awaited only when a key was given.
            keyCheck.awaitRefusal();
            System.out.println("[stand-in key check] checks " + keyCheck.checks() + ", SDK status " + keyCheck.status());
        }
    }

    private static void screenshot(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Sizes are raised to at least 1, since createBitmap rejects zero.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/" + activity.getClass().getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("[start] screenshot " + out.getPath());
    }
}
