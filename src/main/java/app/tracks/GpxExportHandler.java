/*
 * Writes each point delivered by a track file as a GPX trkpt element into the writer held by the
 * shared WriterState. When the track ends, it closes the segment, track and document. The opening
 * tags up to trkseg must already be written, because onFinish only closes them. Every 100 points,
 * and once at the end, a RefreshRunnable posted on the activity handler updates the progress
 * dialog.
 */
package app.tracks;

import android.location.Location;

import com.cyratia.activity.TrackListActivity;

import app.dialog.ProgressDialog;
import app.track2.TrackFile;
import app.track2.WriterState;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;

public final class GpxExportHandler extends TrackFile {
	
	/**
	 * Points seen by this handler; RefreshRunnable reads it on the handler's thread.
	 */
	public int count = 0;
	public final WriterState state;
	public final ProgressDialog listener;
	public final TrackListActivity activity;
	/**
	 * The progress value set once the export finishes.
	 */
	public final int total;

	public GpxExportHandler(TrackListActivity activity, File file, ProgressDialog listener, WriterState state, int total) {
		
		super(file);
		
		this.activity = activity;
		this.listener = listener;
		this.state = state;
		this.total = total;
	}
	
	@Override
	public final boolean onPoint(Location loc, double distance, double speed, double acal, int heartRate, int power, int cadence, int temp) {
		
	    count = count + 1;
	    
	    // update list view
	    
	    if (listener != null && (count % 100) == 0) {
	    	
	    	activity.handler.post(new RefreshRunnable(this, 0));
	    }
	    
	    double lon = loc.getLongitude();
	    double lat = loc.getLatitude(); 
	    double el  = loc.getAltitude();
	    
	    long time = loc.getTime();
	    
	    // For the first point written through this state, a positive earlier lastTime replaces the
	    // point's time when it is earlier: lastTime 1000 and a point time of 5000 give 1000.
	    if (state.count == 0 && state.lastTime > 0 && state.lastTime < time) time = state.lastTime;
	    
	    // This count spans every handler sharing the state, unlike count, which is per handler.
	    state.count = state.count + 1;

		Date date = new Date(time);

		BufferedWriter writer = state.writer;
		
		try {

	        // Locale.US keeps a dot as the decimal separator, and %9.6f gives six decimals, so
	        // 48.1 is written as 48.100000.
	        writer.write(String.format(Locale.US, "<trkpt lat=\"%9.6f\" lon=\"%9.6f\">\n", lat, lon));
	        
	        writer.write(String.format(Locale.US, "  <ele>%.2f</ele>\n", el));
	        
	        writer.write("  <time>"+state.dateFormat.format(date)+"</time>\n");
	        
	        // speed
	        
	        writer.write(String.format(Locale.US, "  <speed>%.2f</speed>\n", speed));
	        
			// Heart rate and power get their own tags only when positive, while the extensions
			// block below writes them even when they are 0.
			if (heartRate > 0) {
                
				writer.write("  <hrate>"+heartRate+"</hrate>\n");
            }

			if (power > 0) {
                
				writer.write("  <power>"+power+"</power>\n");
			}

			writer.write("  <extensions>\n");
			writer.write("    <heartrate>"+heartRate+"</heartrate>\n");
			writer.write("    <power>"+power+"</power>\n");
			writer.write("  </extensions>\n");
			writer.write("</trkpt>\n");
			
			writer.newLine();
			// Flushing after each point keeps the file current if the export stops partway.
			writer.flush();
			
		} catch (IOException e) {

			// A failed write is only printed, and the method still returns true.
			e.printStackTrace();
		}
		
		return true;
	}
	
    @Override
    public final void onError(String m) {
    	
    	activity.logDebug(m);
	}
    
    @Override
    public final void onFinish() {
        
		activity.logDebug("import_gpx: "+count+" points.");
      
		BufferedWriter writer = state.writer;
		
		try {

			writer.write("</trkseg>");
			writer.newLine();
			
		} catch (IOException e) {

			e.printStackTrace();
		}

		writer = state.writer;
		
		try {

			writer.write("</trk>");
			writer.newLine();
			
			writer.write("</gpx>");
			writer.newLine();
			
	        // After this close, the state's writer cannot take more points.
	        writer.close();
	        
		} catch (IOException e) {

			e.printStackTrace();
		}

		// reset progress bar
		
		if (listener != null) {

	    	// Mode 1 makes the dialog show total.
	    	activity.handler.post(new RefreshRunnable(this, 1));
		}
    }
}
