/*
 * Each accepted sample adds its step to a running distance and passes GPS altitude, barometric
 * altitude and, when a pressure sensor exists, pressure to service.peakDetector under indices 0, 1
 * and 2.
 */
package app.gps;

import android.location.Location;

import app.track2.TrackFileReader;
import com.cyratia.service.DataService;

import java.io.File;

// Feeds samples of a track file into the ascent calculator, skipping steps
// shorter than the accuracy or the minimal point distance.
//
public final class DistanceFilterRecorder extends TrackFileReader {

	public final DataService service;

	public Location lastLocation = null;
	public float lastDistance = 0f;
	public float totalDistance = 0f;
	
	public DistanceFilterRecorder(DataService service, File file) {
		super(file);
		this.service = service;
	}
	
	@Override public final void onSample(int sessionId, Location location, double alt, double baroAlt, double baroPressure, 
			float distance, float speed, float ascent, int lap, int heartRate, float power, float cadence) {
		
		double accuracy = location.getAccuracy();
		if(accuracy < 0.0) {
			return;
		}
		
		// The first sample with non-negative accuracy only sets the baseline and updates nothing.
		if(this.lastLocation == null) {
			this.lastLocation = location;
			this.lastDistance = 0;
			this.totalDistance = 0;
			return;
		}

		double chunk = distance - this.lastDistance;
		double minChunk = service.pointMinDist;

		boolean chunkOk = !(accuracy < minChunk);
		// The threshold is the larger of accuracy and pointMinDist. Example: with accuracy 5,
		// pointMinDist 10 and distances 0, 8, 15, the 8 is skipped and the 15 adds 15. Rejected
		// samples leave lastDistance alone, so short steps add up until one passes.
		double threshold = chunkOk ? accuracy : minChunk;
		
		if(!(chunk >= threshold)) {
			return;
		}
		this.totalDistance += chunk;
		float totalDistanceF = (float) this.totalDistance;

		this.service.peakDetector.update(0, alt, totalDistanceF, accuracy);
		this.service.peakDetector.update(1, baroAlt, totalDistanceF, accuracy);

		if(this.service.pressureSensor != null) {
			this.service.peakDetector.update(2, baroPressure, totalDistanceF, accuracy);
		}

		this.lastLocation = location;
		this.lastDistance = distance;
	}
}
