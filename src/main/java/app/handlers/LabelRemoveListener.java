/*
 * Removes one label from an '@'-separated label list when a dialog button is pressed. Kind 0 works
 * on the two lists of an sTracksDialog and saves its settings. Other kinds work on one of the
 * three lists of a TrackListActivity: they write the new list to shared preferences under that
 * list's key, update the shown labels and commit. which selects the list, and any other value
 * leaves every list as it is but still saves or commits. The dialog is dismissed in every case.
 */
package app.handlers;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.cyratia.activity.TrackListActivity;
import com.cyratia.share.compat.Activity;
import com.cyratia.stracks.sTracksDialog;

public final class LabelRemoveListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final Activity activity;
    public final int which;
    public final String label;

    public LabelRemoveListener(Activity activity, int which, String label, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.which = which;
        this.label = label;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                String tag = this.label;
                sTracksDialog act = (sTracksDialog)this.activity;
                int which0 = this.which;
                if (which0 == 1) {
                    // removeLabel drops the whole label wherever it stands; a label that is the
                    // whole list is left in place.
                    act.trackLabels1 = removeLabel(act.trackLabels1, tag);
                }
                if (which0 == 2) {
                    act.trackLabels2 = removeLabel(act.trackLabels2, tag);
                }
                act.saveSettings(true);
                break;
            }
            default: {
                TrackListActivity trackList = (TrackListActivity)this.activity;
                SharedPreferences.Editor editor = trackList.prefs.edit();
                String tag = this.label;
                int which0 = this.which;
                if (which0 == 1) {
                    trackList.trackLabels1 = removeLabel(trackList.trackLabels1, tag);
                    editor.putString("track_labels1", trackList.trackLabels1);
                    trackList.updateLabels(trackList.trackLabels1);
                } else if (which0 == 2) {
                    trackList.trackLabels2 = removeLabel(trackList.trackLabels2, tag);
                    editor.putString("track_labels2", trackList.trackLabels2);
                    trackList.updateLabels(trackList.trackLabels2);
                } else if (which0 == 3) {
                    trackList.trackLabels3 = removeLabel(trackList.trackLabels3, tag);
                    editor.putString("track_labels3", trackList.trackLabels3);
                    trackList.updateLabels(trackList.trackLabels3);
                }
                // commit writes synchronously, so the preferences are stored before the dialog
                // closes.
                editor.commit();
                break;
            }
        }
        dialog.dismiss();
    }

    /**
     * Splits on '@' with limit -1 so trailing empty parts are kept, then rebuilds the list without
     * any part equal to tag. For example, "a@b@a" without "a" gives "b", and "a@" without "a"
     * gives an empty string.
     */
    public static String removeLabel(String list, String tag) {
        String[] parts = list.split("@", -1);
        if (parts.length < 2) {
            return list;
        }
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String part : parts) {
            if (part.equals(tag)) {
                continue;
            }
            if (!first) {
                // The separator goes before each kept part except the first, so dropping the first
                // part leaves no leading '@'.
                sb.append('@');
            }
            sb.append(part);
            first = false;
        }
        return sb.toString();
    }
}
