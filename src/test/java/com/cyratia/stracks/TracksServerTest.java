package com.cyratia.stracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.dialog.DialogBuilder;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pellavan.ServerStandIn;

// the main screen's jobs on the tracks server of the stand-in in stubs/: password reset, log upload
@RunWith(RobolectricTestRunner.class)
public class TracksServerTest {
    static ServerStandIn server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ServerStandIn("rider@example.org secret\n");
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    private static sTracksActivity start(String user) {
        RuntimeEnvironment.getApplication().getSharedPreferences("sTracksPrefsFile", 0).edit()
                .putString("server_host", "127.0.0.1").putString("user", user).putInt("version_code", 1800).commit();
        sTracksActivity a = Robolectric.buildActivity(sTracksActivity.class).setup().get();
        a.setLanguage("English");
        return a;
    }

    private static DialogBuilder dialogAfter(sTracksActivity a, DialogBuilder before) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            DialogBuilder d = (DialogBuilder) a.getFragmentManager().findFragmentByTag("MyDialogFragment");
            if (d != null && d != before && d.getDialog() != null) return d;
            Thread.sleep(20);
        }
        return null;
    }

    private static File await(File file) throws InterruptedException {
        for (int i = 0; i < 250 && !file.exists(); i++)
            Thread.sleep(20);
        return file;
    }

    @Test
    public void forgottenPasswordIsReplacedAndMailed() throws Exception {
        sTracksActivity a = start("");
        a.showLoginDialog("Rider@example.org ");
        DialogBuilder login = dialogAfter(a, null);
        login.firstButton.performClick();  // "Password ?"
        DialogBuilder confirm = dialogAfter(a, login);
        assertTrue(confirm.message.toString().startsWith("A new password will be sent by email to\n\nrider@example.org\n"));
        confirm.secondButton.performClick();

        File mail = await(new File(server.data, "outbox/rider@example.org.txt"));
        String password = Files.readAllLines(mail.toPath()).get(1).substring("New password: ".length());
        assertEquals("rider@example.org " + password, Files.readString(new File(server.data, "accounts.txt").toPath()).trim());
        assertNotEquals("secret", password);
    }

    @Test
    public void finishedRecordingSendsTheLogs() throws Exception {
        sTracksActivity a = start("rider@example.org");
        Files.writeString(new File(a.logDir, "service_log.txt").toPath(), "service log\n");
        a.beginTrack(null, false);
        a.finishTrack(0, null, null);

        File logs = new File(server.data, "users/rider@example.org/logs/" + a.trackName + ".log");
        assertEquals("service log\n", Files.readString(await(new File(logs, "service_log.txt")).toPath()));
        assertTrue(Files.readString(await(new File(logs, "logfile.txt")).toPath()).contains("track_begin"));
    }
}
