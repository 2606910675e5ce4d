/*
 * Receives points and data records from the TrackFile it extends and feeds them into the shared
 * sTracksTrack. onPoint remembers the last location and sensor values, updates the track's
 * position, distances, pressure and sensor minimums and maximums, and posts a UiUpdateTask with
 * the bytes read in KB and a status line. onDataRecord re-sends that remembered point with a later
 * time, so the track timer advances when records arrive without a new position.
 */
package app.handlers;

import android.location.Location;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.track2.TrackFile;
import com.cyratia.stracks.sTracksTrack;

import java.io.File;

public final class LocationTrackRecorder extends TrackFile {

	public final sTracksTrack track;
	public final ProgressBar progressBar;
	public final TextView statusView;

	/**
	 * Stays null until the first onPoint call; until then, data records are ignored.
	 */
	public Location lastLocation2 = null;
	public int heartRate = 0;

	public int power = 0;
	public int cadence = 0;
	public int temperature = 0;

	public LocationTrackRecorder(sTracksTrack track, File file, ProgressBar progress, TextView status) {

		super(file);

		this.track = track;

		this.progressBar = progress;
		this.statusView = status;
	}

	@Override
	public void onDataRecord(int record_type, long time) {

		if (this.lastLocation2 != null) {

			// Only strictly later times are replayed; equal or earlier record times are dropped.
			// The replay passes distance, speed and acal as 0.
			if (time > this.lastLocation2.getTime()) {

				this.lastLocation2.setTime(time);
				onPoint(this.lastLocation2, 0, 0, 0, this.heartRate, this.power, this.cadence, this.temperature);
			}
		}
	}

	@Override
	public boolean onPoint(Location loc, double distance, double speed, double acal, int hr, int power, int cadence, int temp) {

		this.lastLocation2 = loc;
		this.heartRate = hr;
		this.power = power;
		this.cadence = cadence;
		this.temperature = temp;

		long loc_time = loc.getTime();
		double altitude = loc.getAltitude();

		// barometric pressure at this altitude
		float pressure = (float) (Math.pow(1.0 - 0.0065 * altitude / 288.15, 5.225) * this.track.pressureSeaLevel);

		// grid_distance is how far the point lies from its location as rounded by
		// Srtm3Loader.roundLocation.
		Location grid_location = Srtm3Loader.roundLocation(loc);
		double grid_distance = loc.distanceTo(grid_location);
		// -9999 marks that no home location is set.
		double distHomePos = -9999;

		if (this.track.homeLocation != null) {
			distHomePos = loc.distanceTo(this.track.homeLocation);
		}

		this.track.addTrackPoint(loc, altitude, altitude, altitude, grid_distance, distHomePos, distance, speed, 0);

		// The pressure above follows the standard-atmosphere formula; at 1000 m the factor is
		// about 0.888 of sea-level pressure. Above about 44,330 m (288.15 / 0.0065) the base turns
		// negative, pow yields NaN, and this test keeps the previous pressure.
		if (pressure > 0) {

			this.track.pressure = pressure;
		}

		this.track.altitudeValues[2] = altitude;

		if (hr > 0) {

			this.track.heartRate = hr;

			if (hr > this.track.maxHeartRate) {
				this.track.maxHeartRate = hr;
			}

			// A minimum of 0 counts as unset, so the first positive heart rate becomes the
			// minimum.
			if (hr < this.track.minHeartRate  ||  this.track.minHeartRate == 0) {
				this.track.minHeartRate = hr;
			}
		}

		if (power > 0) {

			this.track.power = power;

			if (this.track.power > this.track.maxPower) {
				this.track.maxPower = this.track.power;
			}
		}

		if (cadence > 0) {

			this.track.cadence = (float) cadence;

			if (this.track.cadence > this.track.maxCadence) {
				this.track.maxCadence = this.track.cadence;
			}
		}

		// Temperatures of -100 or below mean no reading, and a minTemperature of -100 counts as
		// unset.
		if (temp > -100) {

			this.track.temperature = (float) temp;

			if (this.track.temperature > this.track.maxTemperature) {
				this.track.maxTemperature = this.track.temperature;
			}

			if (this.track.minTemperature == -100  ||  this.track.temperature < this.track.minTemperature) {
				this.track.minTemperature = this.track.temperature;
			}
		}

		this.track.updateTimer(loc_time);

		// The TrackFile offset, divided by 1024 below, becomes the progress-bar value.
		int num_bytes2 = this.offset;

		String status_str = this.track.formatDuration(this.track.trackTime) + " h          ";

		// Distances under 1000 m are shown in metres; otherwise they are shown in km, so 1234 m
		// prints as "  1 km".
		if (this.track.trackDistance < 1000) {

			status_str += this.track.format("%3.0f m", this.track.trackDistance);

		} else {

			status_str += this.track.format("%3.0f km", this.track.trackDistance / 1000.0);
		}

		status_str += this.track.format("          %4.0f m", this.track.getAltitude());

		// The views are changed only through the task posted to track.handler, not on the calling
		// thread.
		this.track.handler.post(new UiUpdateTask(this, num_bytes2 / 1024, status_str));

		return true;
	}
}
