package app.gps;

import android.location.Location;

/**
 * Groups several locations with one speed value, their average altitude and a count.
 */
public final class LocationBatch {
	public float speed;
	public float altitude;   // average altitude of the newest locations (TrackRecordTimer)
	public int count;
	public Location[] locations;
}
