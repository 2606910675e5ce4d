/*
 * For each track point from the player's index onward, waits for the recorded gap divided by the
 * player's timeScale. It then pushes a new location to the GPS test provider with the point's
 * coordinates and altitude, the player's accuracy and a speed multiplied by timeScale. Errors are
 * posted through the player, and the end of the file stops it.
 */
package app.gps;

import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.util.Log;

import app.handlers.TextUtil;
import app.track2.TrackFile;
import app.util.ThreadUtil;

import java.io.File;

// Replays the points of a track file as mock GPS locations.
//
public final class GpsPlaybackReader extends TrackFile {

	public final GpsPlayer player;
	
	public GpsPlaybackReader(GpsPlayer player, File file) {
		super(file);
		this.player = player;
	}
	
	@Override public final void onError(String message) {
		this.player.postMessage(TextUtil.concatTwo("Error: ", message));
	}
	
	@Override public final boolean onPoint(Location dataPoint, double distance, double speed, double acal,
			int heartRate, int power, int cadence, int temp) {
		
		// Points below the index are skipped without waiting, and returning true keeps reading.
		if(distance < this.player.index)
			return true;

		if(this.player.stopped)
			return false;
		
		long time = dataPoint.getTime();
		
		double lon = dataPoint.getLongitude();
		double lat = dataPoint.getLatitude();
		double alt = dataPoint.getAltitude();

		// Barometric pressure ratio of this altitude; the result is not used.
		Math.pow(1 - 0.0065 * dataPoint.getAltitude() / 288.15, 5.225);
		
		if(this.lastTime != 0) {

			// Example: points 1000 ms apart with timeScale 2 give dTime 990 and a pause of 495 ms.
			// A positive maxGap caps dTime before scaling, and a lastTime of 0 marks the first
			// point, which does not wait.
			long dTime = time - this.lastTime - 10;		
			long maxGap = this.player.maxGap;
			
			if(maxGap > 0 && dTime > maxGap) {
				dTime = maxGap;
			}

			if(dTime > 0) {
				// Wait for the scaled gap between two points.
				int timePause = (int)(dTime / this.player.timeScale + 0.5f);
				ThreadUtil.sleep(timePause);
			}
		}

		float accuracy = this.player.accuracy;
		float newSpeed = (float) speed * this.player.timeScale;

		long now = System.currentTimeMillis();

		// The fix is stamped with the current clock and elapsed realtime, not the recorded time.
		Location location = new Location("gps");
		location.setTime(now);
		location.setLongitude(lon);
		location.setLatitude(lat);
		location.setAltitude(alt);
		location.setAccuracy(accuracy);
		location.setSpeed(newSpeed);
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());

		try {
			this.player.locationManager.setTestProviderLocation(LocationManager.GPS_PROVIDER, location);
		} 
		catch(Exception e) {
			Log.v("GpsPlayer", e.toString());
		}

		this.lastTime = time;
		
		return true;
	}
	
	public long lastTime = 0;

	@Override public final void onFinish() {
		this.player.stop();
	}

}
