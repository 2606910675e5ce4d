/*
 * Simplifies a track's locations on a separate thread and appends the kept points to the caller's
 * output vector. It then reports the reduction and asks the map to redraw, holding the overlay's
 * simplifyDisabled flag true while it runs.
 */
package overlay;

import android.location.Location;

import app.handlers.TrackOverlay;
import app.track.PathSimplifier;

import java.util.Vector;

public final class OverlaySimplifier extends Thread
{
	// variables
	public final TrackOverlay overlay;
	public final Location[] locations;
	public final Vector output;
	public final int inputCount;
	
	// constructor
	public OverlaySimplifier(TrackOverlay $overlay, Location[] $locations, Vector $output, int $inputCount)
	{
		super();
		overlay = $overlay;
		locations = $locations;
		output = $output;
		inputCount = $inputCount;
	}

	@Override
	public final void run()
    {
		// simplify track, copy to output vector
		overlay.simplifyDisabled = true;
		double maxDevation = overlay.defaultWidth;
		PathSimplifier simplifier = new PathSimplifier(maxDevation, locations, 0);
		int[] index = new int[locations.length];
		// simplify fills index with the positions of the kept locations and returns their count k;
		// only those k entries are copied.
		int k = simplifier.simplify(index, index.length);
		for (int i=0; i<k; i++)
			output.add(locations[index[i]]);
		// status message
		String msg = String.format("Overlay Simplify: %d --> %d", inputCount, k);
		// inputCount comes from the caller rather than locations.length, so the message shows
		// whatever count was passed in.
		overlay.layout.showStatus(msg);
		// update screen
		overlay.mapView.postInvalidate();
		overlay.simplifyDisabled = false;
	}
}
