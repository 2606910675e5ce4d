/*
 * Simplifies a track by choosing which point indices to keep, using the span-splitting rule
 * described on simplify. points holds Location objects when kind is 0 and PackedPoint objects
 * otherwise; PackedPoints are converted to Location for each distance check. tolerance is the
 * largest deviation a span may have before it is split.
 */
package app.track;

import android.location.Location;

import androidx.core.widget.AppHelper;

import app.track2.PackedPoint;

public final class PathSimplifier {
    public final double tolerance;
    public final Object[] points;
    public final int kind;

    public PathSimplifier(double tolerance, Object[] points, int kind) {
        this.tolerance = tolerance;
        this.points = points;
        this.kind = kind;
    }

    // Iterative Douglas-Peucker: a span is split at its farthest point while that point exceeds the tolerance.
    public final int simplify(int[] keep, int count) {
        // Empty input keeps nothing. With a non-negative tolerance, a single point yields keep =
        // {0} and a count of 1.
        if (count == 0) return 0;

        // Explicit stacks of from/to span indices take the place of recursion.
        int[] stackFrom = new int[count + 1];
        int[] stackTo = new int[count + 1];
        int top = 0;
        int outIdx = 0;
        stackFrom[top] = 0;
        stackTo[top] = count - 1;

        while (top != -1) {
            int from = stackFrom[top];
            int to = stackTo[top];
            top--;

            double maxDist = -1.0;
            int maxIdx = 0;
            // Only interior points are measured. A span with no interior point leaves maxDist at
            // -1 and is accepted.
            for (int i = from + 1; i < to; i++) {
                double dist;
                switch (kind) {
                    case 0: {
                        Location[] locs = (Location[]) points;
                        Location start = locs[from];
                        Location end = locs[to];
                        Location mid = locs[i];
                        dist = AppHelper.crossTrackDistance(start, end, mid);
                        break;
                    }
                    default: {
                        PackedPoint[] pts = (PackedPoint[]) points;
                        Location start = pts[from].toLocation();
                        Location end = pts[to].toLocation();
                        Location mid = pts[i].toLocation();
                        // When the span's endpoints are under 1 m apart they give no usable line
                        // direction, so the straight distance from the start is used instead.
                        if (start.distanceTo(end) < 1.0f) {
                            dist = start.distanceTo(mid);
                        } else {
                            dist = AppHelper.crossTrackDistance(start, end, mid);
                        }
                        break;
                    }
                }
                if (dist > maxDist) {
                    maxDist = dist;
                    maxIdx = i;
                }
            }

            // An accepted span keeps only its start. Its end is kept as the start of the next span
            // or by the final append.
            if (maxDist <= tolerance) {
                keep[outIdx++] = from;
            } else {
                // The right half is pushed first so the left half pops next, which keeps output
                // indices ascending. For example, splitting 0..8 at 3 handles 0..3 before 3..8.
                top++;
                stackFrom[top] = maxIdx;
                stackTo[top] = to;
                top++;
                stackFrom[top] = from;
                stackTo[top] = maxIdx;
            }
        }

        // The last index is added once here, since no span records its own end.
        if (count > 1) keep[outIdx++] = count - 1;
        return outIdx;
    }
}
