/*
 * Combines three roles on untyped fields. data is a Rect for inset handling or a TrackPoint array
 * for track methods, and the caller must set it to the type each method casts to.
 * onApplyWindowInsets lets the view apply the insets, dispatches them to every child of pager, and
 * keeps the smallest inset per side in the rect, returning insets built from it.
 * computeElevationGain walks the track points and stores a running ascent on each. Wheel speed
 * callbacks are passed on to handler.
 */
package com.cyratia.share1.ant;

import android.graphics.Rect;
import android.location.Location;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;
import androidx.viewpager.widget.ViewPager;

import app.filter.PeakDetector;
import app.gps.TrackPoint;

import com.dsi.ant.plugins.antplus.pcc.AntPlusBikePowerPcc;

import java.math.BigDecimal;

public final class TrackElevation implements OnApplyWindowInsetsListener, AntPlusBikePowerPcc.ICalculatedWheelSpeedReceiver
{
    public Object data;
    public Object pager;
    public AntPlusBikePowerPcc.ICalculatedWheelSpeedReceiver handler;
    public BigDecimal wheelCircumference;

    // the wheel speed goes to the handler of the power meter
    @Override
    public final void onCalculatedWheelSpeed(BigDecimal metresPerSecond) {
        handler.onCalculatedWheelSpeed(metresPerSecond);
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        WindowInsets applied;
        WindowInsets platformInsets = insets.toWindowInsets();
        // When the view's own handling changes the insets, the changed insets are used from here
        // on.
        if (platformInsets != null && !(applied = view.onApplyWindowInsets(platformInsets)).equals(platformInsets)) {
            insets = WindowInsetsCompat.toWindowInsetsCompat(applied, view);
        }
        Insets impl = insets.getSystemWindowInsets();
        // Consumed insets are returned unchanged, leaving the rect and the children untouched.
        if (insets.isConsumed()) {
            return insets;
        }
        ((Rect) data).left = impl.left;
        Rect rect = (Rect) data;
        rect.top = impl.top;
        rect.right = impl.right;
        rect.bottom = impl.bottom;
        ViewPager viewPager = (ViewPager) pager;
        int childCount = viewPager.getChildCount();
        // Each side keeps the minimum over the parent and all children. If the parent top is 48
        // and the children return 48 and 0, top becomes 0.
        for (int i = 0; i < childCount; i++) {
            WindowInsetsCompat childInsets = insets;
            WindowInsets childPlatform = childInsets.toWindowInsets();
            if (childPlatform != null) {
                WindowInsets childApplied = viewPager.getChildAt(i).dispatchApplyWindowInsets(childPlatform);
                childInsets = childApplied.equals(childPlatform) ? childInsets : WindowInsetsCompat.toWindowInsetsCompat(childApplied, viewPager.getChildAt(i));
            }
            Insets childImpl = childInsets.getSystemWindowInsets();
            ((Rect) data).left = Math.min(childImpl.left, ((Rect) data).left);
            ((Rect) data).top = Math.min(childImpl.top, ((Rect) data).top);
            ((Rect) data).right = Math.min(childImpl.right, ((Rect) data).right);
            ((Rect) data).bottom = Math.min(childImpl.bottom, ((Rect) data).bottom);
        }
        return new WindowInsetsCompat.Builder(insets).setSystemWindowInsets(Insets.of(((Rect) data).left, ((Rect) data).top, ((Rect) data).right, ((Rect) data).bottom)).build();
    }

    /**
     * Unlike getLocation, this has no range check, so an index outside the array throws.
     */
    public final double getDistance(int i) {
        return ((TrackPoint[]) data)[i].distance;
    }

    public final Location getLocation(int i) {
        if (i >= 0) {
            TrackPoint[] trackPointArr = (TrackPoint[]) data;
            if (i < trackPointArr.length) {
                return trackPointArr[i].location;
            }
        }
        return null;
    }

    // sums the rises between accepted points whose gradient stays below 0.5
    public final void computeElevationGain() {
        int i = 1;
        // This is the smallest altitude change that lets a point become the new reference.
        double minDiff = (PeakDetector.scales[2] * 1.0f);
        // The first point starts at ascent 0, and an empty array throws here.
        TrackPoint trackPoint = ((TrackPoint[]) data)[0];
        trackPoint.ascent = 0.0d;
        double altitude = 0.0d;
        while (true) {
            TrackPoint[] trackPointArr = (TrackPoint[]) data;
            if (i >= trackPointArr.length) {
                return;
            }
            TrackPoint trackPoint2 = trackPointArr[i];
            double delta = trackPoint2.distance - trackPoint.distance;
            Location location = trackPoint2.location;
            double diff = location.getAltitude() - trackPoint.location.getAltitude();
            // A point is judged only when its distance past the reference exceeds its accuracy,
            // floored at 5.
            double max = Math.max(location.getAccuracy(), 5.0f);
            if (delta > max) {
                // Take a reference at distance 0 and altitude 100, and a point at 20 and 104 with
                // accuracy 3. Then delta 20 > 5 and ratio 0.2; if 4 reaches minDiff, 4 is added
                // and the reference moves. A rise of 15 over 20 (ratio 0.75) moves the reference
                // but adds nothing.
                double ratio = diff / delta;
                if (Math.abs(diff) >= minDiff) {
                    if (Math.abs(ratio) < 0.5d && diff > 0.0d) {
                        altitude += diff;
                    }
                    trackPoint = trackPoint2;
                }
            }
            // Every point, accepted or not, gets the running total so far.
            trackPoint2.ascent = altitude;
            i++;
        }
    }
}
