/*
 * Update button handler. Unless updateRequested is already set, it copies the release-notes
 * checkbox into the checker's cancelled flag and calls downloadUpdate with that flag and the
 * stored version.
 */
package app.update;

import android.content.DialogInterface;

import app.handlers.UpdateChecker;

public final class ReleaseNotesClickListener implements DialogInterface.OnClickListener {
    public final UpdateChecker dialog;
    public final float version;
    
    public ReleaseNotesClickListener( UpdateChecker dialog,
                                      float version ) {
        
        this.dialog = dialog;
        this.version = version;
    }

    @Override
    public void onClick( DialogInterface dialogInterface,
                         int optionIndex ) {
        if( dialog.updateRequested )
            return;
        dialog.cancelled = dialog.releaseNotesBox.isChecked();
        dialog.downloadUpdate( dialog.cancelled, version );
    }
}
