/*
 * Holds the state of one track export as a single object that other code, such as
 * ProgressUpdateRunnable, receives. The activity, output file, progress bar and limit are final,
 * while the writer session, message, label and last-position fields stay writable.
 */
package app.tracks;

import android.location.Location;
import android.widget.ProgressBar;

import app.track2.TrackWriter;

import com.cyratia.activity.TrackListActivity;

import java.io.File;

public final class ExportState
{
    public final TrackListActivity activity;
    public TrackWriter session;
    public final File file;
    public final ProgressBar progressBar;
    public final int limit;
    public String message;
    public String label;
    public Location lastLocation;
    public double latitude;
    public double longitude;
    public double altitude;
    public float speed;

    public ExportState (final TrackListActivity activity, final String msg, final File file, final ProgressBar progressBar, final int limit)
    {
        this.activity = activity;
        this.file = file;
        this.progressBar = progressBar;
        this.limit = limit;
        this.message = null;
        // The constructor's msg becomes the label, not the message. The message starts null, and
        // the position starts at zero with no last location.
        this.label = msg;
        this.latitude = 0.0;
        this.longitude = 0.0;
        this.altitude = 0.0;
        this.lastLocation = null;
        this.speed = 0f;
    }
}
