/*
 * Timer callback whose behaviour is chosen by kind: 0 and 1 act on a TouchGestureListener's
 * pending gesture, and any other value refreshes the first entry of a track list. Kind 0 turns a
 * held touch into a long press. Kind 1 either requests an SRTM elevation tile for the touched spot
 * or resets map rotation, depending on the listener's mode. Some UI updates are posted through a
 * handler or postInvalidate rather than done in place.
 */
package app.map;

import android.location.Location;

import app.dialog.DelayedLayoutRunnable;

import app.handlers.MapLayer;
import app.handlers.Srtm3Loader;
import app.handlers.TouchGestureListener;
import app.handlers.TrackOverlay;
import app.handlers.TextUtil;

import com.cyratia.activity.TrackListActivity;
import com.cyratia.activity.WayPointMapActivity;
import com.cyratia.stracks.sTracksActivity;
import com.cyratia.stracks.sTracksLayout;
import com.cyratia.stracks.sTracksRoot;

import java.io.File;
import java.util.TimerTask;

public final class MapTimerTask extends TimerTask {
    public final int kind;
    public final Object target;

    public MapTimerTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                TouchGestureListener listener = (TouchGestureListener) target;
                // Only mode 0 can report an active touch. In other modes active stays 0, but the
                // long press below is still delivered only in mode 0.
                int active = 0;
                switch (listener.mode) {
                    case 0:
                        active = ((sTracksLayout) listener.target).touchActive ? 1 : 0;
                        break;
                    default:
                        break;
                }

                // A long press fires only when no touch is active and the zoom is unchanged since
                // the gesture began, so a gesture that altered the zoom does not count.
                if (active == 0 && listener.currentZoom() == listener.zoomStart) {
                    switch (listener.mode) {
                        case 0:
                            sTracksLayout layout = (sTracksLayout) listener.target;
                            layout.onLongPress();
                            break;
                        default:
                            break;
                    }
                }
                break;
            }
            case 1: {
                TouchGestureListener listener = (TouchGestureListener) target;
                int x = (int) listener.startX;
                int y = (int) listener.startY;
                switch (listener.mode) {
                    case 0: {
                        sTracksRoot layout = (sTracksLayout) listener.target;
                        // With SRTM off, the request goes to DelayedLayoutRunnable code 13 on the
                        // layout's handler instead of loading a tile.
                        if (!layout.srtmEnabled) {
                            layout.handler.post(new DelayedLayoutRunnable(13, listener));
                            break;
                        } else {
                            Location location = layout.mapView.locationAt(x, y);
                            double lat = location.getLatitude();
                            double lon = location.getLongitude();
                            // Casting truncates toward zero, so negative coordinates are stepped
                            // down by one. For example, latitude -33.4 becomes -34 and longitude
                            // 151.2 stays 151, which gives "S34E151".
                            int latInt = (int) lat;
                            if (lat < 0.0) latInt--;
                            int lonInt = (int) lon;
                            if (lon < 0.0) lonInt--;

                            // Names use a hemisphere letter with a two-digit latitude and a
                            // three-digit longitude, taking absolute values for south and west.
                            String tileName;
                            if (latInt >= 0) {
                                if (lonInt >= 0) {
                                    tileName = layout.format("N%02dE%03d", latInt, lonInt);
                                } else {
                                    tileName = layout.format("N%02dW%03d", latInt, -lonInt);
                                }
                            } else {
                                if (lonInt >= 0) {
                                    tileName = layout.format("S%02dE%03d", -latInt, lonInt);
                                } else {
                                    tileName = layout.format("S%02dW%03d", -latInt, -lonInt);
                                }
                            }

                            File srtmDir = layout.srtm3Folder;
                            File tileFile = new File(srtmDir, tileName + ".hgt.zip");
                            TrackOverlay overlay = layout.trackOverlay;
                            // The overlay is marked with the chosen tile and redrawn before the
                            // download is launched.
                            overlay.selectedTile = tileName;
                            overlay.redrawNeeded = true;
                            layout.mapView.postInvalidate();

                            String url = TextUtil.appendTwo(new StringBuilder(), layout.xserverHost, "/local/data/SRTM3/all");
                            sTracksActivity activity = (sTracksActivity) layout;
                            // The loader gets a server URL built from xserverHost plus
                            // "/local/data/SRTM3/all", and ActivityTask runs with the tile's
                            // .hgt.zip path and code 4.
                            Srtm3Loader loader = new Srtm3Loader(activity, layout.srtm3Folder, layout.lastLocation, url, 0);
                            new com.cyratia.share.activity.ActivityTask(activity, tileFile, loader, 4).launch();
                        }
                        break;
                    }
                    // Other modes animate the waypoint map's rotation back to 0.
                    default:
                        ((WayPointMapActivity) ((MapLayer) listener.target).activity).mapView.animateRotation(0.0f);
                        break;
                }
                break;
            }
            default: {
                TrackListActivity activity = (TrackListActivity) target;
                // currentDir and trackDir are compared by reference. This runs only when both
                // fields hold the same File object and the list is not empty.
                if (activity.currentDir == activity.trackDir && activity.fileList.size() > 0) {
                    File file = (File) activity.fileList.get(0);
                    String label = activity.formatTrackLabel(file, false);
                    activity.trackLabels.set(0, label);
                    // Only the first label is recomputed, and the update is then posted to the
                    // handler as code 21.
                    activity.handler.post(new DelayedLayoutRunnable(21, this));
                }
                break;
            }
        }
    }
}
