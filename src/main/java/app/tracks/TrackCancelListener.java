/*
 * When a dialog is cancelled, deletes the track file and clears the activity's selection if a file
 * name was given, then refreshes the track list and dismisses the builder.
 */
package app.tracks;

import android.content.DialogInterface;

import com.cyratia.activity.TrackListActivity;

import app.dialog.DialogBuilder;

import java.io.File;

public final class TrackCancelListener implements DialogInterface.OnCancelListener {
    
    public final String fileName;

    public final File file;
    public final DialogBuilder dialog;

    public final TrackListActivity activity;
    
    public TrackCancelListener(TrackListActivity activity, String fileName,
    		               File file, DialogBuilder dialog) {
        
        this.activity = activity;
        this.fileName = fileName;
        this.file     = file;
        this.dialog   = dialog;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
	    
        // if a file name was given, delete the file and clear the selection
    	
    	if (fileName != null) {
    		
            // Only fileName being non-null is tested; the file deleted is the one in the separate
            // file field.
            file.delete();

            activity.selectedTrackFile = null;
    	}

        // refresh list
    	
        activity.refreshList(0, false);
    	
        // Dismisses the builder kept in the field, not the interface passed in.
        this.dialog.dismiss();
    }
}
