/*
 * Starts the recording service with live tracking, a host and a user set in the settings, begins
 * and starts a track, feeds four GPS fixes and then reads the user's file under the server's data
 * folder. The lines arrive asynchronously, so the test polls that file with real sleeps besides
 * idling the main looper.
 */
package app.gps;

import static com.cyratia.service.DataServiceTest.command;
import static com.cyratia.service.DataServiceTest.fix;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.cyratia.service.DataService;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import pellavan.ServerStandIn;

// live tracking: the recording service sends its start and its positions to the server on 8888
@RunWith(RobolectricTestRunner.class)
public class TrackingSendTaskTest {
    @Rule
    public final ServerStandIn server = new ServerStandIn("");

    @Test
    public void recordingSendsItsBeginAndPositionsToTheLiveServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the account a paid login leaves in the settings: live tracking begins behind the purchase check
        app.getSharedPreferences("sTracksPrefsFile", 0).edit().putString("server_host", "127.0.0.1")
                .putString("user", "rider").putBoolean("live_tracking", true).putBoolean("use_srtm3_altitude", false).commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        new File(app.getFilesDir(), "gps").mkdirs();
        new File(app.getFilesDir(), "log").mkdirs();
        LocationManager manager = app.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        ServiceController<DataService> controller = Robolectric.buildService(DataService.class).create();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));  // the network state, as the system sends it
        shadowOf(Looper.getMainLooper()).idle();
        // The begin command names the track before start, and that name must come back at the end
        // of the first line.
        controller.withIntent(command(app, "begin", "2024-05-01-10-00-00")).startCommand(0, 1);
        controller.withIntent(command(app, "start", null)).startCommand(0, 2);
        File live = new File(server.data, "live/rider.txt");
        // Latitudes step by 0.001, from 47.000 for i = 0 to 47.003 for i = 3, each fix sent after
        // 300 ms of real time and followed by one second of looper time.
        for (int i = 0; i < 4; i++) {
            Thread.sleep(300);
            Location fix = fix(47.0 + i * 0.001, 8.0);
            fix.setAltitude(400.0);
            shadowOf(manager).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        // Polls at most 100 times 20 ms, about two seconds, until the file exists with at least
        // two lines.
        for (int i = 0; i < 100 && !(live.exists() && Files.readAllLines(live.toPath()).size() > 1); i++)
            Thread.sleep(20);
        List<String> lines = Files.readAllLines(live.toPath());
        assertTrue(lines.get(0), lines.get(0).matches("rider \\d+\\.\\d+ trk_begin 2024-05-01-10-00-00"));
        // Longitude 8.000000 comes before latitude here, and 47\.00\d000 accepts any of the four
        // fixes, such as 47.001000.
        assertTrue(lines.get(1), lines.get(1).matches("rider \\S+ trkpoint \\d+ 8\\.000000 47\\.00\\d000 .*"));
    }
}
