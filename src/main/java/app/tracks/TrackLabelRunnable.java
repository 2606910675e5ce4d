/*
 * Updates the Strava tab label of the track list from a PellaVanTask. Kind 0 shows the task's
 * count as the label, and any other kind restores the text Strava. The task's activity must be a
 * TrackListActivity.
 */
package app.tracks;

import com.cyratia.activity.TrackListActivity;

public final class TrackLabelRunnable implements Runnable
{
    public final int kind;

    public final PellaVanTask PellaVanTask_holder;

    public TrackLabelRunnable (PellaVanTask pellaVanTask, int issueKind)
    {
        kind = issueKind;
        PellaVanTask_holder = pellaVanTask;
    }

    @Override
    public final void run ()
    {
        switch (kind) {
            case 0:
                TrackListActivity activity = (TrackListActivity)PellaVanTask_holder.activity;
                activity.stravaTab.setText("" + PellaVanTask_holder.count);
                break;

            default:
                ((TrackListActivity)PellaVanTask_holder.activity).stravaTab.setText("Strava");
                break;
        }
    }
}
