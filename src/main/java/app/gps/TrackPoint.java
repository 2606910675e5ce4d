package app.gps;

import android.location.Location;

public final class TrackPoint
{
	public final Location location;
	public final double time;
	public double altitude;

	public TrackPoint(Location loc, double time, double altitude)
	{
		location = loc;
		this.time = time;
		this.altitude = altitude;
	}
}
