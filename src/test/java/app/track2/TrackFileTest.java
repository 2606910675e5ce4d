/*
 * Round-trips track files. Samples are written with TrackWriter and read back through a fresh
 * TrackFile. They come back either as the summary that saveSummary adds (readMisc) or point by
 * point through an overridden onPoint during readAll. A copy without its X lines shows that such a
 * file is read in the default scales, even right after a file that had one.
 */
package app.track2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackFileTest {

    /**
     * Fills only the fields these tests vary; the fixed 5 and the three trailing zeros are the
     * same in every point.
     */
    private static PackedPoint point(long time, double lon, double lat, double alt, double speed, double dist, double asc, int hr) {
        PackedPoint p = new PackedPoint();
        p.setValues(0, time, lon, lat, alt, 5, speed, dist, asc, hr, 0, 0, 0);
        return p;
    }

    @Test
    public void summaryHeaderHoldsPowerCadenceAndTheLowestTemperature() throws Exception {
        File file = Files.createTempFile("track", ".trk").toFile();
        TrackWriter writer = new TrackWriter(file);
        writer.writeHeader("Warm ride", "id1", null, null, null);
        int[] temperatures = {21, 18, 24};
        for (int i = 0; i < 3; i++) {
            PackedPoint p = new PackedPoint();
            // Points are 10 s and 0.001° of latitude apart. The last three values, 150, 80 and the
            // temperature, feed the power, cadence and temperature figures the summary reports.
            p.setValues(0, 1_000_000_000L + i * 10_000L, 8.5, 47.25 + i * 0.001, 400, 5, 5.0, i * 111, 0, 120, 150, 80, temperatures[i]);
            writer.writeSample(p);
        }
        writer.close();

        // The summary is computed from the file on disk and written back into it; a new TrackFile
        // then reads it from disk.
        new TrackFile(file).saveSummary();

        String summary = new TrackFile(file).readMisc();
        // Temperatures 21, 18 and 24 give min 18 and max 24, the lowest being the middle sample.
        // The constant 150 and 80 make each average equal its maximum.
        assertTrue(summary, summary.contains("avgpower=150;maxpower=150;avgcadence=80;maxcadence=80;mintemp=18;maxtemp=24;"));
    }

    @Test
    public void writtenTrackReadsBack() throws Exception {
        File file = Files.createTempFile("track", ".txt").toFile();
        TrackWriter writer = new TrackWriter(file);
        writer.writeHeader("Morning ride", "id1", "style", "desc", null);
        writer.writeSample(point(1_000_000_000L, 8.5, 47.25, 400.5, 4.25, 0, 0, 120));
        writer.writeSample(point(1_000_010_000L, 8.5004, 47.2501, 401.0, 5.5, 31.5, 0.5, 118));
        writer.writeSample(point(1_000_020_000L, 8.5004, 47.2490, 399.0, 3.0, 150, 0.5, 125));
        // close returns the number of samples written.
        assertEquals(3, writer.close());

        List<Location> points = new ArrayList<>();
        List<Integer> heartRates = new ArrayList<>();
        // The override records each point and its heart rate in the order readAll delivers them.
        TrackFile track = new TrackFile(file) {
            @Override
            public boolean onPoint(Location location, double dist, double kmh, double asc, int hr, int rate, int power2, int temp) {
                points.add(location);
                heartRates.add(hr);
                return true;
            }
        };
        track.readAll();

        assertEquals("Morning ride", track.name);
        assertEquals(3, track.pointCount);
        assertEquals(3, points.size());
        assertEquals(8.5004, points.get(2).getLongitude(), 1e-9);
        assertEquals(47.2490, points.get(2).getLatitude(), 1e-9);
        assertEquals(399.0, points.get(2).getAltitude(), 1e-9);
        assertEquals(1_000_010_000L, points.get(1).getTime());
        assertEquals(5.5, points.get(1).getSpeed(), 1e-6);
        assertEquals(List.of(120, 118, 125), heartRates);
        // The largest of 120, 118 and 125.
        assertEquals(125, track.maxHeartRate);
        // The last sample's distance.
        assertEquals(150.0, track.lastDistance, 1e-9);

        // a file without the X line is read in the default scales, whatever the file before set
        File older = Files.createTempFile("track", ".txt").toFile();
        // Drops every line that starts with X.
        Files.write(older.toPath(), Files.readAllLines(file.toPath()).stream().filter(line -> !line.startsWith("X")).toList());
        TrackFile olderTrack = new TrackFile(older);
        olderTrack.readAll();
        // The same stored distance reads as 1500 without the X line, ten times the 150 read with
        // it.
        assertEquals(1500.0, olderTrack.lastDistance, 1e-9);
    }
}
