/*
 * Shows that a tile missing from the maps folder is downloaded from the file server named by
 * xserver_host. This holds both for the waypoint map opened from the main activity and for the map
 * page of the main screen. Each test sets the host and brings its TileMapView on screen, then
 * calls assertTileFetched. That helper puts one tile on the server, draws the view so the download
 * starts, and waits for the file to land in the cache.
 */
package app.map;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import com.cyratia.activity.WayPointMapActivity;
import com.cyratia.stracks.sTracksActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pellavan.ServerStandIn;

// a map tile of the waypoint map and of the main map comes from the file server's tile path into the maps folder
@RunWith(RobolectricTestRunner.class)
public class TileDownloadTaskTest {
    @Rule
    public final ServerStandIn server = new ServerStandIn("");

    @Test
    public void waypointMapFetchesItsTileFromTheXserverHost() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("sTracksPrefsFile", 0).edit()
                .putString("xserver_host", "127.0.0.1").putInt("version_code", 1800).commit();
        sTracksActivity main = Robolectric.buildActivity(sTracksActivity.class).setup().get();
        main.openWaypointEditor("Home", false);
        // The editor is opened through an intent. Building the map activity from that intent gives
        // it the same extras the main activity passed.
        Intent editor = shadowOf(main).getNextStartedActivity();
        WayPointMapActivity a = Robolectric.buildActivity(WayPointMapActivity.class, editor).setup().get();

        assertTileFetched(a.mapView, main.mapsFolder);
    }

    @Test
    public void mainMapFetchesItsTileFromTheXserverHost() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("sTracksPrefsFile", 0).edit()
                .putString("xserver_host", "127.0.0.1").putInt("version_code", 1800).commit();
        sTracksActivity main = Robolectric.buildActivity(sTracksActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));  // the splash, then the pages
        // Two pages past the current one is the map page once the splash is gone.
        main.pager.setCurrentItem(main.pager.getCurrentItem() + 2);  // swiped to the map page
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTileFetched(main.mapView, main.mapsFolder);
    }

    // the map's centre tile, which only the stand-in holds, is drawn and lands in the maps folder
    private void assertTileFetched(TileMapView map, File mapsFolder) throws Exception {
        // The centre tile comes from the view's own tile math, position and zoom, so the server
        // path and cache name below match what draw requests.
        long x = map.tileMath.lonToTileX(map.centerLonDeg), y = map.tileMath.latToTileY(map.centerLatDeg);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A black 256x256 PNG. Its bytes are compared exactly with the cached file, so the
        // download has to store them unchanged.
        ImageIO.write(new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB), "png", png);
        // The server path is ordered zoom/x/y, while the cache file name below is zoom/x.y.
        server.put(TileMapView.formatSafe("files/disk1/osm/tile.openstreetmap.org/%d/%d/%d.png", map.zoomLevel, x, y), png.toByteArray());
        map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));

        File tile = new File(mapsFolder, TileMapView.formatSafe("OSM Road/%d/%d.%d.png", map.zoomLevel, x, y));
        // Waits up to 250 rounds of 20 ms, about 5 s, idling the main looper each time so the
        // task's completion can run.
        for (int i = 0; i < 250 && !tile.exists(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertArrayEquals(png.toByteArray(), Files.readAllBytes(tile.toPath()));
    }
}
