/*
 * Runs on the activity handler to set an export handler's progress dialog: to its point count in
 * mode 0, or to its total in any other mode.
 */
package app.tracks;

public final class RefreshRunnable implements Runnable {
	
	public final int mode;
	public final GpxExportHandler host;
	
	public RefreshRunnable(GpxExportHandler host, int mode) {
		
		this.host = host;
		this.mode = mode;
	}
	
	@Override
	public final void run() {
		
		switch (mode) {
		
			case 0:

			    host.listener.setProgress(host.count); 
			    break;

			default:
				
			    host.listener.setProgress(host.total); 
			    break;
		}
	}
}
