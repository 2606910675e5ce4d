/*
 * Pairs a location with its cumulative distance and ascent; only ascent can change after
 * construction.
 */
package app.gps;

import android.location.Location;

public final class TrackPoint
{
	public final Location location;
	public final double distance;
	public double ascent;

	public TrackPoint(Location loc, double distance, double ascent)
	{
		location = loc;
		this.distance = distance;
		this.ascent = ascent;
	}
}
