/*
 * Cancel handler for dialogs shown by a PermissionRequester. If shouldFinish is set, cancelling
 * the dialog finishes the owner's activity; otherwise it does nothing.
 */
package app.update;

import android.content.DialogInterface;

import app.handlers.PermissionRequester;

public final class FinishOnCancelListener implements DialogInterface.OnCancelListener {
    public final PermissionRequester owner;
    public final boolean shouldFinish;
    public final int kind;
    
    public FinishOnCancelListener( PermissionRequester dialog,
                                   boolean shouldFinish,
                                   int kind ) {

        this.kind = kind;
        this.owner = dialog;
        this.shouldFinish = shouldFinish;
    }

    @Override
    public void onCancel( DialogInterface dialog ) {
        // Each kind value leads to the same shouldFinish check, so kind does not change the
        // result.
        switch (kind) {
        case 0:
            if (shouldFinish)
                this.owner.activity.finish();
            break;
        default:
            if (shouldFinish)
                this.owner.activity.finish();
        }
    }
}
