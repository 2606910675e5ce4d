/*
 * Bundles one of three deferred UI actions into a Runnable, with the constructor used setting
 * kind: retitling a radar progress dialog, styling and adding a checkbox for a ZoomStatsTask, or
 * showing a waypoint-not-found dialog. The view, message and data fields hold differently typed
 * values for each kind, and run casts them back to match. A field's runtime type therefore depends
 * on which constructor built the object.
 */
package app.map;

import android.widget.CheckBox;

import app.dialog.DialogBuilder;
import app.dialog.ProgressDialog;

import app.handlers.CheckChangeHandler;
import app.handlers.ZoomStatsTask;

import com.cyratia.activity.WayPointListActivity;

public final class DialogRunnable implements Runnable {
    public final int kind;
    public final Object view;
    public final String message;
    public final Object data;

    public DialogRunnable(ProgressDialog dialog, String startTime, String endTime) {
        this.kind = 0;
        this.view = dialog;
        this.message = startTime;
        this.data = endTime;
    }

    public DialogRunnable(ZoomStatsTask task, CheckBox checkBox, String text) {
        this.kind = 1;
        this.data = task;
        this.view = checkBox;
        this.message = text;
    }

    public DialogRunnable(WayPointListActivity activity, String detail) {
        this.kind = 2;
        this.view = activity;
        this.message = "No such Waypoint on server";
        this.data = detail;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                // Kind 0 example: message "10:20" and data "11:10" give the title "Radar  10:20 --
                // 11:10", with two spaces after Radar.
                String title = "Radar  " + message + " -- " + (String) data;
                ProgressDialog dialog = (ProgressDialog) view;
                dialog.setTitle(title);
                break;
            }
            case 1: {
                String text = " " + message;
                CheckBox checkBox = (CheckBox) view;
                checkBox.setText(text);
                ZoomStatsTask task = (ZoomStatsTask) data;
                checkBox.setTypeface(task.typeface);
                checkBox.setTextSize(17.0f);
                // The checked-change handler is given code 2 and this runnable, and the box is
                // fully styled before it is added to the task's layout.
                checkBox.setOnCheckedChangeListener(new CheckChangeHandler(2, this));
                task.layout.addView(checkBox);
                break;
            }
            // Kind 2 builds its dialog on the activity's hostActivity, using the fixed "No such
            // Waypoint on server" title and the detail text as the message.
            default: {
                WayPointListActivity activity = (WayPointListActivity) view;
                DialogBuilder builder = new DialogBuilder(activity.hostActivity);
                builder.title = message;
                builder.message = (String) data;
                // Only a "continue" button with no listener is offered.
                builder.setSecondButton("continue", null);
                builder.showDialog(false);
                break;
            }
        }
    }
}
