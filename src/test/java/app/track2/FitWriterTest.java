/*
 * Writes two laps through FitWriter and SegmentStats into a FIT file, then decodes it with the FIT
 * SDK's Decode and MesgBroadcaster. It checks each lap's position, time and sensor summaries. The
 * test sets encoder and currentLap itself. Samples added after writeLap go to a lap that starts
 * from its own first sample.
 */
package app.track2;

import static org.junit.Assert.assertEquals;

import com.garmin.fit.Decode;
import com.garmin.fit.FileEncoder;
import com.garmin.fit.LapMesg;
import com.garmin.fit.MesgBroadcaster;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class FitWriterTest {

    @Test
    public void lapsWrittenToFitDecodeBack() throws Exception {
        File file = Files.createTempFile("export", ".fit").toFile();
        FitWriter writer = new FitWriter();
        writer.encoder = new FileEncoder(file);
        writer.currentLap = new SegmentStats(writer);
        // the export passes (time, lon, lat, distance, speed, grade, heart rate, power, cadence)
        writer.currentLap.addSample(1000, 8.5, 47.25, 0f, 0f, 0, 120, 200, 80);
        writer.currentLap.addSample(1010, 8.501, 47.251, 50f, 5f, 3, 140, 220, 90);
        writer.writeLap();
        writer.currentLap.addSample(1020, 8.502, 47.252, 120f, 7f, 4, 130, 180, 85);
        writer.currentLap.addSample(1040, 8.503, 47.253, 200f, 4f, 6, 150, 240, 95);
        writer.writeLap();
        // Closing the encoder completes the file before it is read back.
        writer.encoder.close();

        List<LapMesg> laps = new ArrayList<>();
        Decode decode = new Decode();
        MesgBroadcaster broadcaster = new MesgBroadcaster(decode);
        // Only lap messages are collected, in file order, so index 0 is the first lap written.
        broadcaster.addListener((LapMesg lap) -> laps.add(lap));
        try (FileInputStream in = new FileInputStream(file)) {
            decode.read(in, broadcaster);
        }

        assertEquals(2, writer.lapCount);
        assertEquals(2, laps.size());
        LapMesg first = laps.get(0);
        // FIT stores positions in semicircles, and multiplying by 180 / 2^31 turns them back into
        // degrees.
        assertEquals(47.25, first.getStartPositionLat() * 180.0 / 2147483648.0, 1e-6);
        assertEquals(8.5, first.getStartPositionLong() * 180.0 / 2147483648.0, 1e-6);
        assertEquals(47.251, first.getEndPositionLat() * 180.0 / 2147483648.0, 1e-6);
        assertEquals(1000L, (long) first.getStartTime().getTimestamp());
        // Lap one spans 1000 to 1010 s, which is 10 s. Its heart rate averages (120 + 140) / 2 =
        // 130, and its maximum heart rate, cadence and power come from the second sample.
        assertEquals(10f, first.getTotalElapsedTime(), 1e-3);
        assertEquals(50f, first.getTotalDistance(), 1e-2);
        assertEquals(140, (int) first.getMaxHeartRate());
        assertEquals(130, (int) first.getAvgHeartRate());
        assertEquals(90, (int) first.getMaxCadence());
        assertEquals(220, (int) first.getMaxPower());
        // the second lap starts afresh at its own first sample
        LapMesg second = laps.get(1);
        // Lap two runs from 1020 to 1040 s, which is 20 s. Its maximum power is 240, the larger of
        // its two samples, and not the first lap's 220.
        assertEquals(20f, second.getTotalElapsedTime(), 1e-3);
        assertEquals(47.252, second.getStartPositionLat() * 180.0 / 2147483648.0, 1e-6);
        assertEquals(240, (int) second.getMaxPower());
    }
}
