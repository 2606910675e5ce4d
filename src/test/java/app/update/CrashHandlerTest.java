/*
 * Drives the crash handler that MyApplication installs as the default uncaught exception handler.
 * A thread throws, the handler writes the report to its crashFile and opens CrashReportActivity.
 * The test's security manager turns the handler's System.exit into an exception, so the test goes
 * on. It checks the report screen and its mail button, then starts the main activity with
 * server_host set. It expects the report uploaded into the server's logs folder.
 */
package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.cyratia.share.activity.CrashReportActivity;
import com.cyratia.share.app.MyApplication;
import com.cyratia.stracks.sTracksActivity;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pellavan.ServerStandIn;

// a thread that throws reaches the handler MyApplication installs; the handler ends the process
// with System.exit, which the test turns into an exception; the next start uploads the report to
// the server stand-in of stubs/
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    @Rule
    public final ServerStandIn server = new ServerStandIn("");

    /**
     * Lets every permission through and blocks only exit. The SecurityException it throws ends the
     * crashing thread instead of the JVM running the tests, because the JVM ignores exceptions
     * thrown from an uncaught exception handler.
     */
    static class NoExit extends SecurityManager {
        @Override
        public void checkPermission(Permission permission) {
        }

        @Override
        public void checkExit(int status) {
            throw new SecurityException("exit " + status);
        }
    }

    /**
     * The uncaught exception handler runs on the dying thread before it ends, so join returns only
     * after the handler has finished.
     */
    private static void crash(String message) throws InterruptedException {
        Thread thread = new Thread(() -> {
            throw new IllegalStateException(message);
        });
        thread.start();
        thread.join();
    }

    @Test
    public void crashWritesTheReportAndOpensItOnceInFiveSeconds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CrashHandler handler = ((MyApplication) app).crashHandler;
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() == handler);
        // The previous manager is kept and restored in finally, so the code after the try block
        // runs under it again.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new NoExit());
        try {
            crash("track file lost");
            String report = Files.readString(handler.crashFile.toPath());
            // The report carries an [EXCEPTION] section with the exception's class and message on
            // the next line.
            assertTrue(report.contains("[EXCEPTION]\njava.lang.IllegalStateException: track file lost"));
            // the handler removed itself; a second crash right after is written but not shown
            Thread.setDefaultUncaughtExceptionHandler(handler);
            crash("second");
            assertTrue(Files.readString(handler.crashFile.toPath()).contains("second"));

            Intent intent = shadowOf(app).getNextStartedActivity();
            // The second call returning null shows the second crash started no further report
            // screen.
            assertNull(shadowOf(app).getNextStartedActivity());
            assertEquals(CrashReportActivity.class.getName(), intent.getComponent().getClassName());
            CrashReportActivity screen = Robolectric.buildActivity(CrashReportActivity.class, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(screen.reportView.getText().toString().contains("track file lost"));
            assertEquals(1, screen.attachments.size());
            // The single attachment is a Uri whose last segment names the report file.
            assertEquals("crash_report.txt", ((Uri) screen.attachments.get(0)).getLastPathSegment());
            // the dialog's Submit offers the report by mail
            screen.dialog.secondButton.performClick();
            // Submit hands the report to another app as ACTION_SEND_MULTIPLE.
            assertEquals(Intent.ACTION_SEND_MULTIPLE, shadowOf(app).getNextStartedActivity().getAction());
        } finally {
            System.setSecurityManager(previous);
        }

        // the next start sends the report to the tracks server
        app.getSharedPreferences("sTracksPrefsFile", 0).edit().putString("server_host", "127.0.0.1").putInt("version_code", 1800).commit();
        Robolectric.buildActivity(sTracksActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));   // the splash, then the start's checks
        // Waits up to 100 rounds of 50 ms for the upload to delete the local file.
        for (int i = 0; i < 100 && handler.crashFile.exists(); i++) Thread.sleep(50);
        // The server stores received logs under users/_/logs. Exactly one file there means the
        // report went once, and it holds the second crash.
        File[] sent = new File(server.data, "users/_/logs").listFiles();
        assertEquals(1, sent.length);
        assertTrue(Files.readString(sent[0].toPath()).contains("java.lang.IllegalStateException: second"));
        assertFalse(handler.crashFile.exists());   // kept as sent
    }
}
