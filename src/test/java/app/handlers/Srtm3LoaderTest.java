/*
 * Checks two things about SRTM3 tiles. First, a DataService created with a last known GPS position
 * downloads the tile zips around it from the xserver_host host into its srtm3Dir. Second, a
 * Srtm3Loader reads altitudes from a tile zip that is already in a folder. Tiles are zipped .hgt
 * files of 1201 × 1201 big-endian 16-bit heights. The download tests fill the server before the
 * service starts, then poll the file system with real sleeps, because the download finishes
 * outside the test thread.
 */
package app.handlers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.LocationManager;

import com.cyratia.service.DataService;
import com.cyratia.service.DataServiceTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pellavan.ServerStandIn;

// the service's SRTM3 altitude fetches the tile of its start position from the file server into its srtm3 folder
@RunWith(RobolectricTestRunner.class)
public class Srtm3LoaderTest {
    /**
     * Tests put their zips here under files/local/data/SRTM3/all/<tile>.hgt.zip before the service
     * is created.
     */
    @Rule
    public final ServerStandIn server = new ServerStandIn("");

    // south of the equator a window that straddles a tile edge takes the two tiles that hold it
    @Test
    public void southernPositionLoadsBothTilesOfItsWindow() throws Exception {
        String[] tiles = {"S34E018", "S35E018"};
        for (String tile : tiles) {
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                out.putNextEntry(new ZipEntry(tile + ".hgt"));
                // All-zero heights; only the files' presence is checked in this test.
                out.write(new byte[1201 * 1201 * 2]);
            }
            server.put("files/local/data/SRTM3/all/" + tile + ".hgt.zip", zip.toByteArray());
        }
        Application app = RuntimeEnvironment.getApplication();
        // Points the service's tile downloads at the local server.
        app.getSharedPreferences("sTracksPrefsFile", 0).edit().putString("xserver_host", "127.0.0.1").commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // −33.9, 18.4 lies in S34E018, which spans latitudes −34 to −33. The window around it
        // reaches across −34 into S35E018.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, DataServiceTest.fix(-33.9, 18.4));
        for (String folder : new String[] { "gps", "log", "srtm3" })
            new File(app.getFilesDir(), folder).mkdirs();

        DataService service = Robolectric.buildService(DataService.class).create().get();
        for (String tile : tiles) {
            File file = new File(service.srtm3Dir, tile + ".hgt.zip");
            // Waits up to 250 × 20 ms = 5 s for each tile to appear.
            for (int i = 0; i < 250 && !file.isFile(); i++)
                Thread.sleep(20);
            // The tile name serves as the failure message.
            assertTrue(tile, file.isFile());
        }
    }

    // a loader given only its folder and a position reads that position's tile from the folder
    @Test
    public void loaderGivenAPositionReadsItsTileFromTheFolder() throws Exception {
        File dir = Files.createTempDirectory("srtm3").toFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(new File(dir, "N47E008.hgt.zip")))) {
            out.putNextEntry(new ZipEntry("N47E008.hgt"));
            byte[] heights = new byte[1201 * 1201 * 2];
            for (int i = 0; i < heights.length; i += 2)
                heights[i + 1] = 120;
            out.write(heights);
        }
        // N47E008 spans latitudes 47 to 48 and longitudes 8 to 9, so 47.3, 8.3 falls in the zip
        // already in the folder.
        Srtm3Loader loader = new Srtm3Loader(dir, DataServiceTest.fix(47.3, 8.3), null);
        // Any position in the tile reads 120 m, within 0.01.
        assertEquals(120.0, loader.getAltitude(47.3, 8.3), 0.01);
    }

    @Test
    public void startPositionTileIsDownloadedFromTheXserverHost() throws Exception {
        // one tile: 1201 x 1201 heights of 300 m, 16 bits each
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("N47E008.hgt"));
            byte[] heights = new byte[1201 * 1201 * 2];
            for (int i = 0; i < heights.length; i += 2) {
                // High byte 1 and low byte 44 give 1 × 256 + 44 = 300 m per sample.
                heights[i] = 1;
                heights[i + 1] = 44;
            }
            out.write(heights);
        }
        // Kept so the stored file can be compared byte for byte.
        byte[] tile = zip.toByteArray();
        server.put("files/local/data/SRTM3/all/N47E008.hgt.zip", tile);
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("sTracksPrefsFile", 0).edit().putString("xserver_host", "127.0.0.1").commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, DataServiceTest.fix(47.3, 8.3));
        for (String folder : new String[] { "gps", "log", "srtm3" })
            new File(app.getFilesDir(), folder).mkdirs();

        DataService service = Robolectric.buildService(DataService.class).create().get();
        File file = new File(service.srtm3Dir, "N47E008.hgt.zip");
        // Waits on the exact length rather than on existence, so a partly written file does not
        // end the wait.
        for (int i = 0; i < 250 && file.length() != tile.length; i++)
            Thread.sleep(20);
        // The zip is stored exactly as served, not unpacked.
        assertArrayEquals(tile, Files.readAllBytes(file.toPath()));
    }
}
