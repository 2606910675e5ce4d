/*
 * Records incoming track points into a list the caller supplies, filling long gaps with
 * interpolated points so that consecutive entries are at most 30 distance units apart. When a
 * track starts, its title is handed to the sink.
 */
package app.gps;

import android.location.Location;

import app.track2.TrackFile;
import com.cyratia.share1.ant.TrackElevation;

import java.io.File;
import java.util.ArrayList;

public final class LocationRecorder extends TrackFile
{
	// variables
	public final TrackElevation sink;
	/**
	 * The caller's list, grown in place; it must hold only TrackPoint objects, because onPoint
	 * casts the last entry back to one.
	 */
	public final ArrayList points;

	// constructor
	public LocationRecorder(TrackElevation sink, File file, ArrayList points)
	{
		super(file);
		this.sink = sink;
		this.points = points;
	}

	@Override
	public final void onTrackStart(String title)
	{
		sink.pager = title;
	}

	@Override
	public final void onDataRecord(int serialVersion, long inputBytes)
	{
	}

	@Override
	public final boolean onPoint(Location loc, double distance, double speed, double acal, int heartRate, int power, int cadence, int temperature)
	{
		final double stdInterval = 30;
		if (points.size() == 0) {
			points.add(new TrackPoint(loc, distance, acal));
			return true;
		}
		TrackPoint lastPoint = (TrackPoint) points.get(points.size()-1);
		// Example: last point at 100 and new point at 190 give n = (int)(90/30+1) = 4, so
		// midpoints at 122.5, 145 and 167.5 come before the new point; a gap under 30 gives n = 1
		// and no midpoints.
		int n = (int) ((distance - lastPoint.distance) / stdInterval + 1);
		Location prev = lastPoint.location;
		double dx = (loc.getLongitude() - prev.getLongitude()) / n;
		double dy = (loc.getLatitude() - prev.getLatitude()) / n;
		double dt = (distance - lastPoint.distance) / n;
		double da = (acal - lastPoint.ascent) / n;
		for (int i=1; i<n; i++) {
			Location mid = new Location("gps");
			mid.setLongitude(prev.getLongitude() + i*dx);
			mid.setLatitude(prev.getLatitude() + i*dy);
			// Midpoints take the new fix's altitude, while longitude, latitude, distance and
			// ascent are interpolated linearly.
			mid.setAltitude(loc.getAltitude());
			points.add(new TrackPoint(mid, lastPoint.distance + i*dt, lastPoint.ascent + i*da));
		}
		points.add(new TrackPoint(loc, distance, acal));
		return true;
	}
}
