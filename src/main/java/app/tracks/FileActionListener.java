package app.tracks;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.cyratia.activity.TrackListActivity;

import java.io.File;

/**
 * Dialog action on a track or folder: kind 0 returns the track to the caller (Load Track), kind 1
 * moves the folder's files into the track directory, and any other kind empties it.
 */
public final class FileActionListener implements DialogInterface.OnClickListener
{
    public final int kind;

    public final TrackListActivity activity;
    public final File folder;

    public FileActionListener (final TrackListActivity activity, final File folder, final int kind)
    {
        this.kind = kind;
        this.activity = activity;
        this.folder = folder;
    }

    @Override
    public final void onClick (final DialogInterface dialog, final int which)
    {
    	switch (kind) {
    	case 0:
    	    final Intent intent = new Intent();
    	    intent.putExtra("extra_file_path", folder.getAbsolutePath());
    	    // Resume 0: the main screen loads the track without resuming it.
    	    intent.putExtra("extra_resume", 0);
    	    activity.setResult(Activity.RESULT_OK, intent);
    	    activity.finish();
    		break;

    	case 1:
    	    final File[] listFiles = folder.listFiles();
    	    // listFiles returns null when the folder is not readable or does not exist.
    	    if (listFiles != null && listFiles.length != 0) {
    	        for (final File child : listFiles) {
    	    	    // Hidden files stay in place.
    	    	    if (child.isFile() && !child.isHidden()) TrackListActivity.moveFile(child, activity.trackDir);
    	        }
    	    }
    	    activity.refreshList(0, false);
    		break;

    	default:
    		// delete files in the trash, move all others to the trash
    		final File source = folder;
    		// As in kind 1, listFiles returns null when the folder is not readable or does not exist.
    		File[] files = source.listFiles();
    		if (files != null) for (final File child: files) {
    			if (child.isFile()) {
    				// Reference comparison: the same File object as trashDir means the files are
    				// deleted for good, and any other folder has its files moved to the trash.
    				if (source == activity.trashDir) child.delete();
    				else TrackListActivity.moveFile(child, activity.trashDir);
    			}
    		}
    		activity.refreshList(0, false);
    		break;
    	}
    	dialog.dismiss();
    }
}
