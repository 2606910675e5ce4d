/*
 * Drives sTracksActivity under Robolectric through its pages, menus, dialogs and broadcasts.
 * start() is the shared entry point, also used by other test classes. It marks the settings as
 * already set up, launches the activity as the launcher would and runs five seconds of main-looper
 * time. Service data arrives as STRACKS_UPDATE_* broadcasts sent on the activity and handled only
 * when the looper is idled, so each broadcast is followed by idle. find searches a view tree for
 * the first view of a type and latestDialog gives the newest shown dialog's root; together they
 * reach buttons and fields by type and label.
 */
package com.cyratia.stracks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import app.dialog.DialogBuilder;
import com.cyratia.activity.WayPointListActivity;
import com.cyratia.service.DataService;
import com.cyratia.share.activity.FileViewerActivity;
import com.cyratia.share.app.MyApplication;
import app.track2.PackedPoint;
import app.track2.TrackWriter;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class sTracksActivityTest {

    /**
     * Public and static so that other test classes start the main screen the same way.
     */
    public static sTracksActivity start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // an earlier start of this version (1800) set the settings up: no first-start reset to the locale's units
        RuntimeEnvironment.getApplication().getSharedPreferences("sTracksPrefsFile", 0).edit().putInt("version_code", 1800).commit();
        // setup() runs create, start and resume. The work the splash posts only runs in the idle
        // that follows.
        sTracksActivity a = Robolectric.buildActivity(sTracksActivity.class, launcher).setup().get();
        idle(5);  // the splash runs, then the pages are built
        return a;
    }

    /**
     * Advances the main-looper clock by the given seconds, running every delayed post that falls
     * due.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Searches depth-first, a parent before its children, and returns null when nothing matches.
     * With text null, the first view of the type matches. A non-null text is compared through a
     * cast to Button, so type must then be Button or a subclass.
     */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View v, Class<T> type, String text) {
        if (type.isInstance(v) && (text == null || ((Button) v).getText().toString().equals(text))) return (T) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type, text);
                if (t != null) return t;
            }
        return null;
    }

    /**
     * The newest Dialog shown anywhere, not only by this activity. Its decor view is the root that
     * find searches.
     */
    private static View latestDialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void launcherShowsTheFirstDataPage() {
        sTracksActivity a = start();
        assertEquals(1, a.state);
        // pageType 0 is the data page the pager opens on.
        assertEquals(0, a.pageType(a.pager.getCurrentItem()));
        assertEquals("Track Time", a.cells[0][0].topText);
        assertEquals("00:00:00", a.cells[0][0].mainText);
        assertEquals("Start", a.startButton.getText().toString());
    }

    @Test
    public void lapButtonShowsTheLapInABoxTitledWithItsNumber() {
        sTracksActivity a = start();
        a.startButton.performClick();
        for (int i = 0; i <= 10; i++) {  // 2 km in 10 minutes
            // Each minute the latitude rises by 0.0018°, about 200 m, and dst by 200 m. After i =
            // 10 that is 2000 m in 600 s, 12.0 km/h.
            a.sendBroadcast(new Intent("STRACKS_UPDATE_TRACKPOINT").putExtra("time", 1700000000000L + i * 60000L)
                .putExtra("lat", 47.0 + i * 0.0018).putExtra("lon", 8.0).putExtra("dst", i * 200.0).putExtra("acc", 5.0f));
            idle(1);
        }
        // The lap press shows the lap measured from the start of the recording.
        a.lapButton.performClick();
        idle(1);
        DialogBuilder box = (DialogBuilder) a.getFragmentManager().findFragmentByTag("MyDialogFragment");
        assertEquals("Lap 1", box.title);
        // 2.0 km over 10 minutes, one sixth of an hour, gives the 12.0 km/h in the last line.
        assertEquals("Zeit           10:00\nDistanz    2.0 km\nSpeed      12.0 km/h", box.message.toString());
    }

    @Test
    public void pageHelpOpensScaledToTheScreenWidth() {
        sTracksActivity a = start();
        a.configButton.performClick();  // edit mode
        a.statusLine.performLongClick();
        Intent help = shadowOf(a).getNextStartedActivity();
        // In edit mode a long press on the status line opens the help page for page configuration.
        assertEquals("file:///android_asset/help/config_page.html", help.getStringExtra("url"));
        // scale is a quarter of the screen width in pixels.
        assertEquals(a.getResources().getDisplayMetrics().widthPixels / 4, help.getIntExtra("scale", 0));
    }

    @Test
    public void upperHeartRateOfTheLimitsPageIsTheKeptHeartRateLimit() {
        sTracksActivity a = start();
        // Page 9 opens the limits dialog.
        a.showConfigPage(9);
        idle(1);
        // The rows are the parent of the first EditText in the dialog, in the order the next
        // comment gives.
        ViewGroup rows = (ViewGroup) find(latestDialog(), EditText.class, null).getParent();
        ((EditText) rows.getChildAt(3)).setText("150");  // label, interval, label, upper heart rate
        find(latestDialog(), Button.class, "OK").performClick();
        // The upper heart rate is saved as user_hrate_limit.
        assertEquals(150, a.getSharedPreferences("sTracksPrefsFile", 0).getInt("user_hrate_limit", 0));
    }

    @Test
    public void antResetWhileASensorIsSearchedForAsksToRestart() {
        sTracksActivity a = start();
        // A scanning message for ant_hrate marks the heart-rate sensor as being searched for.
        Intent scanning = new Intent("STRACKS_UPDATE_DEVICE_MESSAGE").putExtra("device", "ant_hrate")
            .putExtra("name", "").putExtra("msg", "scanning").putExtra("val", "");
        a.sendBroadcast(scanning);
        a.menuButton.performClick();
        a.mainMenu.onItemClick(new LinearLayout(a), 8, 13);  // "ANT+ Sensors"
        idle(1);
        // While a sensor is being searched for, Reset does not act at once. A dialog titled "ANT+
        // Reset" follows instead.
        find(latestDialog(), Button.class, "Reset").performClick();
        idle(1);
        assertEquals("ANT+  Reset", ((DialogBuilder) a.getFragmentManager().findFragmentByTag("MyDialogFragment")).title);
    }

    @Test
    public void mapDialogCancelKeepsTheZoomAndOkShowsWaypointsAndCalibrationPoints() {
        sTracksActivity a = start();
        // Keeps the zoom from before the dialog, to check that Cancel leaves it unchanged.
        int zoom = a.mapZoom;
        a.showConfigPage(4);
        idle(1);
        ((SeekBar) latestDialog().findViewById(R.id.dialogMapZoom)).setProgress(10);
        // Cancel discards the seek bar change.
        find(latestDialog(), Button.class, "Cancel").performClick();
        assertEquals(zoom, a.mapZoom);

        a.showConfigPage(4);
        idle(1);
        ((CheckBox) latestDialog().findViewById(R.id.mapInvertCheck)).setChecked(true);     // waypoints
        ((CheckBox) latestDialog().findViewById(R.id.mapTileFramesCheck)).setChecked(true); // calibration points
        // OK applies both checkboxes to the track overlay and stores map_calibration_points.
        find(latestDialog(), Button.class, "OK").performClick();
        assertTrue(a.trackOverlay.showLabels && a.trackOverlay.showExtraPoints);
        // With these options on, the overlay's auxiliary line is half the course line width.
        assertEquals(a.mapCourseWidth * 0.5f, a.trackOverlay.auxLineWidth, 0f);
        assertTrue(a.getSharedPreferences("sTracksPrefsFile", 0).getBoolean("map_calibration_points", false));
    }

    @Test
    public void mapPickedInTheMapsListLeavesTheMapPageShown() {
        sTracksActivity a = start();
        a.pager.setCurrentItem(a.pager.getCurrentItem() + 2);  // Data 1, Data 2, Map
        idle(1);
        a.anchorView.performClick();  // "Maps"
        idle(1);
        // Row 1 of the maps list is OSM Terrain.
        shadowOf(a.getApplication()).getLatestListPopupWindow().performItemClick(1);
        idle(1);
        assertEquals("OSM Terrain", a.mapView.mapName);
        // pageType 3 is the map page, so picking a map leaves the pager where it was.
        assertEquals(3, a.pageType(a.pager.getCurrentItem()));
    }

    @Test
    public void loadedCourseGivesTheDistanceAndAscentLeft() throws Exception {
        sTracksActivity a = start();
        File course = new File(a.courseFolder, "pass.trk");
        TrackWriter writer = new TrackWriter(course);
        writer.writeHeader("Pass", "id", "style", "desc", null);
        for (int i = 0; i < 2; i++) {
            PackedPoint p = new PackedPoint();
            // Two points 60 s apart, at latitude 47.25 and 47.27 and altitude 400 and 700. The
            // course ends at 2500 and 300 in the slots set by i·2500 and i·300. The broadcast's
            // crs_dst 1000 and crs_asc 100 then leave 1500 m and 200 m.
            p.setValues(0, 1_000_000_000L + i * 60_000L, 8.5, 47.25 + i * 0.02, 400 + i * 300, 5, 8, i * 2500, i * 300, 0, 0, 0, 0);
            writer.writeSample(p);
        }
        writer.close();
        a.loadCourseTrack(course, false);
        a.sendBroadcast(new Intent("STRACKS_UPDATE_TRACKPOINT").putExtra("time", 1700000000000L)
            .putExtra("crs_dst", 1000.0).putExtra("crs_asc", 100.0));
        idle(1);
        assertEquals(1500.0, a.courseDistanceLeft, 0.01);
        assertEquals(200.0, a.courseAscentLeft, 0.01);
    }

    @Test
    public void recordingTheServiceKeptIsResumedAtStart() throws Exception {
        File gps = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gps");
        gps.mkdirs();
        // A name line, a gps line and a start line, then one line per point. The second point is
        // 300 s later, at latitude 47.0135, with 1500.00 in its ninth field, which the asserts
        // read back as trackDistance.
        Files.write(new File(gps, "current_track.gps").toPath(), List.of("2024-05-01-10-00-00", "gps:enabled",
            "#start 1714550400000", "1714550400000 8.0 47.0 400.0 5.0 400.0 -9999.0 -9999.0 0.00 0.0 0.0 0 0 0.0 0.0",
            "1714550700000 8.0 47.0135 700.0 5.0 700.0 -9999.0 -9999.0 1500.00 5.0 0.0 0 0 0.0 0.0"));
        sTracksActivity a = start();  // replays the file in a worker thread
        // Polls up to 50 × 100 ms = 5 s for trackLoading to clear, then idles so the results the
        // worker posts are applied.
        for (int i = 0; i < 50 && a.trackLoading; i++) Thread.sleep(100);
        idle(3);
        // The resumed recording is active without a new Start press.
        assertTrue(a.trackActive);
        assertEquals(47.0135, a.currentLocation.getLatitude(), 1e-9);
        assertEquals(View.GONE, a.loadingProgress.getVisibility());
        assertEquals(1500.0, a.trackDistance, 1e-9);  // both points are in the resumed track
        assertEquals(2, a.trackPointCount);
        // Clears earlier service starts, so the next started service is the one Stop sends.
        shadowOf(a.getApplication()).clearStartedServices();
        a.startButton.performClick();  // the recording runs on: Stop reaches the service
        assertEquals("stop", shadowOf(a.getApplication()).getNextStartedService().getStringExtra("cmd"));
    }

    @Test
    public void photoFromTheWaypointDialogIsShownInTheWaypointList() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("sTracksPrefsFile", 0).edit().putString("server_host", "127.0.0.1").commit();
        sTracksActivity a = start();
        Location hut = new Location("gps");
        hut.setLatitude(46.5);
        hut.setLongitude(10.4);
        hut.setAltitude(2000);
        a.showWaypointDialog("Hut", hut);
        idle(1);
        // The photo button starts the camera, with the target URI in the output extra.
        find(latestDialog(), Button.class, "Foto").performClick();
        Intent camera = shadowOf(a).getNextStartedActivity();
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        // the camera writes its picture where the app asked and returns
        try (OutputStream out = a.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra("output"))) {
            // An 8×8 JPEG written to that URI is enough for the list to show a photo.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera returns no data intent; the picture is already at the URI.
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        idle(1);

        a.menuButton.performClick();
        a.mainMenu.onItemClick(new LinearLayout(a), 2, 12);  // "Waypoints"
        // The waypoint list is built from the intent the menu started.
        WayPointListActivity list = Robolectric.buildActivity(WayPointListActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        idle(1);
        // The waypoint dialog saved Hut.wpt in waypointFolder.
        assertEquals(new File(a.waypointFolder, "Hut.wpt"), list.wayPointList.getItemAtPosition(0));
        View row = list.wayPointList.getAdapter().getView(0, null, list.wayPointList);
        ImageView photo = (ImageView) ((ViewGroup) row).getChildAt(0);
        // getCreatedFromResId is -1 when the drawable was not made from a resource.
        assertEquals(-1, shadowOf(photo.getDrawable()).getCreatedFromResId());  // the photo, not the placeholder
    }

    @Test
    public void menuSettingsUnitsSwitchTheFieldsToMiles() {
        sTracksActivity a = start();
        a.menuButton.performClick();
        idle(1);
        // The menu button shows the main menu as a ListPopupWindow.
        assertTrue(((ListPopupWindow) a.mainMenu.popup).isShowing());
        a.mainMenu.onItemClick(new LinearLayout(a), 7, 6);
        idle(1);
        ListView pages = find(latestDialog(), ListView.class, null);
        // 12 rows. The last, row 11, is Expert Settings, which the developer-menu test opens.
        assertEquals(12, pages.getAdapter().getCount());
        // the settings list starts with page 3; "Units" (page 1) is its tenth row
        pages.performItemClick(null, 9, 9);
        idle(1);
        View units = latestDialog();
        // Checking this radio id leads to unitSystem 1 and the mi label asserted below.
        find(units, RadioGroup.class, null).check(2001);
        find(units, Button.class, "OK").performClick();
        idle(1);
        assertEquals(1, a.unitSystem);
        // The unit label of cells[0][1] follows the unit system.
        assertEquals("mi", a.cells[0][1].bottomText);
    }

    @Test
    public void expertSettingsLeadToTheDeveloperMenuWhoseLogRowsShowTheLogs() throws Exception {
        sTracksActivity a = start();
        ((MyApplication) a.getApplication()).crashHandler.writeReport(Thread.currentThread(), new IllegalStateException("track file lost"));
        Robolectric.buildService(DataService.class).create();   // the service starts its log
        // try/finally resets the static modes, so later tests in the same JVM start without expert
        // or developer mode.
        try {
            a.menuButton.performClick();
            idle(1);
            a.mainMenu.onItemClick(new LinearLayout(a), 7, 6);
            idle(1);
            find(latestDialog(), ListView.class, null).performItemClick(null, 11, 11);   // the last row, "Expert Settings"
            idle(1);
            a.configButton.performClick();   // edit mode: a long press on the page title offers All Fields
            ViewGroup page = (ViewGroup) a.cells[0][0].getParent().getParent();
            // The title is the last child of the page that holds cells[0][0].
            page.getChildAt(page.getChildCount() - 1).performLongClick();
            idle(1);
            // allLabel is the label of the All Fields button.
            find(latestDialog(), Button.class, a.allLabel).performClick();
            // With expert settings chosen, a long press on the title text opens the developer
            // menu.
            a.titleText.performLongClick();
            idle(1);
            ListView developerMenu = find(latestDialog(), ListView.class, null);
            String[] shown = {"track file lost", "sTracks start", "DataService"};
            for (int row = 5; row <= 7; row++) {   // Crash Report, Activity Log, Service Log
                developerMenu.performItemClick(null, row, row);
                // Each row starts FileViewerActivity. Its first lineCount lines, joined, must
                // contain the expected text.
                FileViewerActivity viewer = Robolectric.buildActivity(FileViewerActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
                assertTrue(String.join("\n", Arrays.copyOf(viewer.lines, viewer.lineCount)).contains(shown[row - 5]));
            }
        } finally {
            // These flags are static and outlive the activity, so they have to be cleared here.
            sTracksRoot.extendedMode = sTracksRoot.developerMode = false;
        }
    }

    @Test
    public void trackPointsFromTheServiceReachTheFields() {
        sTracksActivity a = start();
        a.startButton.performClick();
        for (int i = 0; i < 3; i++) {
            Intent p = new Intent("STRACKS_UPDATE_TRACKPOINT");
            p.putExtra("time", 1700000000000L + i * 10000L);
            p.putExtra("lat", 47.0 + i * 0.001);
            p.putExtra("lon", 8.0);
            // dst runs 0, 150, 300 m, so after the third point the distance field shows 0.30.
            p.putExtra("dst", i * 150.0);
            p.putExtra("acc", 5.0f);
            p.putExtra("speed", 15.0f);
            // The heart rate is shown in cells[0][6].
            p.putExtra("hrt", 130);
            a.sendBroadcast(p);
            idle(1);
        }
        // The Start press began recording, so the button now reads Stop.
        assertEquals("Stop", a.startButton.getText().toString());
        assertEquals("0.30", a.cells[0][1].mainText);
        assertEquals("130", a.cells[0][6].mainText);
    }

    @Test
    public void chosenFieldIsKeptForTheNextStart() {
        sTracksActivity a = start();
        // A long press on a field opens the field menu.
        a.cells[0][2].performLongClick();
        idle(1);
        // the field menu lists "Heart Rate" (id 22) in row 26
        find(latestDialog(), ListView.class, null).performItemClick(null, 25, 25);
        // Two seconds for the choice to be applied and stored.
        idle(2);
        assertEquals("Heart Rate", a.cells[0][2].topText);
        // After finish, a fresh start must read the stored choice back.
        a.finish();
        idle(1);
        assertEquals("Heart Rate", start().cells[0][2].topText);
    }

    @Test
    public void freeVersionOffersNoBluetoothSensorsAndNoAccountLogin() {
        sTracksActivity a = start();
        a.menuButton.performClick();
        idle(1);
        a.mainMenu.onItemClick(new LinearLayout(a), 9, 14);   // "Bluetooth Sensors"
        idle(1);
        DialogBuilder info = (DialogBuilder) a.getFragmentManager().findFragmentByTag("MyDialogFragment");
        assertEquals("Bluetooth Support", info.title);
        // The dialog shows fullVersionText as its message.
        assertEquals(a.fullVersionText, info.message);

        // the Accounts dialog: the sTracks login is disabled, the Strava part hidden
        a.mainMenu.onItemClick(new LinearLayout(a), 10, 15);
        idle(1);
        assertFalse(latestDialog().findViewById(R.id.linkButton).isEnabled());
        assertEquals("Login", ((Button) latestDialog().findViewById(R.id.linkButton)).getText().toString());
        // The Login button stays labelled but disabled.
        assertEquals(View.GONE, latestDialog().findViewById(R.id.accountFullLayout).getVisibility());
    }
}
