/*
 * Sets the title of the sync progress dialog to the current track and resets its progress to zero.
 * The dialog is the ProgressDialog held in the SyncTask's extra field.
 */
package app.tracks;

import app.dialog.ProgressDialog;
import app.handlers.SyncTask;

public final class TrackCountRunnable implements Runnable
{
    public final SyncTask holder;
    public final String text;
    public final int total;
    public final int position;

    public TrackCountRunnable (SyncTask holder, String text, int total, int position)
    {
        this.holder = holder;
        this.text = text;
        this.total = total;
        this.position = position;
    }

    @Override
    public final void run ()
    {
        String track = text;
        // With more than one track, the title is prefixed by a counter; for example, position 2 of
        // 5 for ride gives 2/5   ride.
        if (total > 1) {
            track = position + "/" + total + "   " + track;
        }
        ((ProgressDialog)holder.extra).setTitle(track);
        ((ProgressDialog)holder.extra).setProgress(0);
    }
}
