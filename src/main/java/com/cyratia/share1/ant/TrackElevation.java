package com.cyratia.share1.ant;

import android.graphics.Rect;
import android.location.Location;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import androidx.viewpager.widget.ViewPager;

import filter.TrackFilter;
import app.gps.TrackPoint;
import app.compat.EdgeInsets;
import insets.InsetsBuilder20;
import insets.InsetsBuilder29;
import insets.InsetsBuilder30;
import insets.InsetsDispatch;
import insets.InsetsListener;
import insets.ViewHelper;
import insets.ViewInsets;
import insets.ViewInsetsImpl;

import java.lang.reflect.Field;

public final class TrackElevation implements InsetsListener
{
    public Object data;
    public Object pager;

    /**
     * Dispatches the insets to the view itself and then to each pager child, and returns insets
     * reduced to the smallest system inset seen on each side.
     */
    public final ViewInsets applyWindowInsets(View view, ViewInsets insets) {
        WindowInsets applied;
        Field field = ViewHelper.cachedField;
        WindowInsets platformInsets = insets.toWindowInsets();
        // The result is rebuilt only when the view changed the insets, so the original object is
        // kept otherwise.
        if (platformInsets != null && !(applied = InsetsDispatch.onApplyWindowInsets(view, platformInsets)).equals(platformInsets)) {
            insets = ViewInsets.fromWindowInsets(applied, view);
        }
        ViewInsetsImpl impl = insets.impl;
        // Consumed insets are returned unchanged and are not passed on to the children.
        if (impl.isConsumed()) {
            return insets;
        }
        ((Rect) data).left = impl.systemInsets().left;
        Rect rect = (Rect) data;
        rect.top = impl.systemInsets().top;
        rect.right = impl.systemInsets().right;
        rect.bottom = impl.systemInsets().bottom;
        ViewPager viewPager = (ViewPager) pager;
        int childCount = viewPager.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ViewInsets childInsets = insets;
            WindowInsets childPlatform = childInsets.toWindowInsets();
            if (childPlatform != null) {
                WindowInsets childApplied = InsetsDispatch.dispatchApplyWindowInsets(viewPager.getChildAt(i), childPlatform);
                childInsets = childApplied.equals(childPlatform) ? childInsets : ViewInsets.fromWindowInsets(childApplied, viewPager.getChildAt(i));
            }
            ViewInsetsImpl childImpl = childInsets.impl;
            ((Rect) data).left = Math.min(childImpl.systemInsets().left, ((Rect) data).left);
            ((Rect) data).top = Math.min(childImpl.systemInsets().top, ((Rect) data).top);
            ((Rect) data).right = Math.min(childImpl.systemInsets().right, ((Rect) data).right);
            ((Rect) data).bottom = Math.min(childImpl.systemInsets().bottom, ((Rect) data).bottom);
        }
        // The builder is chosen by API level; below 29 it is seeded with the platform insets
        // directly.
        int i2 = Build.VERSION.SDK_INT;
        androidx.core.widget.c_2 builder;
        if (i2 >= 30) {
            builder = new InsetsBuilder30(insets);
        } else if (i2 >= 29) {
            builder = new InsetsBuilder29(insets);
        } else {
            InsetsBuilder20 builder20 = new InsetsBuilder20(insets);
            builder = builder20;
            builder20.windowInsets = insets.toWindowInsets();
        }
        builder.m(EdgeInsets.of(((Rect) data).left, ((Rect) data).top, ((Rect) data).right, ((Rect) data).bottom));
        return builder.b();
    }

    public final double getAltitude(int i) {
        return ((TrackPoint[]) data)[i].time;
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
        // Rises smaller than this threshold do not move the reference point, so slow drift is
        // measured from the last accepted point.
        double minDiff = (TrackFilter.tempAltitude[2] * 1.0f);
        TrackPoint trackPoint = ((TrackPoint[]) data)[0];
        trackPoint.altitude = 0.0d;
        double altitude = 0.0d;
        while (true) {
            TrackPoint[] trackPointArr = (TrackPoint[]) data;
            if (i >= trackPointArr.length) {
                return;
            }
            TrackPoint trackPoint2 = trackPointArr[i];
            // The reference moves only after the gap exceeds the accuracy, which is never less
            // than 5, and the change is at least minDiff; descents move it too but add nothing.
            double delta = trackPoint2.time - trackPoint.time;
            Location location = trackPoint2.location;
            double diff = location.getAltitude() - trackPoint.location.getAltitude();
            double max = Math.max(location.getAccuracy(), 5.0f);
            if (delta > max) {
                double ratio = diff / delta;
                if (Math.abs(diff) >= minDiff) {
                    // A slope of 0.5 or more, e.g. a rise of 6 over a gap of 10, is taken as a
                    // jump and not counted.
                    if (Math.abs(ratio) < 0.5d && diff > 0.0d) {
                        altitude += diff;
                    }
                    trackPoint = trackPoint2;
                }
            }
            // Every point, skipped or not, stores the running total up to that point.
            trackPoint2.altitude = altitude;
            i++;
        }
    }
}
