/*
 * Connection callback that turns byte counts from an upload into kilobyte values and posts them as
 * Runnables to the activity's handler. The mode, fixed at construction, selects both the activity
 * type that activity is cast to and the Runnable that is posted. lastValue keeps the last kilobyte
 * value shown, so an unchanged value is not applied again.
 */
package app.tracks;

import com.cyratia.activity.TrackListActivity;
import com.cyratia.share.activity.ListScrollRunnable;
import com.cyratia.share.compat.Activity;
import com.cyratia.stracks.sTracksBasic;

import app.dialog.ProgressDialog;
import app.handlers.ZoomUpdateTask;
import app.net.ServerConnection;

public final class UploadProgressListener extends ServerConnection
{
    public final int mode;
    public final Activity activity;
    public final ProgressDialog callback;
    /**
     * In mode 0 this is updated by ProgressUpdater2 when it runs; in the other modes it is updated
     * here before the post.
     */
    public int lastValue = 0;

    public UploadProgressListener(Activity activity, ProgressDialog callback, int mode) { this.mode = mode; this.activity = activity; this.callback = callback; }

    @Override
    public void onProgress(final int i, final int maxI) { switch (mode) {
        case 0: {
            // Rounded to the nearest kilobyte: 1536 bytes gives (int)(1.5 + 0.5) = 2, while mode 1
            // and the default truncate the same count to 1.
            final int i1 = (int) (i / 1024.0f + 0.5f);
            final TrackListActivity t = (TrackListActivity) activity;
            // Posted on every callback; repeats are dropped later, when ProgressUpdater2 runs.
            t.handler.post(new ProgressUpdater2(this, i1, 1));
            break;
        }
        case 1: {
            int i1 = i / 1024;
            if (i1 != lastValue) {
                ((TrackListActivity)activity).handler.post(new ProgressPoster(this, i1, 1));
                lastValue = i1;
            }
            break;
        }
        default: {
            // The default mode casts the activity to sTracksBasic and also passes the total,
            // converted to kilobytes.
            int i1 = i / 1024;
            int maxI1 = maxI / 1024;
            if (i1 != lastValue) {
                sTracksBasic sTracksBasic = (sTracksBasic) activity;
                sTracksBasic.handler.post(new ZoomUpdateTask(this, i1, maxI1, 0));
                lastValue = i1;
            }
    } } }

    @Override
    public void onTotal(final int i) { switch (mode) {
        case 0: {
            final int i1 = (int) (i / 1024.0f + 0.5f);
            final TrackListActivity t = (TrackListActivity) activity;
            t.logDebug("total bytes: " + i);
            t.handler.post(new ProgressUpdater2(this, i1, 0));
            break;
        }
        case 1: {
            int i1 = i / 1024;
            ((TrackListActivity)activity).logDebug("total bytes: " + i);
            ((TrackListActivity)activity).handler.post(new ProgressPoster(this, i1, 0));
            break;
        }
        default: {
            int i1 = i / 1024;
            sTracksBasic sTracksBasic = (sTracksBasic) activity;
            sTracksBasic.log("total bytes: " + i);
            ((sTracksBasic)activity).handler.post(new ListScrollRunnable(this, i1, 1));
    } } }
}
