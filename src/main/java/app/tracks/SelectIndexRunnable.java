/*
 * Sets the maximum of a progress dialog to the stored index when run, so the change can be posted
 * to a handler.
 */
package app.tracks;

import app.dialog.ProgressDialog;

public final class SelectIndexRunnable implements Runnable {
    
    public final int mode;

    public final int index;
    public final ProgressDialog host;
    
    public SelectIndexRunnable(ProgressDialog host, int index, int mode) {
        
        this.host = host;
        this.index = index;
        this.mode = mode;
    }
    
    @Override
    public final void run() {
        
    	// Both branches call setMax with the same value, so mode does not change the result.
    	switch (mode) {
    	
    		case 0:

    	        host.setMax(index);
    	        break;

    		default:

    	        host.setMax(index);
    	        break;
    	}
    }
}
