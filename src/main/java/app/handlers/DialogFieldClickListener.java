/*
 * Opens a choice picker for one dialog text field on click, passing picker kind 1 for mode 0 and 2
 * for every other mode.
 */
package app.handlers;

import android.view.View;
import android.widget.EditText;

import com.cyratia.stracks.sTracksDialog;

public final class DialogFieldClickListener implements View.OnClickListener {

    public final int mode;

    public final sTracksDialog dialog;
    public final EditText text;

    public DialogFieldClickListener(sTracksDialog dialog, EditText text, int mode) {
        this.mode = mode;
        this.dialog = dialog;
        this.text = text;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {

            case 0: {
                sTracksDialog.showChoicePicker(dialog, text, 1);
                break;
            }

            // Any mode other than 0 lands here, so unknown modes act like the second kind.
            default: {
                sTracksDialog.showChoicePicker(dialog, text, 2);
                break;
            }
        }
    }
}
