/*
 * Closes a DialogBuilder from one of its buttons or items. kind is fixed per instance by whoever
 * creates it. The dismissed dialog is the one given to the constructor; the DialogInterface and
 * button index passed to onClick are not used.
 */
package app.handlers;

import android.content.DialogInterface;

import app.dialog.DialogBuilder;
import app.dialog.SimpleDialogFragment;

/*
 * Button listener shared by several dialogs; most kinds just dismiss the dialog.
 */
public final class DialogButtonListener implements DialogInterface.OnClickListener {

    /**
     * In the shown callers, 0 serves the accounts dialog, 1 the settings dialog and 5 the
     * Bluetooth reset cancel button.
     */
    public final int           kind;
    public final DialogBuilder dialog;

    public DialogButtonListener(DialogBuilder dialog, int kind) {
        this.kind   = kind;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Every kind dismisses the dialog; 2 and 3 hide the keyboard first.
        switch (kind) {
            case 0: {
                DialogBuilder d = dialog;
                d.dismiss();
                return;
            }
            case 1: {
                DialogBuilder d = dialog;
                d.dismiss();
                return;
            }
            case 2: {
                // hideKeyboard is called on the dialog through its SimpleDialogFragment type.
                SimpleDialogFragment d = dialog;
                d.hideKeyboard();
                d.dismiss();
                return;
            }
            case 3: {
                DialogBuilder d = dialog;
                d.hideKeyboard();
                d.dismiss();
                return;
            }
            case 4: {
                DialogBuilder d = dialog;
                d.dismiss();
                return;
            }
            case 5: {
                DialogBuilder d = dialog;
                d.dismiss();
                return;
            }
            case 6: {
                DialogBuilder d = dialog;
                d.dismiss();
                return;
            }
            case 7: {
                DialogBuilder d = dialog;
                d.dismiss();
                return;
            }
            // Kinds outside 0 to 7 also just dismiss.
            default: {
                DialogBuilder d = dialog;
                d.dismiss();
                return;
            }
        }
    }
}
