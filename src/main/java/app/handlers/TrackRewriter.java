/*
 * Track file reader whose callbacks are routed by kind. Kind 0 loads a course into an
 * sTracksTrack: it logs and stores the course name and adds each point with a known altitude to
 * the altitude chart. It also appends every point to the route overlay and calls simplifyTrack
 * once the route reaches the overlay's point limit. Kinds 1 to 3 send read errors to the debug log
 * of the activity reached through target. For points, every kind other than 0 keeps the base
 * handling.
 */
package app.handlers;

import android.location.Location;

import app.tracks.TrackEditListener;
import app.track2.TrackFile;

import com.cyratia.activity.TrackListActivity;
import com.cyratia.stracks.sTracksTrack;

import java.io.File;
import java.util.Vector;

public final class TrackRewriter extends TrackFile {

    public final int kind;
    public final Object target;

    public TrackRewriter(Object target, File file, int kind) {
        super(file);
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onError(String message) {
        switch (kind) {
            case 1:
                ((TrackEditListener)target).activity.logDebug(message);
                break;
            case 2:
                DialogConfirmListener2 handler = (DialogConfirmListener2)target;
                ((TrackListActivity)handler.activity).logDebug(message);
                break;
            case 3:
                ((TrackListActivity)((StatusViewHolder)target).activity).logDebug(message);
                break;
        }
    }

    @Override
    public void onTrackStart(String name) {
        switch (kind) {
            case 0: {
                String message = TextUtil.concatTwo("Loading Course: ", name);
                sTracksTrack track = (sTracksTrack)target;
                track.writeLog(message);
                track.courseName = name;
                break;
            }
        }
    }

    @Override
    public boolean onPoint(Location location, double distance, double speed, double acal, int heartRate, int power, int cadence, int temp) {
        switch (kind) {
            case 0: {
                double gps_alt3 = location.getAltitude();
                sTracksTrack track = (sTracksTrack)target;
                // -9999 marks a missing altitude
                if (gps_alt3 != -9999.0) {
                    // The profile takes the distance in km.
                    track.altitudeChart.addPoint(3, (distance / 1000), gps_alt3, 0);
                }
                TrackOverlay overlay = track.trackOverlay;
                Vector routeSegments = overlay.routeB;
                overlay.addPoint(routeSegments, location, true, false);
                // A maxPoints of 0 or less turns the limit off. Otherwise simplifyTrack is called
                // with routeB and routeA once routeB holds maxPoints points; with a limit of 500,
                // that happens on the 500th point.
                if (overlay.maxPoints > 0 && routeSegments.size() >= overlay.maxPoints) {
                    overlay.simplifyTrack(routeSegments, overlay.routeA);
                }
                // The redraw flag is raised on each point, whether or not the route was
                // simplified.
                overlay.redrawNeeded = true;
                return true;
            }
            default:
                return super.onPoint(location, distance, speed, acal, heartRate, power, cadence, temp);
        }
    }
}
