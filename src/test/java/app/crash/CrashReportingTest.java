package app.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.raltatia.sdk.data.task.TaskSdkService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import app.device2.AppComponent;
import app.device2.ReportingThreadFactory;
import io.sentry.Sentry;
import io.sentry.protocol.SentryId;

/**
 * Crash reporting as the engine joins it: initialising the engine with its key (the encrypted
 * secrets) initialises the Sentry reporter, which decodes no DSN and so stays off and says so; an
 * exception a reporting thread throws reaches the reporter, which drops it.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportingTest {

    /**
     * Matches a substring in any line logged under the reporter's tag during the test.
     */
    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag("SentryCrashReporter").stream().anyMatch(item -> item.msg.contains(text));
    }

    @Test
    public void theReporterStaysOffAndDropsWhatIsReported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The commands of the app's own start are not this one.
        shadowOf(Looper.getMainLooper()).idle();
        // Drains the commands already started, so the next one taken is the initialise command.
        while (shadowOf(app).getNextStartedService() != null) {
        }
        AppComponent.INSTANCE.sdkTaskStarter().startInitialiseSdk(app, "encrypted-api-secrets");
        Intent command = shadowOf(app).getNextStartedService();
        // Runs the command in the service the way a system start would.
        Robolectric.buildService(TaskSdkService.class, command).create().startCommand(0, 1);
        // Initialisation ends off the test thread, so this polls for at most 100 × 20 ms = 2 s,
        // idling the main looper each round.
        for (int i = 0; i < 100 && !logged("crash reporting is off"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(logged("crash reporting is off"));
        assertFalse(Sentry.isEnabled());

        Thread thread = new ReportingThreadFactory(AppComponent.INSTANCE.getCrashReporter()).newThread(() -> {
            throw new IllegalStateException("boom");
        });
        thread.start();
        // Joining makes sure the thread's uncaught exception has reached the reporter before the
        // log is checked.
        thread.join();

        assertTrue(logged("dropped java.lang.IllegalStateException: boom"));
        // An empty last event id means nothing reached Sentry.
        assertEquals(SentryId.EMPTY_ID, Sentry.getLastEventId());
    }
}
