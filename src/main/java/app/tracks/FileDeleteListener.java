/*
 * Deletes or moves a batch of tracks when a confirm dialog is accepted, then refreshes the track
 * list and closes the dialog.
 */
package app.tracks;

import android.content.DialogInterface;

import com.cyratia.activity.TrackListActivity;

import java.io.File;
import java.util.ArrayList;

public final class FileDeleteListener implements DialogInterface.OnClickListener
{
    public final TrackListActivity activity;

    public final int count;
    public final ArrayList files;
    public final File target;

    public FileDeleteListener(final TrackListActivity activity, final int count, final ArrayList files, final File target)
    {
        this.activity = activity;
        this.count = count;
        this.files = files;
        this.target = target;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which)
    {
        // Only the first count entries are handled, so count must not exceed files.size(), and
        // every entry must be a File. A null target deletes each file; otherwise each file is
        // moved into target.
        for (int i = 0; i < count; i++) {
            final File track = (File)files.get(i);
            if (target == null) track.delete();
            else TrackListActivity.moveFile(track, target);
        }
        activity.refreshList(0, false);
        dialog.dismiss();
    }
}
