/*
 * A track file whose onFinish step has an empty body, for reads that need no end-of-track work.
 */
package app.tracks;

import java.io.File;

import app.track2.TrackFile;

public final class NoopTrackWriter extends TrackFile {
	
	public NoopTrackWriter(File file) {
		
		super(file);
	}
    
    @Override
    public final void onFinish() { }
}
