/*
 * Applies a choice made in a dialog. It passes the index stored at construction, not the button
 * index Android supplies, to applyChoice, then refreshes the view and dismisses the dialog. Kind 0
 * applies the choice directly. Other kinds apply it with developer mode switched off and then set
 * developer mode to true before the refresh.
 */
package app.handlers;

import android.content.DialogInterface;

import com.cyratia.stracks.sTracksActivity;
import com.cyratia.stracks.sTracksDialog;
import com.cyratia.stracks.sTracksRoot;

public final class DialogOkListener implements DialogInterface.OnClickListener {

    public final int kind;
    public final sTracksDialog dialog;
    public final int which;

    public DialogOkListener(sTracksActivity activity, int which, int kind) {
        this.kind = kind;
        this.dialog = activity;
        this.which = which;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                sTracksDialog dialog0 = this.dialog;
                dialog0.applyChoice(this.which);
                dialog0.refreshView();
                break;
            default:
                sTracksRoot.developerMode = false;
                sTracksDialog dialog1 = this.dialog;
                dialog1.applyChoice(this.which);
                sTracksRoot.developerMode = true;
                dialog1.refreshView();
                break;
        }
        dialog.dismiss();
    }
}
