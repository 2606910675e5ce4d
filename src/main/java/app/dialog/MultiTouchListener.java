/*
 * Dispatches touch events for several unrelated views through one listener class, choosing the
 * behavior from the kind given to the constructor and casting the stored target to the type that
 * kind expects. Kind 0 reports title touches to the dialog's activity. Kind 1 handles taps on the
 * main screen's overlay. Kind 2 drives an auto-repeating button, and any other kind serves the
 * buttons of the waypoint list. Each kind's target must match its cast, or onTouch throws
 * ClassCastException.
 */
package app.dialog;

import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cyratia.activity.WayPointListActivity;
import com.cyratia.share.activity.DeleteConfirmListener;
import com.cyratia.stracks.sTracksActivity;
import com.cyratia.stracks.sTracksRoot;
import com.cyratia.widgets.AutoRepeatButton;

import app.handlers.DialogDismissListener;
import app.handlers.TextUtil;
import app.tracks.DelayedPostThread;
import app.tracks.DownloadWaypointsTask;

import java.io.File;
import com.cyratia.stracks.R;

public final class MultiTouchListener
implements View.OnTouchListener {
    /**
     * Selects the branch in onTouch; every value other than 0, 1 and 2 takes the waypoint-list
     * branch.
     */
    public final int kind;
    /**
     * Cast per kind to SimpleDialogFragment, sTracksActivity, AutoRepeatButton or
     * WayPointListActivity; a mismatch only surfaces when a touch arrives.
     */
    public final Object target;

    public MultiTouchListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.kind) {
            case 0: {
                // dialog title: report the touch as user interaction
                SimpleDialogFragment dialog = (SimpleDialogFragment)this.target;
                dialog.activity.onUserInteraction();
                // Returning false leaves the event unconsumed, so the title's click listener, when
                // one is set, still fires.
                return false;
            }
            case 1: {
                sTracksRoot root = (sTracksActivity)this.target;
                // While the overlay is visible (0 is View.VISIBLE), a finger lift hides the popup
                // (8 is View.GONE); otherwise only a press is recorded in screenTouched.
                if (root.overlayView.getVisibility() == 0) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        root.popupView.setVisibility(8);
                    }
                } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    root.screenTouched = true;
                }
                // Every event is consumed here, so the touched view gets no default handling.
                return true;
            }
            case 2: {
                // press starts auto repeat, release stops it
                int action = motionEvent.getAction();
                AutoRepeatButton button = (AutoRepeatButton)this.target;
                if (action == MotionEvent.ACTION_DOWN) {
                    // Removing any pending repeater first keeps repeated presses from stacking
                    // several scheduled runs.
                    button.removeCallbacks(button.repeater);
                    button.autoRepeating = true;
                    // The first click fires at once; later clicks come from the repeater after
                    // initialDelay.
                    button.performClick();
                    button.postDelayed(button.repeater, button.initialDelay);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    button.removeCallbacks(button.repeater);
                    button.autoRepeating = false;
                }
                // False lets the button keep its normal pressed-state handling.
                return false;
            }
            default: {
                TextView textView = (TextView)view;
                int highlightColor = Color.rgb(32, 32, 128);
                // All the work happens on the press; other actions are consumed without effect.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // Highlights the pressed item with white text (-1) on a dark blue background
                    // before acting on it.
                    textView.setTextColor(-1);
                    textView.setBackgroundColor(highlightColor);
                    new DelayedPostThread(this, textView).start();
                    int id = textView.getId();
                    WayPointListActivity activity = (WayPointListActivity)this.target;
                    switch (id) {
                        case R.id.button_New: {
                            Intent intent = new Intent();
                            intent.putExtra("extra_new_waypoint", 1);
                            // -1 is Activity.RESULT_OK, and the caller receives extra_new_waypoint
                            // set to 1.
                            activity.setResult(-1, intent);
                            activity.finish();
                            break;
                        }
                        case R.id.button_Download: {
                            // The title joins a literal prefix, the activity's user name and a
                            // closing parenthesis; the task's dialog is then shown in the default,
                            // non-custom mode.
                            String title = TextUtil.appendTwo(new StringBuilder("sTracks ("), activity.userName, ")");
                            ((DialogBuilder)new DownloadWaypointsTask(activity, activity, title).dialog).showDialog(false);
                            break;
                        }
                        case R.id.button_Delete: {
                            File file = activity.filePath;
                            SimpleDialogFragment dialog = new DialogBuilder(activity);
                            dialog.title = activity.deleteLabel;
                            dialog.message = activity.deleteAllLabel;
                            DeleteConfirmListener confirmListener = new DeleteConfirmListener(activity, file, 13);
                            // OK with the delete confirmation takes the third, rightmost slot;
                            // Cancel takes the first, leftmost one.
                            dialog.setThirdButton(activity.okLabel, confirmListener);
                            dialog.setFirstButton(activity.cancelLabel, new DialogDismissListener(2, activity));
                            dialog.showDialog(false);
                            break;
                        }
                        default:
                            break;
                    }
                    // Runs after every press, whichever id matched.
                    activity.closeContextMenu();
                }
                return true;
            }
        }
    }
}
