package app.gps;

import android.location.Location;

/**
 * Groups several locations with one speed value and a count.
 */
public final class LocationBatch {
	public float speed;
	public int count;
	public Location[] locations;
}
