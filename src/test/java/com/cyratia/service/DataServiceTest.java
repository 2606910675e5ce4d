/*
 * Runs DataService under Robolectric. Helpers build command intents, forward the service starts
 * the main activity makes, and create GPS fixes. One test records simulated fixes into the track
 * file and the main screen, then archives the track. Two tests create the service over a
 * prewritten current_track.gps and check the distance, ascent, notify and lap state it restores.
 * One test starts an indoor ride along a loaded course. Commands reach the service only through
 * deliver or withIntent, so they arrive in the order of those calls.
 */
package com.cyratia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.cyratia.stracks.sTracksActivity;

import app.track2.PackedPoint;
import app.track2.TrackWriter;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class DataServiceTest {

    /**
     * Builds a DataService intent with cmd, and with param1 unless it is null. Any other extra is
     * added by the caller, as the indoor test does with param2.
     */
    public static Intent command(Application app, String cmd, String param1) {
        Intent intent = new Intent(app, DataService.class).putExtra("cmd", cmd);
        return param1 == null ? intent : intent.putExtra("param1", param1);
    }

    // the commands the activity has sent since the last call reach the service
    public static int deliver(ShadowApplication app, ServiceController<DataService> service, int startId) {
        // Drains every service start the app has recorded and feeds each as a new command with the
        // next id. It returns the last id used so the next call continues the count. With nothing
        // pending it returns startId unchanged.
        for (Intent command; (command = app.getNextStartedService()) != null; )
            service.withIntent(command).startCommand(0, ++startId);
        return startId;
    }

    // a GPS fix at the position, as the location manager gives it now
    public static Location fix(double lat, double lon) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(5.0F);
        // The wall clock and the elapsed realtime are both set to now, so the fix is current by
        // either clock.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return fix;
    }

    @Test
    public void recordsLocationsFromTheLocationManagerIntoTheTrackFileAndTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        app.getSharedPreferences("sTracksPrefsFile", 0).edit().putBoolean("use_srtm3_altitude", false).putInt("version_code", 1800).commit();
        LocationManager manager = app.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // the main activity starts the service with its settings, then begins and starts a track
        sTracksActivity main = Robolectric.buildActivity(sTracksActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));   // the splash
        ServiceController<DataService> controller = Robolectric.buildService(DataService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        int startId = deliver(shadowOf(app), controller, 1);
        main.startTracking();
        // startTracking's commands are forwarded before the first fix, so the fixes arrive at a
        // track already started.
        startId = deliver(shadowOf(app), controller, startId);

        for (int i = 0; i < 3; i++) {
            Location fix = fix(47.0 + i * 0.001, 8.0);    // about 111 m a step
            fix.setAltitude(400.0 + i);           // less the geoid correction of 48 m in the file
            shadowOf(manager).simulateLocation(fix);
            // One idled second per fix lets the service handle each fix before the next arrives.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        DataService service = controller.get();
        // Three fixes 0.001 degrees of latitude apart make two steps of about 111 m, about 222 m
        // in all.
        assertEquals(222.0, service.totalDistance, 3.0);
        List<String> lines = Files.readAllLines(service.trackFile.toPath());
        assertEquals(main.trackFullName, lines.get(0));
        // The last line holds the third fix: longitude first, then latitude 47.002, altitude 402 -
        // 48 = 354.0, then accuracy 5.0.
        assertTrue(lines.get(lines.size() - 1).matches("\\d+ 8\\.000000 47\\.002000 354\\.0 5\\.0 .*"));
        assertEquals(47.002, main.currentLocation.getLatitude(), 1e-9);

        main.finishTrack(0, "ride", "");
        // finishTrack's commands are forwarded so the service archives the track under gps/ with
        // its full name.
        deliver(shadowOf(app), controller, startId);
        File archived = new File(app.getFilesDir(), "gps/" + main.trackFullName + ".gps");
        assertEquals(lines, Files.readAllLines(archived.toPath()).subList(0, lines.size()));   // then #stop
    }

    @Test
    public void restartReplaysTheCurrentTrackAndAnnouncesOnlyDistancesAhead() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("sTracksPrefsFile", 0).edit().putBoolean("use_srtm3_altitude", false)
                .putInt("distance_notify_interval", 1).commit();
        File gps = new File(app.getFilesDir(), "gps");
        gps.mkdirs();
        // t lon lat alt acc gps_alt srtm3_alt baro_alt dst spd prs hrt pwr cad tmp
        Files.write(new File(gps, "current_track.gps").toPath(), List.of("2024-05-01-10-00-00", "gps:enabled",
                "#start 1714550400000",
                "1714550400000 8.0 47.0 400.0 5.0 400.0 -9999.0 -9999.0 0.00 0.0 0.0 0 0 0.0 0.0",
                "1714550700000 8.0 47.0135 700.0 5.0 700.0 -9999.0 -9999.0 1500.00 5.0 0.0 0 0 0.0 0.0",
                "1714551000000 8.0 47.0234 1000.0 5.0 1000.0 -9999.0 -9999.0 2600.00 5.0 0.0 0 0 0.0 0.0"));

        // Only create is called and no start command is sent, yet the service reads
        // current_track.gps back.
        DataService service = Robolectric.buildService(DataService.class).create().get();

        assertEquals("2024-05-01-10-00-00", service.trackName);
        // The distance is the dst column of the last sample, 2600.00.
        assertEquals(2600.0, service.totalDistance, 1e-6);
        assertEquals(300.0, service.currentAscent(), 1e-6);
        // The interval is 1 km and 2600 m have been covered, so the notices at 1 and 2 km are
        // passed and 3 is next.
        assertEquals(3, service.nextDistanceNotify);   // km: 1 and 2 are behind, whatever the ascent
    }

    @Test
    public void restartCountsTheTimedLapsPassedSinceTheTrackBegan() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Lap auto mode 1 with a 5-minute lap time gives 720 s / 300 s = 2.4, which is 2 whole
        // laps. The next lap then counts from begin + 2 × 300000 ms.
        app.getSharedPreferences("sTracksPrefsFile", 0).edit().putBoolean("use_srtm3_altitude", false)
                .putInt("lap_auto_mode", 1).putInt("lap_auto_time", 5).commit();
        // Whole seconds are kept in milliseconds, so the track name formatted below matches begin
        // to the second.
        long begin = (System.currentTimeMillis() / 1000 - 720) * 1000;   // the track began 12 minutes ago
        File gps = new File(app.getFilesDir(), "gps");
        gps.mkdirs();
        Files.write(new File(gps, "current_track.gps").toPath(), List.of(new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(begin),
                "gps:enabled", "#start " + begin,
                begin + " 8.0 47.0 400.0 5.0 400.0 -9999.0 -9999.0 0.00 0.0 0.0 0 0 0.0 0.0",
                (begin + 720000) + " 8.0 47.01 400.0 5.0 400.0 -9999.0 -9999.0 1100.00 1.5 0.0 0 0 0.0 0.0"));

        DataService service = Robolectric.buildService(DataService.class).create().get();

        assertEquals(2, service.lapCount);                   // 12 minutes: two 5-minute laps are behind
        assertEquals(begin + 600000, service.lapTime);       // the clock time the timer counts the next lap from
    }

    @Test
    public void indoorRideFollowsTheLoadedCourse() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("sTracksPrefsFile", 0).edit().putBoolean("use_srtm3_altitude", false).commit();
        TrackWriter course = new TrackWriter(new File(app.getFilesDir(), "current_course.trk"));
        course.writeHeader("course", "id", null, null, null);
        for (int i = 0; i < 2; i++) {    // 100 m to the north
            PackedPoint point = new PackedPoint();
            // The points are 20 s apart and 0.0009 degrees of latitude apart, the 100 m the loop's
            // comment gives.
            point.setValues(0, 1_700_000_000_000L + i * 20_000L, 8.0, 47.0 + i * 0.0009, 400.0, 5, 5.0, i * 100.0, 0, 0, 0, 0, 0);
            course.writeSample(point);
        }
        course.close();

        ServiceController<DataService> controller = Robolectric.buildService(DataService.class,
                command(app, "load_current_course", null)).create().startCommand(0, 1);
        controller.withIntent(command(app, "start", "indoor").putExtra("param2", "5.00")).startCommand(0, 2);
        // Twelve idled seconds give about 60 m, which is 5 m a second, the 5.00 passed as param2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));

        DataService service = controller.get();
        assertEquals(60.0, service.sensorDistance, 5.0);
        // The position lies on the course at the ridden fraction of its 100 m. At 60 m that is 0.6
        // × 0.0009 degrees, giving latitude 47.00054.
        assertEquals(47.0 + 0.0009 * service.sensorDistance / 100.0, service.currentLocation.getLatitude(), 1e-7);
    }
}
