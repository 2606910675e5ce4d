package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.cyratia.share.activity.CrashReportActivity;
import com.cyratia.share.app.MyApplication;

import java.nio.file.Files;
import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// a thread that throws reaches the handler MyApplication installs; the handler ends the process
// with System.exit, which the test turns into an exception
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    static class NoExit extends SecurityManager {
        @Override
        public void checkPermission(Permission permission) {
        }

        @Override
        public void checkExit(int status) {
            throw new SecurityException("exit " + status);
        }
    }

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
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new NoExit());
        try {
            crash("track file lost");
            String report = Files.readString(handler.crashFile.toPath());
            assertTrue(report.contains("[EXCEPTION]\njava.lang.IllegalStateException: track file lost"));
            // the handler removed itself; a second crash right after is written but not shown
            Thread.setDefaultUncaughtExceptionHandler(handler);
            crash("second");
            assertTrue(Files.readString(handler.crashFile.toPath()).contains("second"));

            Intent intent = shadowOf(app).getNextStartedActivity();
            assertNull(shadowOf(app).getNextStartedActivity());
            assertEquals(CrashReportActivity.class.getName(), intent.getComponent().getClassName());
            CrashReportActivity screen = Robolectric.buildActivity(CrashReportActivity.class, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(screen.reportView.getText().toString().contains("track file lost"));
            assertEquals(1, screen.attachments.size());
            assertEquals("crash_report.txt", ((Uri) screen.attachments.get(0)).getLastPathSegment());
            // the dialog's Submit offers the report by mail
            screen.dialog.secondButton.performClick();
            assertEquals(Intent.ACTION_SEND_MULTIPLE, shadowOf(app).getNextStartedActivity().getAction());
        } finally {
            System.setSecurityManager(previous);
        }
    }
}
