/*
 * Sends every error reported while reading a track file to the track list activity's debug log.
 */
package app.tracks;

import com.cyratia.activity.TrackListActivity;

import app.track2.TrackFile;

import java.io.File;

public final class ActivityLogWriter extends TrackFile {
	
	public final int mode;
	public final TrackListActivity activity;

	public ActivityLogWriter(TrackListActivity activity, File file, int callerMode) {
		
		super(file);
		
		mode = callerMode;
		this.activity = activity;
	}
    
    @Override
    public final void onError(String m) { 
    	
    	// All five branches call logDebug the same way, so the mode given at construction does not
    	// change what happens.
    	switch (mode) {
    	
    		case 0:
    			
    		    activity.logDebug(m); break;

    		case 1:
    			
    		    activity.logDebug(m); break;

    		case 2:
    			
    		    activity.logDebug(m); break;

    		case 3:
    			
    		    activity.logDebug(m); break;

    		default:
    			
    		    activity.logDebug(m); break;
    	}
	}
}
