/*
 * Drives the upload progress dialog held by a StatusViewHolder. Kind 0 prepares it as a percentage
 * display starting at 10, and any other kind fills it to 100.
 */
package app.tracks;

import app.dialog.ProgressDialog;
import app.handlers.StatusViewHolder;

public final class UploadStatusRunnable implements Runnable
{
    public final int kind;

    public final StatusViewHolder TrackTask_holder;

    public UploadStatusRunnable (StatusViewHolder holder, int kind)
    {
        this.kind = kind;
        TrackTask_holder = holder;
    }

    @Override
    public final void run ()
    {
        switch (kind) {
            case 0:
                ProgressDialog dlg = (ProgressDialog)TrackTask_holder.progress;
                dlg.setTitle("Strava Upload Status ...");
                dlg.setMax(100);
                // The format pads the value to three places and adds a percent sign, so 10 shows
                // as " 10 %" and 100 shows as "100 %".
                dlg.setProgressFormat("%3d %%");
                dlg.setProgress(10);
                break;

            default:
                ((ProgressDialog)TrackTask_holder.progress).setProgress(100);
                break;
        }
    }
}
