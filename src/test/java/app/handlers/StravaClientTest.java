package app.handlers;

import static com.cyratia.activity.TrackListActivityTest.open;
import static com.cyratia.activity.TrackListActivityTest.settle;
import static com.cyratia.activity.TrackListActivityTest.tap;
import static com.cyratia.activity.TrackListActivityTest.track;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;

import app.dialog.ProgressDialog;

import com.cyratia.activity.TrackListActivity;
import com.cyratia.stracks.sTracksActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

// the Strava jobs against the stand-in stubs/strava_server.py on 127.0.0.1, reached through the setting strava_url;
// each begins behind the purchase check, where the full version's buttons would start it
@RunWith(RobolectricTestRunner.class)
public class StravaClientTest {
    static Process server;
    static String address;

    @BeforeClass
    public static void startServer() throws Exception {
        File data = Files.createTempDirectory("strava").toFile();
        Files.writeString(new File(data, "athlete.txt").toPath(), "Anna Rider\n");
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        server = new ProcessBuilder("python3", "stubs/strava_server.py", data.getPath(), "" + port)
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        assertEquals("ready", new BufferedReader(new InputStreamReader(server.getInputStream())).readLine());
        address = "http://127.0.0.1:" + port;
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    @Test
    public void connectUploadListAndRefusedDownload() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("sTracksPrefsFile", 0);
        prefs.edit().putString("strava_url", address).commit();

        // connect, as the Accounts dialog's Strava button does: the browser opens the sign-in page,
        // which sends it back through the redirect intent
        ActivityController<sTracksActivity> launcher = Robolectric.buildActivity(sTracksActivity.class).setup();
        sTracksActivity main = launcher.get();
        main.openStravaAuth();
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(main).getNextStartedActivity().getDataString()).openConnection();
        page.setInstanceFollowRedirects(false);
        String redirect = page.getHeaderField("Location");
        assertTrue(redirect, redirect.startsWith("oauth://stracks/strava?state=mystate&code="));
        launcher.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect)));
        settle(() -> "Anna Rider".equals(prefs.getString("strava_user", "")));
        String token = prefs.getString("strava_access_token", "");
        assertFalse(token.isEmpty());
        // an expiring token is refreshed before the next request
        prefs.edit().putLong("strava_expires_at", 0).commit();

        File tracks = new File(Files.createTempDirectory("stracks").toFile(), "Tracks");
        tracks.mkdirs();
        File track = track(tracks, "2024-05-01-12-30", 1.0);
        TrackListActivity list = open(tracks, new Intent());
        // the upload dialog's Strava box, as uploadFile starts it past requireFullVersion
        ProgressDialog dialog = new ProgressDialog(list);
        dialog.createContent();
        StatusViewHolder upload = new StatusViewHolder(list, "fit", track, dialog, "Morning ride", "first upload", false);
        upload.execute();
        settle(() -> !upload.thread.isAlive());
        assertNotEquals(token, prefs.getString("strava_access_token", ""));

        // the finished upload refreshes the Strava list, which the Strava tab shows
        settle(() -> list.stravaList.size() == 1);
        tap(list.stravaTab);
        settle(() -> list.fileList.equals(list.stravaFiles));
        assertEquals(list.stravaDir, list.currentDir);
        assertEquals("2024-05-01-12-30", list.fileList.get(0).getName());
        String label = (String) list.stravaList.get(0);
        assertTrue(label, label.startsWith("2024-05-01 12:30") && label.contains(" id="));
        // an upload's refresh while the Strava tab is shown puts the loaded count on the tab, on the UI thread
        Thread[] writer = {null};
        list.stravaTab.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence text, int start, int count, int after) { }
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                if (text.toString().equals("1")) writer[0] = Thread.currentThread();
            }
            public void afterTextChanged(Editable text) { }
        });
        list.refreshList(2, false);
        settle(() -> writer[0] != null);
        assertEquals(Looper.getMainLooper().getThread(), writer[0]);

        // the free version refuses to download it back as a track
        File copy = new File(list.tmpDir, "copy.trk");
        assertFalse(list.downloadStravaActivity(copy, "2024-05-01 12:30"));
        assertFalse(copy.exists());
    }
}
