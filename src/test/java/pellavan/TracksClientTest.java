package pellavan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;

import app.dialog.DialogBuilder;
import app.track2.TrackWriter;

import com.cyratia.activity.TrackListActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// the track list's upload, server tab and download against the server stand-in in stubs/
@RunWith(RobolectricTestRunner.class)
public class TracksClientTest {
    static ServerStandIn server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ServerStandIn("rider@example.org secret\n");
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    private static void settle(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DialogBuilder menu(TrackListActivity a, int row, int which) {
        a.trackListView.performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
        DialogBuilder menu = (DialogBuilder) a.getFragmentManager().findFragmentByTag("MyDialogFragment");
        menu.listView.performItemClick(null, which, which);
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogBuilder) a.getFragmentManager().findFragmentByTag("MyDialogFragment");
    }

    @Test
    public void trackUploadedFromTheListIsOnTheServerTabAndDownloadsBack() throws Exception {
        File trackDir = Files.createTempDirectory("Tracks").toFile();
        File track = new File(trackDir, "2024-05-01-10-30-00.trk");
        TrackWriter writer = new TrackWriter(track);
        writer.writeHeader("Morning ride", null, null, null, null);
        writer.close();
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("sTracksPrefsFile", 0).edit()
                .putString("user", "rider@example.org").putString("password", "secret").commit();
        // as the main screen opens the track list, its server_host setting pointing at this machine
        Intent intent = new Intent(app, TrackListActivity.class).putExtra("extra_server_host", "127.0.0.1")
                .putExtra("extra_server_port", 9667).putExtra("extra_track_folder", trackDir.getPath());
        TrackListActivity a = Robolectric.buildActivity(TrackListActivity.class, intent).setup().get();
        settle(() -> a.refreshPending);

        // the track's menu: Upload, with the sTracks box checked
        DialogBuilder upload = menu(a, 0, 4);
        ((CheckBox) ((ViewGroup) upload.contentView.getChildAt(0)).getChildAt(0)).setChecked(true);
        upload.secondButton.performClick();
        settle(() -> a.serverList.size() == 1);
        assertEquals(List.of("2024-05-01 10:30 Morning ride"), a.serverLabels);

        // the server tab, its row's menu: Download
        a.sTracksTab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        settle(() -> a.currentDir == a.serverDir && a.trackListView.getAdapter().getCount() == 1);
        menu(a, 0, 1);
        File copy = new File(trackDir, "2024-05-01-10-30.trk");
        settle(() -> copy.length() == track.length());
        assertArrayEquals(Files.readAllBytes(track.toPath()), Files.readAllBytes(copy.toPath()));
    }

    @Test
    public void connectReportsRefusedLoginAndMissingServer() {
        TracksClient client = new TracksClient(RuntimeEnvironment.getApplication(), 1.25f);
        client.host = "127.0.0.1";
        client.port = 9667;
        client.user = "rider@example.org";
        client.password = "wrong";
        assertEquals(2, client.connect());
        assertNull(client.connection);

        client.port = 9;
        assertEquals(1, client.connect());
    }
}
