/*
 * Cancel handler for a dialog. In mode 0 it hides the soft keyboard and then dismisses the dialog;
 * in any other mode it only hides the keyboard.
 */
package app.handlers;

import android.content.DialogInterface;

import app.dialog.DialogBuilder;
import app.dialog.SimpleDialogFragment;

public final class DialogCancelListener implements DialogInterface.OnCancelListener
{
    public final DialogBuilder dialog;
    public final int mode;

    public DialogCancelListener(DialogBuilder dialog, int mode)
    {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        switch (mode) {
        case 0:
            SimpleDialogFragment d = dialog;
            d.hideKeyboard();
            d.dismiss();
            return;
        default:
            dialog.hideKeyboard();
            return;
        }
    }
}
