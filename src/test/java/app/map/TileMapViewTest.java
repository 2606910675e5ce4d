/*
 * Draws a waypoint map whose centre tile is already cached as a solid red PNG. Pixels near the
 * screen centre must be red, which shows the tile was read from waypoint_maps_path and placed
 * under the map centre.
 */
package app.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import com.cyratia.activity.WayPointMapActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode makes the canvas render real pixels, and the getPixel checks rely on that.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TileMapViewTest {

    @Test
    public void cachedTileIsDrawnUnderTheMapCentre() throws Exception {
        // the zoom-16 tile around a waypoint, and the point in its middle
        TileMath tiles = new TileMath();
        tiles.tileSize = 256;
        tiles.setZoom(16);
        long x = tiles.lonToTileX(6.1319), y = tiles.latToTileY(49.6116);
        // Adding half a tile in pixels puts the point in the middle of tile (x, y). The centre
        // tile therefore reaches 128 px from the screen centre on every side.
        double lat = tiles.pixelYToLat((y + 0.5) * 256), lon = tiles.pixelXToLon((x + 0.5) * 256);

        File maps = Files.createTempDirectory("maps").toFile();
        // The cache name has the form zoom/x.y.png under the OSM Road folder, the layout the map
        // reads from.
        File tile = new File(maps, "OSM Road/16/" + x + "." + y + ".png");
        tile.getParentFile().mkdirs();
        Bitmap red = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(tile)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // as the waypoint list opens the map; tiles not in the cache would come from the file
        // server on this machine
        Intent intent = new Intent().putExtra("waypoint_maps_path", maps.getPath()).putExtra("waypoint_language", "English")
                .putExtra("waypoint_name", "Bridge").putExtra("waypoint_latitude", lat).putExtra("waypoint_longitude", lon)
                .putExtra("waypoint_zoom", 16).putExtra("waypoint_xserver_host", "127.0.0.1");
        WayPointMapActivity activity = Robolectric.buildActivity(WayPointMapActivity.class, intent).setup().get();
        // Lets the work the activity posted at start-up finish before the view is measured and
        // drawn.
        shadowOf(Looper.getMainLooper()).idle();
        TileMapView map = activity.mapView;
        Bitmap screen = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        map.draw(new Canvas(screen));

        // Both probe points lie within 128 px of the centre in x and y, so they fall on the red
        // tile whatever the view's size.
        int cx = map.getWidth() / 2, cy = map.getHeight() / 2;
        // beside the crosshair and the waypoint's dot in the middle
        assertEquals(Color.RED, screen.getPixel(cx + 20, cy + 20));
        assertEquals(Color.RED, screen.getPixel(cx - 60, cy - 40));
    }
}
