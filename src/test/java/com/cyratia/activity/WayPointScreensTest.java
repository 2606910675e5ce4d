/*
 * Robolectric tests drive the waypoint list, its editor and the position-picking map, and each
 * test instance gets a "Waypoints" folder inside a fresh temporary directory. The tests write
 * Waypoint files into that folder and open WayPointListActivity on its path. They pick
 * context-menu items by id and row, answer dialogs through the shared dialog helper and call pause
 * after each step before reading files or adapter counts. The map tests build WayPointMapActivity
 * from intent extras. They check where its overlay draws bitmaps, or hand the activity's result
 * intent back to the list.
 */
package com.cyratia.activity;

import static com.cyratia.activity.TrackListActivityTest.dialog;
import static com.cyratia.activity.TrackListActivityTest.pause;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.dialog.DialogBuilder;
import app.tracks.MapOverlay;
import app.track.Waypoint;

import com.cyratia.stracks.R;
import com.cyratia.stracks.sTracksActivity;
import com.cyratia.stracks.sTracksActivityTest;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

/** Waypoint folder (list, edit with address, delete) and the map that picks a position. */
@RunWith(RobolectricTestRunner.class)
public class WayPointScreensTest {

    private final File folder;

    public WayPointScreensTest() throws Exception {
        // The map tests pass this folder's parent as "waypoint_maps_path", so the maps path and
        // the waypoint folder share one temporary base.
        folder = new File(Files.createTempDirectory("base").toFile(), "Waypoints");
        folder.mkdirs();
    }

    private WayPointListActivity openList() {
        // The list reads the folder to show from the "extra_file_path" extra.
        Intent intent = new Intent().putExtra("extra_file_path", folder.getPath());
        return Robolectric.buildActivity(WayPointListActivity.class, intent).setup().get();
    }

