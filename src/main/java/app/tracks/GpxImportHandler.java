/*
 * Converts GPX track points into samples of a trk file. For each point it adds distance and ascent
 * to running totals, packs them with the point into a PackedPoint and passes it to the
 * TrackWriter. Progress updates go through the activity handler as ProgressUpdater runnables: one
 * per point and one at the end.
 */
package app.tracks;

import android.location.Location;
import android.widget.ProgressBar;

import com.cyratia.activity.TrackListActivity;

import app.track2.GpxReader;
import app.track2.PackedPoint;
import app.track2.TrackWriter;

import java.io.File;

public final class GpxImportHandler extends GpxReader {
	
	public int pointCount2 = 0;
	public double distance2    = 0;
	public double ascent       = 0;
	public double lastAltitude = 0;
	
	public final TrackListActivity activity;
	public Location lastLocation = null;
	public final ProgressBar progressBar;
	public final int total;
    public final TrackWriter writer;

	public GpxImportHandler(TrackListActivity activity, File file, ProgressBar progressBar, TrackWriter writer, int total) {
		
		super(file);
		
		this.activity = activity;
		this.progressBar = progressBar;
		this.writer  = writer;
		this.total   = total;
	}
    
	@Override
	public final void onTrackPoint(Location loc, int ah, int ap) {

		pointCount2++; 
		
	    // update progress bar
		
	    if (progressBar != null) {

	    	// Posts one update per point, not one per hundred points as the export does.
	    	activity.handler.post(new ProgressUpdater(this, 0));
	    }
	    
	    // calculate trip metrics
	    
	    if (lastLocation != null) {
	    	
	    	// Distance sums the straight-line steps between consecutive points, in metres.
	    	distance2 += loc.distanceTo(lastLocation);
	    }
		
	    double altitude = loc.getAltitude();
	    
		if (lastLocation == null) {

			lastAltitude = altitude;
		}
		else {
			
			double dh = altitude - lastAltitude;
			
			// Changes of 2 m or less are ignored and leave the reference altitude unchanged: 100,
			// 101, 102.5 adds 2.5 at the third point, and a drop over 2 m moves the reference
			// without adding anything.
			if (Math.abs(dh) > 2.0) {
				
				if (dh > 0) {
					
					ascent += dh;
				}
				
				lastAltitude = altitude;
			}
		}
		
		// add sample to trk file
		
	    PackedPoint t = new PackedPoint(loc, distance2, ascent, ah, ap, 0, 0);

	    // The sample carries the totals as they stand after this point.
	    writer.writeSample(t);

	    // update state
	    
		lastLocation = loc;
	}
    
	@Override
	public final void onTrackEnd() {
        
		activity.logDebug("import_gpx: "+pointCount2+" points.");

		// reset progress bar
		
	    activity.handler.post(new ProgressUpdater(this, 1));
	}
	
	@Override
	public final void log(String msg) {
		
		activity.logDebug(msg);
	}
}
