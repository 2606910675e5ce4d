/*
 * Runs on the activity handler to set an import handler's progress bar: to the points read so far
 * in mode 0, or to the total in any other mode.
 */
package app.tracks;

public final class ProgressUpdater implements Runnable {
	
	public final int mode;
	public final GpxImportHandler target;
	
	public ProgressUpdater(GpxImportHandler target, int mode) {
		
		this.target = target;
		this.mode = mode;
	}
	
	@Override
	public final void run() {
		
		switch (mode) {
		
			case 0:

			    target.progressBar.setProgress(target.pointCount2); 
			    break;

			default:

			    target.progressBar.setProgress(target.total); 
			    break;
		}
	}
}
