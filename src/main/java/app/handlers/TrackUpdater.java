/*
 * Runs one UI step for the sTracksTrack screen, chosen by kind, using the activity, payload, views
 * and dialog carried by holder.
 */
package app.handlers;

import android.widget.ProgressBar;
import android.widget.TextView;

import app.dialog.DialogBuilder;
import app.track2.TrackFileReader;
import com.cyratia.stracks.sTracksRoot;
import com.cyratia.stracks.sTracksTrack;

/**
 * Runnable posted from a StatusViewHolder; kind selects which update of the sTracksTrack activity runs.
 */
public final class TrackUpdater implements Runnable {
    /**
     * 0 refreshes the track view and stats, 1 posts a progress update, and any other value
     * finishes a load.
     */
    public final int kind;
    public final StatusViewHolder holder;

    public TrackUpdater(StatusViewHolder task, int kind) {
        this.kind = kind;
        holder = task;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ((sTracksTrack) this.holder.activity).updateTrackView();
                ((sTracksTrack) this.holder.activity).updateTrackStats();
                break;
            case 1:
                sTracksTrack activity1 = ((sTracksTrack) this.holder.activity);
                // The reader's sample count is handed to ProgressUpdater as its size, and the
                // update is posted to the activity's handler instead of run inline.
                int size = ((TrackFileReader) this.holder.payload).sampleCount;
                int type = sTracksTrack.DEFAULT_TRACK_TYPE;
                activity1.handler.post(new ProgressUpdater(activity1, (ProgressBar) this.holder.progress, size, (TextView) this.holder.text));
                break;
            default:
                ((sTracksTrack)this.holder.activity).mapView.setRotation(0.0f);
                // Finishing a load resets map rotation, refreshes and fits the overlay,
                // invalidates the map, updates the views, hides the loading indicator (8 is
                // View.GONE) and dismisses the dialog.
                sTracksRoot activity2 = ((sTracksTrack)this.holder.activity);
                activity2.trackOverlay.refresh();
                TrackOverlay overlay = activity2.trackOverlay;
                overlay.panned = false;
                overlay.mapView.postInvalidate();
                activity2.trackOverlay.fitToBounds();
                activity2.mapView.postInvalidate();
                activity2.updateViews();
                activity2.loadingProgress.setVisibility(8);
                ((DialogBuilder)this.holder.label).dismiss();
                break;
        }
    }
}
