/*
 * Reads a track and writes a simplified copy through a TrackWriter. Each incoming point is packed
 * into the shared points array, and once 1024 have gathered the simplifier picks which to keep and
 * those are written out. The header is written when the track starts, under name2 rather than the
 * track's own name. onFinish flushes the partial last block, closes the writer and logs the input
 * and output counts. indices and points must each hold at least 1024 entries.
 */
package app.handlers;

import android.location.Location;

import com.cyratia.stracks.sTracksTrack;

import app.track.PathSimplifier;
import app.track2.PackedPoint;
import app.track2.TrackFile;
import app.track2.TrackWriter;

import java.io.File;

public final class BatchTask extends TrackFile{
    public final sTracksTrack track;
    public final TrackWriter sink;
    public final String name2;
    public int totalIn = 0;
    public int totalOut = 0;
    public final PathSimplifier simplifier;
    public final int[] indices;
    public final PackedPoint[] points;
    /**
     * Number of points buffered in the current block; it is reset to 0 after each full block, so
     * the slots in points are reused.
     */
    public int pending = 0;


    public BatchTask(sTracksTrack track, File file, TrackWriter sink, String name2, PathSimplifier simplifier, int[] indices, PackedPoint[] points) {
        super(file);
        this.track = track;
        this.sink = sink;
        this.name2 = name2;
        this.simplifier = simplifier;
        this.indices = indices;
        this.points = points;

    }

    @Override
    public final void onTrackStart(String trackName) {
        this.sink.writeHeader(this.name2, null, null, null, null);
    }

    @Override
    public final void onFinish() {
        // The last block holds whatever remains: 2500 points give two full blocks of 1024 in
        // onPoint and 452 here, so totalIn ends at 2500.
        int n = this.simplifier.simplify(this.indices, this.pending);

        for(int i2 = 0; i2 < n; ++i2) {
            int index = this.indices[i2];
            this.sink.writeSample(this.points[index]);
        }

        this.totalIn += this.pending;
        this.totalOut += n;
        this.sink.close();
        String trackName = "simplify: " + this.totalIn + " ---> " + this.totalOut;
        this.track.log(trackName);
    }

    @Override
    public final boolean onPoint(Location loc, double distance, double speed, double acal, int hrBpm, int powerWatts, int cad, int tempC) {
        int slot = this.pending++;
        // The packed point takes its speed from the location, not from speed.
        PackedPoint point = new PackedPoint(loc, distance, acal, hrBpm, powerWatts, cad, tempC);
        PackedPoint[] points = this.points;
        points[slot] = point;
        int count = this.pending;
        // points are simplified and written in blocks of 1024
        if (count == 1024) {
            int fragLen = this.simplifier.simplify(this.indices, count);

            for(int i = 0; i < fragLen; ++i) {
                int index = this.indices[i];
                this.sink.writeSample(points[index]);
            }

            this.totalIn += this.pending;
            this.totalOut += fragLen;
            this.pending = 0;
        }

        return true;
    }

}
