/*
 * Reacts to checkbox changes, and kind chooses both the action and the type that target is cast
 * to. Kind 0 stores the live-tracking flag on the config, saves it and sends a login command when
 * a user name is set. Kind 1 enables or disables a text view, and kind 2 posts a
 * DelayedLayoutRunnable on the UI thread of the stats task's dialog. Kind 3 shows or hides a
 * layout, and any other kind stores the home-position reminder setting.
 */
package app.handlers;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.DelayedLayoutRunnable;
import app.map.DialogRunnable;

import com.cyratia.stracks.sTracksConfig;
import com.cyratia.stracks.sTracksDialog;

public final class CheckChangeHandler implements CompoundButton.OnCheckedChangeListener {

    public final int kind;
    public final Object target;

    public CheckChangeHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        switch (kind) {
            case 0:
                sTracksConfig config = (sTracksConfig)target;
                config.liveTracking = isChecked;
                config.saveSettings(true);
                if (!config.userName.equals("")) {
                    config.sendServiceCommand("login", config.userName, null);
                }
                break;
            case 1:
                ((TextView) target).setEnabled(isChecked);
                break;
            case 2:
                ((ZoomStatsTask)((DialogRunnable)target).data).dialog.runOnUiThread(new DelayedLayoutRunnable(10, this));
                break;
            case 3:
                LinearLayout table = (LinearLayout)target;
                if (isChecked) {
                    table.setVisibility(View.VISIBLE);
                } else {
                    // GONE, unlike INVISIBLE, also gives the table's space back to the layout.
                    table.setVisibility(View.GONE);
                }
                break;
            default:
                sTracksDialog dialog = (sTracksDialog)target;
                // The setting stores the inverse of the checkbox: "don't show again" turns the
                // home position reminder off.
                dialog.homeLocRemind = !isChecked;
                dialog.saveSettings(true);
                break;
        }
    }
}
