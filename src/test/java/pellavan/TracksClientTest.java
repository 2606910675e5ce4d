package pellavan;

import static com.cyratia.activity.TrackListActivityTest.menu;
import static com.cyratia.activity.TrackListActivityTest.open;
import static com.cyratia.activity.TrackListActivityTest.settle;
import static com.cyratia.activity.TrackListActivityTest.tap;
import static com.cyratia.activity.TrackListActivityTest.track;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;

import app.dialog.DialogBuilder;

import com.cyratia.activity.TrackListActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// the tracks server client against the server stand-in in stubs/: login, and the track list's upload, server tab and download
@RunWith(RobolectricTestRunner.class)
public class TracksClientTest {
    /**
     * One server serves every test in this class, so both tests share its accounts.
     */
    @ClassRule
    public static final ServerStandIn server = new ServerStandIn("rider@example.org secret\n");

    @Test
    public void tracksUploadedFromTheListAreOnTheServerTabAndDownloadAsTheirLabelsSay() throws Exception {
        File trackDir = Files.createTempDirectory("Tracks").toFile();
        track(trackDir, "2024-05-01-10-30-00", 1.0);
        track(trackDir, "2024-05-02-09-00-00", 2.0);
        // the account a paid login leaves in the settings: the upload begins behind the purchase check
        RuntimeEnvironment.getApplication().getSharedPreferences("sTracksPrefsFile", 0).edit()
                .putString("user", "rider@example.org").putString("password", "secret").commit();
        // as the main screen opens the track list, its server_host setting pointing at this machine
        TrackListActivity a = open(trackDir, new Intent().putExtra("extra_server_host", "127.0.0.1").putExtra("extra_server_port", 9667));

        // each track's menu: Upload, with the sTracks box checked
        for (int row = 0; row < 2; row++) {
            DialogBuilder upload = menu(a, row, 4);
            ((CheckBox) ((ViewGroup) upload.contentView.getChildAt(0)).getChildAt(0)).setChecked(true);
            upload.secondButton.performClick();
            int uploaded = row + 1;
            // Waits until each upload has reached the list. The lambda needs a final copy of row,
            // which is why uploaded exists.
            settle(() -> a.serverList.size() == uploaded);
        }
        // Labels are "yyyy-MM-dd HH:mm name", newest first.
        assertEquals(List.of("2024-05-02 09:00 2024-05-02-09-00-00", "2024-05-01 10:30 2024-05-01-10-30-00"), a.serverLabels);

        // the server tab, each row's menu: Download gives the track its label names, under the label's time
        tap(a.sTracksTab);
        settle(() -> a.currentDir == a.serverDir && a.trackListView.getAdapter().getCount() == 2);
        for (int row = 0; row < 2; row++) {
            String label = a.trackLabels.get(row);
            // For the label "2024-05-02 09:00 2024-05-02-09-00-00", substring(17) gives the
            // uploaded track "2024-05-02-09-00-00".
            File track = new File(trackDir, label.substring(17) + ".trk");
            // The same label gives "2024-05-02-09-00.trk". This name has no seconds, so the
            // download never overwrites the source.
            File copy = new File(trackDir, label.substring(0, 16).replaceAll("[: ]", "-") + ".trk");
            menu(a, row, 1);
            // length() is 0 until the copy exists. The wait ends once it matches the source, and
            // the bytes are compared next.
            settle(() -> copy.length() == track.length());
            assertArrayEquals(label, Files.readAllBytes(track.toPath()), Files.readAllBytes(copy.toPath()));
        }
    }

    @Test
    public void connectReportsRefusedLoginAndMissingServer() {
        TracksClient client = new TracksClient(RuntimeEnvironment.getApplication(), 1.25f);
        client.host = "127.0.0.1";
        // The same port the list test passes as extra_server_port.
        client.port = 9667;
        client.user = "rider@example.org";
        client.password = "wrong";
        // A wrong password gives 2 and leaves no connection.
        assertEquals(2, client.connect());
        assertNull(client.connection);

        client.port = 9;
        assertEquals(1, client.connect());
    }
}
