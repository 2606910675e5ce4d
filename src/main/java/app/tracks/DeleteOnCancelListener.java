/*
 * Handles cancellation of a dialog by deleting a file when asked to and then dismissing the stored
 * dialog builder.
 */
package app.tracks;

import android.content.DialogInterface;

import app.dialog.DialogBuilder;

import java.io.File;

public final class DeleteOnCancelListener implements DialogInterface.OnCancelListener {
    
    public final boolean deleteFile;

    public final File file;
    public final DialogBuilder dialog;

    public DeleteOnCancelListener(boolean deleteFile, File file, DialogBuilder dialog) {
        
        this.deleteFile = deleteFile;
        this.file   = file;
        this.dialog = dialog;
    }
    
    @Override
    public final void onCancel(DialogInterface dialog) {
        
        // The file is removed only when the flag given at construction is true, and the dismiss
        // below runs either way.
        if (deleteFile) {
            
            file.delete();
        }
        
        // Dismisses the builder kept in the field, not the interface argument that shares its
        // name.
        this.dialog.dismiss();
    }
}
