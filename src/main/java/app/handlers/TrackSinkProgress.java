/*
 * Replays a recorded track file into the live track state while showing progress. onHeader resets
 * the track and picks the altitude source. onSample feeds each point and its sensor values into
 * the track's running statistics and extremes. onStop and onStart measure breaks through lastTime.
 * Progress updates reach the bar and label as ProgressUpdater instances posted to the track's
 * handler.
 */
package app.handlers;

import android.location.Location;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyratia.stracks.sTracksRoot;
import com.cyratia.stracks.sTracksTrack;

import app.track2.TrackFileReader;

import java.io.File;

public final class TrackSinkProgress extends TrackFileReader {
    public final TextView label;
    public final sTracksTrack track;
    public final ProgressBar bar;
    public long lastTime;

    public TrackSinkProgress(sTracksTrack track, File file, ProgressBar bar, TextView label) {
        super(file);
        this.lastTime = 0L;
        this.track = track;
        this.bar = bar;
        this.label = label;
    }

    @Override
    public final void onHeader(String name, int color, int width) {
        ProgressBar bar = this.bar;
        // The header's color value is used as the bar maximum, against which sample indices are
        // shown as progress.
        bar.setMax(color);
        bar.setProgress(0);
        sTracksTrack var10000 = this.track;
        // A width of 0 selects GPS altitude (source 1) and drops the barometer sensor. Any other
        // value selects source 2, which the settings dialog uses for the barometer.
        if (width == 0) {
            sTracksTrack sTracksTrack = var10000;
            sTracksTrack.altitudeMode = 1;
            sTracksTrack.altitudeSource = 1;
            sTracksTrack.barometerSensor = null;
        } else {
            sTracksTrack sTracksTrack = var10000;
            sTracksTrack.altitudeMode = 0;
            sTracksTrack.altitudeSource = 2;
        }

        var10000.trackRunning = true;
        var10000.replayProgress = 0.0F;
        var10000.savedState = null;
        var10000.beginTrack(name, true);
        var10000.resetStats();
        var10000.trackOverlay.panned = true;
    }

    @Override
    public final void onEnd() {
        int n = this.sampleCount;
        int trackType = sTracksTrack.DEFAULT_TRACK_TYPE;
        sTracksTrack track = this.track;
        // The final update shows this reader's sampleCount as the bar position.
        track.handler.post(new ProgressUpdater(track, this.bar, n, this.label));
    }

    @Override
    public final void onSample(int i, Location loc, double speed, double bearing, double distanceMoved, float verticalMinPitch, float newVerticalMaxPitch, float averageVerticalPitch, int hrBpm, int powerWatts, float horizontalPitch, float pedalLeftPercentage) {
        long time = loc.getTime();
        double modelDistance = (double)loc.distanceTo(Srtm3Loader.roundLocation(loc));
        sTracksTrack var10000 = this.track;
        Location home = var10000.homeLocation;
        // -9999 is passed as the home distance when no home location is set.
        double homeDistance = home != null ? (double)loc.distanceTo(home) : -9999.0D;
        this.track.addTrackPoint(loc, speed, bearing, distanceMoved, modelDistance, homeDistance, verticalMinPitch, newVerticalMaxPitch, 0.0D);

        // Heart rate is taken only from positive readings. A minHeartRate of 0 means no minimum
        // yet, so the first reading sets it.
        if (hrBpm > 0) {
            var10000.heartRate = hrBpm;
            if (hrBpm > var10000.maxHeartRate) {
                var10000.maxHeartRate = hrBpm;
            }

            int minHeartRate = var10000.minHeartRate;
            if (hrBpm < minHeartRate || minHeartRate == 0) {
                var10000.minHeartRate = hrBpm;
            }
        }

        var10000.power = powerWatts;
        if (powerWatts > var10000.maxPower) {
            var10000.maxPower = powerWatts;
        }

        var10000.pitch = horizontalPitch;
        if (horizontalPitch > var10000.maxPitch) {
            var10000.maxPitch = horizontalPitch;
        }

        // -100 marks a missing temperature reading
        if (pedalLeftPercentage > -100.0F) {
            var10000.temperature = pedalLeftPercentage;
            if (pedalLeftPercentage > var10000.maxTemperature) {
                var10000.maxTemperature = pedalLeftPercentage;
            }

            float minTemperature = var10000.minTemperature;
            if (minTemperature == -100.0F || pedalLeftPercentage < minTemperature) {
                var10000.minTemperature = pedalLeftPercentage;
            }
        }

        var10000.updateTimer(time);
        // A progress update is posted only for samples 0, 25, 50 and so on, not for every sample.
        if (i % 25 == 0) {
            var10000.handler.post(new ProgressUpdater(var10000, this.bar, i, this.label));
        }
    }

    @Override
    public final void onLap() {
        this.track.addLap(0);
    }

    @Override
    public final void onStart(long secondsOffset) {
        // A lastTime of 0 means no stop has been seen, so the first start adds no pause. A stop at
        // 1000 and a start at 1060 give a gap of 60, which is added to pauseTime and taken off
        // trackTime.
        long last = this.lastTime;
        if (last != 0L) {
            long gap = secondsOffset - last;
            this.log("BREAK: t = " + gap);
            sTracksRoot root = this.track;
            root.pauseTime += gap;
            root.trackTime -= gap;
        }
    }

    @Override
    public final void onStop(long secondsOffset) {
        this.lastTime = secondsOffset;
    }

    @Override
    public final void log(String l) {
        this.track.log(l);
    }
}
