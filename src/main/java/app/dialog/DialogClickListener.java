package app.dialog;

import android.content.DialogInterface;
import android.view.View;

/**
 * Click on a dialog's own views: index 0 to 2 are the buttons, which call their listener, which
 * closes the dialog where it means to, or close the dialog when they have none; 3 is the icon
 * (itemListener) and 4 the title icon (thirdButtonListener), which leave it open.
 */
public final class DialogClickListener implements View.OnClickListener {
    public final SimpleDialogFragment dialog;
    public final int index;

    public DialogClickListener(SimpleDialogFragment dialog, int index) {
        this.dialog = dialog;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        DialogInterface.OnClickListener listener;
        switch (this.index) {
            case 0: listener = this.dialog.firstButtonListener; break;
            case 1: listener = this.dialog.secondButtonListener; break;
            case 2: listener = this.dialog.thirdButtonListener; break;
            case 3: listener = this.dialog.itemListener; break;
            // Index 4 and any other index above 3 use the third button's listener.
            default: listener = this.dialog.thirdButtonListener; break;
        }
        if (listener != null) {
            // which is the index, so one listener can tell the views apart.
            listener.onClick(this.dialog.getDialog(), this.index);
        } else if (this.index < 3) {
            this.dialog.dismiss();
        }
    }
}
