/*
 * Runs a small UI update picked by kind. Kind 0 shows a ToastBuilder toast, long when flag is set
 * and short otherwise. Kind 1 switches radar animation on a map listener's view. Any other kind
 * refreshes the TrackListActivity list and shows or hides its progress bar.
 */
package app.handlers;

import android.view.View;
import android.widget.Toast;

import app.dialog.ToastBuilder;

import com.cyratia.activity.TrackListActivity;

public final class ViewUpdateTask implements Runnable
{
    public final Object target;
    public final boolean flag;
    public final int kind;

    public ViewUpdateTask(Object target, boolean flag, int kind) {
        this.kind = kind;
        this.target = target;
        this.flag = flag;
    }

    /**
     * Always builds kind 0, with isTrack choosing the long duration.
     */
    public ViewUpdateTask(boolean isTrack, ToastBuilder builder) {
        kind = 0;
        this.flag = isTrack;
        this.target = builder;
    }

    @Override
    public final void run() {
        switch(kind) {
            case 0:
                if (flag) {
                    Toast track = ((ToastBuilder)target).makeToast();
                    track.setDuration(Toast.LENGTH_LONG);
                    track.show();
                }
                else {
                    Toast page = ((ToastBuilder)target).makeToast();
                    page.setDuration(Toast.LENGTH_SHORT);
                    page.show();
                }
                break;
            case 1:
                MapControlListener frh = (MapControlListener) target;
                boolean on = flag;
                // The notice is shown only when animation is switched on; switching off just stops
                // it.
                if (on) {
                    String ref = "rainviewer.com";
                    frh.target.showNotice(ref, true);
                }
                frh.target.mapView.setRadarAnimating(on);
                break;
            default:
                TrackListActivity a = (TrackListActivity) target;
                a.listAdapter.notifyDataSetChanged();
                // INVISIBLE hides the bar but keeps its space in the layout.
                if (flag)
                    a.progressBar.setVisibility(View.VISIBLE);
                else
                    a.progressBar.setVisibility(View.INVISIBLE);
                break;
        }
    }
}
