/*
 * A GpxReader that only routes its log messages to the track list activity's debug log.
 */
package app.tracks;

import app.track2.GpxReader;

import com.cyratia.activity.TrackListActivity;

import java.io.File;

public final class GpxScanHandler extends GpxReader {
	
	public final TrackListActivity activity;

	public GpxScanHandler(TrackListActivity activity, File file) {
		
		super(file);
		
		this.activity = activity;
	}
	
	@Override
	public final void log(String msg) {
		
		activity.logDebug(msg);
	}
}
