/*
 * Tests the update check the main activity runs at start-up against a local file server held by
 * the server rule. The test writes version, revision and build-time files, starts the main
 * activity and reads the UpdateChecker it creates. A remote version equal to the installed one
 * leaves the dialog unset. A higher one opens the dialog, whose second button downloads the apk
 * and starts the package installer. Every wait goes through await, which drives the main looper
 * while the background work runs.
 */
package app.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.cyratia.stracks.sTracksActivity;

import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pellavan.ServerStandIn;

// the update check of the app's start, against the file server of the stand-in in stubs/
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
    @Rule
    public final ServerStandIn server = new ServerStandIn("");

    /**
     * Polls at most 200 rounds. Each round sleeps 50 ms for background threads and advances the
     * main looper by 50 ms so posted UI work runs. After about 10 s it gives up without failing,
     * and the asserts that follow report the timeout.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void startOffersANewerVersionOnlyAndItsDialogDownloadsAndInstallsIt() throws Exception {
        String home = "files/www/android/stracks/";
        server.put(home + "version.txt", "1.800\n".getBytes());   // the app's own version
        server.put(home + "revision.txt", "r12\n".getBytes());
        server.put(home + "buildtime.txt", "2024-05-01 12:00:00\n".getBytes());
        server.put(home + "versions/sTracks-1.90.apk", "apk 1.90".getBytes());
        Application app = RuntimeEnvironment.getApplication();
        // version_code 1800 is the installed version that the remote 1.800 matches, so this first
        // run finds nothing newer.
        app.getSharedPreferences("sTracksPrefsFile", 0).edit().putString("server_host", "127.0.0.1").putInt("version_code", 1800).commit();
        UpdateChecker same = Robolectric.buildActivity(sTracksActivity.class).setup().get().updateChecker;
        // An empty remoteBuildTime means the check has not yet read buildtime.txt.
        await(() -> !same.remoteBuildTime.equals(""));
        int[] n = {0};
        // About twenty more rounds, roughly 1 s, give the checker time to open a dialog. The null
        // check below therefore means none was offered, not that none was offered yet.
        await(() -> ++n[0] > 20);
        assertEquals(1.8f, same.remoteVersion, 0.0001f);
        assertNull(same.progressDialog);   // no update offered

        server.put(home + "version.txt", "1.900\n".getBytes());
        // The same server now reports 1.900, so a fresh start-up check finds a newer version.
        UpdateChecker checker = Robolectric.buildActivity(sTracksActivity.class).setup().get().updateChecker;
        await(() -> checker.progressDialog != null);   // the start check offers it
        assertEquals("r12", checker.remoteRevision);
        assertEquals("2024-05-01 12:00:00", checker.remoteBuildTime);
        // its Update button fetches the apk
        checker.progressDialog.secondButton.performClick();
        // The download runs in the background, so the test waits until the install intent has been
        // started.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("android.intent.action.INSTALL_PACKAGE", install.getAction());
        assertEquals("apk 1.90", Files.readString(checker.apkFile.toPath()));
    }
}