    /**
     * Builds a menu item whose context info reports row as both position and id, as a long press
     * on that row would. pause then lets the action finish before the caller checks anything.
     */
    private static void contextItem(WayPointListActivity a, int id, int row) {
        a.onContextItemSelected(new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, row, row);
            }
        });
        pause();
    }

    @Test
    public void listEditAndDeleteWaypoints() throws Exception {
        File summit = new File(folder, "Summit.wpt");
        // Arguments run title, date, time, longitude, latitude, altitude: the later asserts read
        // 46.53 back as latitude and 10.45 as longitude.
        new Waypoint("Summit", "2024-05-01", "12:00:00", 10.45, 46.53, 2757).save(summit);

        WayPointListActivity a = openList();
        pause();
        // One .wpt file in the folder gives one adapter row, and the title shows that count.
        assertEquals(1, a.wayPointList.getAdapter().getCount());
        assertEquals(" 1  Waypoint", a.titleView.getText().toString());

        // Item id 1 on row 0 opens the editor dialog for Summit.
        contextItem(a, 1, 0);
        DialogBuilder edit = dialog(a);
        edit.getDialog().onBackPressed();   // the editor is not cancelable: Back leaves it open
        assertTrue(edit.getDialog().isShowing());
        ((EditText) edit.getDialog().findViewById(R.id.edittext_alt)).setText("0");
        // The name field still holding "Summit" shows the dialog was not closed and reset.
        edit.secondButton.performClick();   // altitude 0 is refused: the editor stays open with its name
        assertEquals("Summit", ((EditText) edit.getDialog().findViewById(R.id.edittext_name)).getText().toString());
        ((EditText) edit.getDialog().findViewById(R.id.edittext_alt)).setText("");
        edit.secondButton.performClick();   // so is an empty altitude
        assertEquals("Summit", ((EditText) edit.getDialog().findViewById(R.id.edittext_name)).getText().toString());
        ((EditText) edit.getDialog().findViewById(R.id.edittext_alt)).setText("2758");
        edit.secondButton.performClick();
        pause();
        Waypoint saved = new Waypoint();
        saved.load(summit);
        // Only the altitude was edited, so it becomes 2758 while the latitude stays 46.53.
        assertEquals(2758, ((android.location.Location) saved.location).getAltitude(), 0.01);
        assertEquals(46.53, ((android.location.Location) saved.location).getLatitude(), 1e-4);

        // Item id 3 asks for confirmation, and its second button removes both the file and the
        // list row.
        contextItem(a, 3, 0);
        dialog(a).secondButton.performClick();
        pause();
        assertFalse(summit.exists());
        assertEquals(0, a.wayPointList.getAdapter().getCount());
    }

    @Test
    public void positionFromTheListCentresTheMainMapOnTheWaypoint() throws Exception {
        sTracksActivity main = sTracksActivityTest.start();
        new Waypoint("Summit", "2024-05-01", "12:00:00", 10.45, 46.53, 2757).save(new File(main.waypointFolder, "Summit.wpt"));
        main.menuButton.performClick();
        main.mainMenu.onItemClick(new LinearLayout(main), 2, 12);  // "Waypoints"
        // The started intent is kept so that receiveResult can route the list's answer back to the
        // main screen as the result for this same request.
        Intent open = shadowOf(main).getNextStartedActivity();
        WayPointListActivity list = Robolectric.buildActivity(WayPointListActivity.class, open).setup().get();
        pause();
        // Item 0 on the only row sets the list's result to that waypoint's position.
        contextItem(list, 0, 0);  // "Position"
        shadowOf(main).receiveResult(open, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        pause();
        // After the result the pager shows a page of type 3, and the map view is centred on 46.53,
        // 10.45.
        assertEquals(3, main.pageType(main.pager.getCurrentItem()));
        assertEquals(46.53, main.mapView.centerLatDeg, 1e-4);
        assertEquals(10.45, main.mapView.centerLonDeg, 1e-4);
    }

    @Test
    public void mapPinsTheWaypointAndPutsTheDotOnHome() {
        Intent intent = new Intent()
                .putExtra("waypoint_language", "English")
                .putExtra("waypoint_name", "Summit")
                .putExtra("waypoint_latitude", 46.53)
                .putExtra("waypoint_longitude", 10.45)
                .putExtra("waypoint_home_latitude", 46.5)
                .putExtra("waypoint_home_longitude", 10.4)
                .putExtra("waypoint_zoom", 14)
                .putExtra("waypoint_maps_path", folder.getParent());
        MapOverlay overlay = Robolectric.buildActivity(WayPointMapActivity.class, intent).setup().get().waypointOverlay;
        Map<Bitmap, Point> drawn = new HashMap<>();
        // The canvas records the top-left corner of each drawBitmap call, keyed by bitmap, so a
        // bitmap drawn twice keeps only its last position.
        overlay.draw(new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                drawn.put(bitmap, new Point((int) left, (int) top));
            }
        });
        // the pin stands on the waypoint, the dot is centred on home
        Point pin = new Point();
        overlay.mapView.latLonToPoint(46.53, 10.45, pin);
        // The pin's bottom edge touches the waypoint: if the point's y is 300 and the pin is 40
        // high, its top is at 260.
        assertEquals(pin.y - overlay.pinBitmap.getHeight(), drawn.get(overlay.pinBitmap).y);
        Point home = new Point();
        overlay.mapView.latLonToPoint(46.5, 10.4, home);
        // The dot's top is half its height above home, so its centre sits on home; with integer
        // division a 15-pixel dot starts 7 pixels above.
        assertEquals(home.y - overlay.dotBitmap.getHeight() / 2, drawn.get(overlay.dotBitmap).y);
    }

    @Test
    public void pickedPositionBecomesANewWaypoint() throws Exception {
        // No home extras are given here, and "waypoint_new" marks the pick as a new waypoint.
        Intent intent = new Intent()
                .putExtra("waypoint_language", "English")
                .putExtra("waypoint_name", "Hut")
                .putExtra("waypoint_new", true)
                .putExtra("waypoint_latitude", 46.5)
                .putExtra("waypoint_longitude", 10.4)
                .putExtra("waypoint_zoom", 14)
                .putExtra("waypoint_maps_path", folder.getParent());
        WayPointMapActivity map = Robolectric.buildActivity(WayPointMapActivity.class, intent).setup().get();
        // The map was not moved, so the coordinates returned on Apply equal the start extras.
        map.findViewById(R.id.button_apply).performClick();
        ShadowActivity shadow = shadowOf(map);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals(46.5, result.getDoubleExtra("waypoint_latitude", 0), 1e-6);
        assertEquals(10.4, result.getDoubleExtra("waypoint_longitude", 0), 1e-6);

        WayPointListActivity list = openList();
        // The result is delivered straight to the list under request code 9000, which saves it as
        // Hut.wpt in the folder.
        list.onActivityResult(9000, Activity.RESULT_OK, result);
        pause();
        Waypoint hut = new Waypoint();
        hut.load(new File(folder, "Hut.wpt"));
        assertEquals("Hut", hut.title);
        assertEquals(10.4, ((android.location.Location) hut.location).getLongitude(), 1e-4);
        // A dialog is showing on the list after the new waypoint has been added.
        assertTrue(dialog(list) != null);
    }
}
