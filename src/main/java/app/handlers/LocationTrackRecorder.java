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

		// A data record with a later timestamp replays the last fix at that time with the last
		// sensor values, so time advances without a new position.
		if (this.lastLocation2 != null) {

			if (time > this.lastLocation2.getTime()) {

				this.lastLocation2.setTime(time);
				onPoint(this.lastLocation2, 0, 0, 0, this.heartRate, this.power, this.cadence, this.temperature);
			}
		}
	}

	@Override
	public boolean onPoint(Location loc, double cadence_native, double temp_native, double cadence2, int hr, int watts, int cyc, int temp) {

		this.lastLocation2 = loc;
		this.heartRate = hr;
		this.power = watts;
		this.cadence = cyc;
		this.temperature = temp;

		long loc_time = loc.getTime();
		double altitude = loc.getAltitude();

		// barometric pressure at this altitude
		float pressure = (float) (Math.pow(1.0 - 0.0065 * altitude / 288.15, 5.225) * this.track.da);

		Location grid_location = Srtm3Loader.roundLocation(loc);
		double grid_distance = loc.distanceTo(grid_location);
		// -9999 marks "no home position set".
		double distHomePos = -9999;

		if (this.track.z6 != null) {
			distHomePos = loc.distanceTo(this.track.z6);
		}

		this.track.n0(loc, altitude, altitude, altitude, grid_distance, distHomePos, cadence_native, temp_native, 0);

		if (pressure > 0) {

			this.track.ca = pressure;
		}

		this.track.l9[2] = altitude;

		if (hr > 0) {

			this.track.q9 = hr;

			// Heart-rate min and max only track positive readings; a min of 0 means none seen yet.
			if (hr > this.track.s9) {
				this.track.s9 = hr;
			}

			if (hr < this.track.r9  ||  this.track.r9 == 0) {
				this.track.r9 = hr;
			}
		}

		if (watts > 0) {

			this.track.I9 = watts;

			if (this.track.I9 > this.track.J9) {
				this.track.J9 = this.track.I9;
			}
		}

		if (cyc > 0) {

			this.track.M9 = (float) cyc;

			if (this.track.M9 > this.track.N9) {
				this.track.N9 = this.track.M9;
			}
		}

		// -100 means no temperature; o9 == -100 marks that no minimum has been recorded yet.
		if (temp > -100) {

			this.track.n9 = (float) temp;

			if (this.track.n9 > this.track.p9) {
				this.track.p9 = this.track.n9;
			}

			if (this.track.o9 == -100  ||  this.track.n9 < this.track.o9) {
				this.track.o9 = this.track.n9;
			}
		}

		this.track.N(loc_time);

		int num_bytes2 = this.offset;

		String status_str = this.track.u0(this.track.Y8) + " h          ";

		// Distances below 1000 m are shown in metres, e.g. 850 m; larger ones in km, e.g. 2500
		// becomes 3 km.
		if (this.track.T9 < 1000) {

			status_str += this.track.k("%3.0f m", this.track.T9);

		} else {

			status_str += this.track.k("%3.0f km", this.track.T9 / 1000.0);
		}

		status_str += this.track.k("          %4.0f m", this.track.O());

		// The progress bar gets bytes read so far in KiB, posted so the views update on the UI
		// thread.
		this.track.v2.post(new UiUpdateTask(this, num_bytes2 / 1024, status_str));

		return true;
	}
}
