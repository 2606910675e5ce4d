/*
 * Holds the replay settings and the stopped flag that GpsPlaybackReader reads for each point.
 * Stopping deletes file, sets stopped and removes the GPS test provider.
 */
package app.gps;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.util.Log;

import app.handlers.UiActionTask;
import com.cyratia.share.activity.BackgroundTask;

import java.io.File;

public final class GpsPlayer {

	public Context context;

	public LocationManager locationManager;
	public BackgroundTask logger;

	public File file;
	public Handler handler;
	
	public boolean stopped;
    public float timeScale;
    public int index;
	public float accuracy;
	public long maxGap;
	
	/**
	 * The message is posted through UiActionTask with code 14, so handler must be set before any
	 * call.
	 */
	public final void postMessage(String message) {
		
		UiActionTask task = new UiActionTask(this, message, 14);
		this.handler.post(task);
	}

    public final void stop() {

    	if(this.stopped) {
    		return;
    	}
            
    	// A missing file leaves stopped false, so a later call tries again.
    	if(!this.file.exists()) {
			postMessage("GPS-Player not running.");
            return;
    	}
            
        this.file.delete();
        this.stopped = true;
        
        try {
	        this.locationManager.removeTestProvider(LocationManager.GPS_PROVIDER);
        }
        catch (Exception e){
			Log.v("GpsPlayer", e.toString());
        }            
	    postMessage("GpsPlayer stopped.");
    }
}
