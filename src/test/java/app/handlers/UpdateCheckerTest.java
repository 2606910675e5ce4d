package app.handlers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.update.ShowUpdateDialogRunnable;

import com.cyratia.stracks.sTracksActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// the update check of the app's start, against the file server of the stand-in in stubs/
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
    static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        File data = Files.createTempDirectory("server").toFile();
        File home = new File(data, "files/www/android/stracks");
        new File(home, "versions").mkdirs();
        Files.writeString(new File(home, "version.txt").toPath(), "1.250\n");
        Files.writeString(new File(home, "revision.txt").toPath(), "r12\n");
        Files.writeString(new File(home, "buildtime.txt").toPath(), "2024-05-01 12:00:00\n");
        Files.writeString(new File(home, "versions/sTracks-1.25.apk").toPath(), "apk 1.25");
        // another build's test may hold the ports for a moment: try again for up to 30 s
        String line = null;
        for (int i = 0; i < 30 && !"ready".equals(line); i++) {
            if (server != null) Thread.sleep(1000);
            server = new ProcessBuilder("python3", "stubs/tracks_server.py", data.getPath()).redirectErrorStream(true).start();
            line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        }
        assertEquals("ready", line);
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void startFindsTheNewVersionAndItsDialogDownloadsAndInstallsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("sTracksPrefsFile", 0).edit().putString("server_host", "127.0.0.1").putInt("version_code", 1800).commit();
        sTracksActivity main = Robolectric.buildActivity(sTracksActivity.class).setup().get();
        UpdateChecker checker = main.updateChecker;
        await(() -> !checker.remoteBuildTime.equals(""));
        assertEquals(1.25f, checker.remoteVersion, 0.0001f);
        assertEquals("r12", checker.remoteRevision);
        assertEquals("2024-05-01 12:00:00", checker.remoteBuildTime);

        // the dialog the check posts for a newer version; its Update button fetches the apk
        new ShowUpdateDialogRunnable(checker, true, checker.remoteVersion).run();
        shadowOf(Looper.getMainLooper()).idle();
        checker.progressDialog.secondButton.performClick();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("android.intent.action.INSTALL_PACKAGE", install.getAction());
        assertEquals("apk 1.25", Files.readString(checker.apkFile.toPath()));
    }
}
