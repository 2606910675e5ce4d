/*
 * Replays a track file through GpsService and checks the GPS fixes it produces. The test writes a
 * three-point track with TrackWriter and walks the main screen to the track list. From that
 * track's row menu it picks Playback, sets a speed in the player dialog and runs the GpsService
 * that the dialog started. The service's player thread reports each point through
 * setTestProviderLocation. The shadow declared here turns each of those calls into a delivery to
 * the listener registered on the GPS provider, which collects the points in a list. Mock location
 * has to be allowed through the app-ops shadow before the service runs.
 */
package com.cyratia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Process;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.dialog.DialogBuilder;
import app.track2.PackedPoint;
import app.track2.TrackWriter;

import com.cyratia.activity.TrackListActivity;
import com.cyratia.activity.TrackListActivityTest;
import com.cyratia.stracks.sTracksActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The Config line installs TestProviderShadow for this class, so every LocationManager call in
 * these tests goes through that shadow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GpsServiceTest.TestProviderShadow.class)
public class GpsServiceTest {

    // Robolectric's location manager has no test providers: a mock fix goes to the provider's listeners.
    @Implements(LocationManager.class)
    public static class TestProviderShadow extends ShadowLocationManager {
        /**
         * The provider argument is not used. The fix is handed to simulateLocation, which passes
         * it to the listeners registered with ShadowLocationManager.
         */
        @Implementation
        protected void setTestProviderLocation(String provider, Location location) {
            simulateLocation(location);
        }
    }

    @Test
    public void playReplaysATrackFileAsGpsLocations() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setup() runs the activity through create, start and resume, so trackFolder is usable
        // when the next line builds the file path.
        sTracksActivity main = Robolectric.buildActivity(sTracksActivity.class).setup().get();
        File track = new File(main.trackFolder, "ride.trk");
        TrackWriter writer = new TrackWriter(track);
        // The header has to be written before any sample. close() then finishes the file before
        // the player opens it.
        writer.writeHeader("ride", "id", null, null, null);
        for (int i = 0; i < 3; i++) {
            PackedPoint point = new PackedPoint();
            // Sample i is 1 s after 1_700_000_000_000 ms, at longitude 8.0 + 0.001·i, latitude
            // 47.0 and altitude 400 + i. For i = 2 this gives longitude 8.002 and altitude 402.0,
            // the values checked at the end.
            point.setValues(0, 1_700_000_000_000L + i * 1000L, 8.0 + i * 0.001, 47.0, 400.0 + i, 5, 4.0, i * 76.0, 0, 0, 0, 0, 0);
            writer.writeSample(point);
        }
        writer.close();
        // Sets the mock-location app op to MODE_ALLOWED for this app's uid and package, so the
        // service's mock-location check passes.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MOCK_LOCATION,
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        LocationManager manager = app.getSystemService(LocationManager.class);
        List<Location> played = new ArrayList<>();
        // Zero interval and zero distance let each simulated fix through. Callbacks run on the
        // main looper, which is why that looper is idled after the replay.
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0F, played::add, Looper.getMainLooper());

        // Playback on a row of the track list returns it to the main screen, whose player dialog starts the service
        main.showMainMenu();
        main.mainMenu.onItemClick(null, 0, 16);   // Tracks
        // The track list is started for a result. Its intent is kept so that receiveResult can
        // route the list's answer back to the main screen.
        Intent tracks = shadowOf(main).getNextStartedActivityForResult().intent;
        TrackListActivity list = TrackListActivityTest.open(main.trackFolder, tracks);
        list.trackListView.performItemClick(null, 0, 0);
        ListView rowMenu = TrackListActivityTest.dialog(list).listView;
        // Checks that entry 7 is Playback before clicking it, so a reordered menu fails here
        // instead of running a different action.
        assertEquals("Playback", rowMenu.getAdapter().getItem(7));
        rowMenu.performItemClick(null, 7, 7);
        // Delivers the list's result to the main screen as the system would. Idling then lets the
        // main screen show its player dialog.
        shadowOf(main).receiveResult(tracks, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        DialogBuilder player = (DialogBuilder) main.getFragmentManager().findFragmentByTag("MyDialogFragment");
        ((EditText) ((LinearLayout) player.contentView.getChildAt(0)).getChildAt(1)).setText("50");   // speed
        // secondButton confirms the player dialog, which starts services. The loop below skips any
        // started service that is not GpsService.
        player.secondButton.performClick();
        Intent play = shadowOf(app).getNextStartedService();
        while (!play.getComponent().getClassName().equals(GpsService.class.getName())) play = shadowOf(app).getNextStartedService();
        // Robolectric only records a started service. buildService with that intent really runs
        // onCreate and then onStartCommand with flags 0 and startId 1.
        GpsService service = Robolectric.buildService(GpsService.class, play).create().startCommand(0, 1).get();
        // Waits up to 5 s for the logger thread that plays the points. The fixes it posts reach
        // the listener only when the main looper is idled on the next line.
        service.player.logger.thread.join(5000);
        shadowOf(Looper.getMainLooper()).idle();

        // One fix per written sample.
        assertEquals(3, played.size());
        assertEquals(8.002, played.get(2).getLongitude(), 1e-9);
        assertEquals(402.0, played.get(2).getAltitude(), 1e-9);
        assertFalse(service.player.file.exists());   // the play file is the busy flag
    }
}
