/*
 * Builds a toast from a ToastBuilder and shows it when run: briefly in mode 0, and for the long
 * duration in mode 1 or any other mode.
 */
package app.tracks;

import android.widget.Toast;

import app.dialog.ToastBuilder;

public final class ToastRunnable implements Runnable {
    
    public final int mode;

    public final ToastBuilder host;
    
    public ToastRunnable(ToastBuilder host, int mode) {
        
        this.host = host;
        this.mode = mode;
    }
    
    @Override
    public final void run() {
        
    	switch (mode) {
    	
    		case 0:

    	        // A new toast is made on each run, so running the same runnable twice shows two
    	        // toasts.
    	        Toast toast0 = host.makeToast();
    	        
    	        toast0.setDuration(Toast.LENGTH_SHORT);
    	        toast0.show();
    	        break;

    		case 1:

    			Toast toast = host.makeToast();

    			toast.setDuration(Toast.LENGTH_LONG);
    			toast.show();
    			break;

    		default:

    			Toast toast2 = host.makeToast();

    			toast2.setDuration(Toast.LENGTH_LONG);
    			toast2.show();
    			break;
    	}
    }
}
