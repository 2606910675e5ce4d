/*
 * Dialog button handler for a PermissionRequester. Action 0 asks again for the missing
 * permissions. Any other action opens the system app-details page and finishes the activity.
 */
package app.update;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import app.handlers.PermissionRequester;

public final class OpenSettingsListener implements DialogInterface.OnClickListener {
    public final PermissionRequester dialog;
    public final int                 action;

    public OpenSettingsListener( PermissionRequester dialog,
                                 int action ) {

        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public void onClick( DialogInterface dialogInterface,
                         int optionIndex ) {
        switch (action) {
        case 0:
            dialog.requestMissing();
            break;
        default:
            Uri packageUri;
            // The URI is built from dialog.title, so title must hold the package name for the
            // settings page to show the right app.
            packageUri = Uri.parse( "package:" + dialog.title );
            Intent settingsIntent;
            settingsIntent = new Intent( Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri );
            dialog.activity.startActivity( settingsIntent );
            // Finishing right after starting settings leaves the settings screen in front instead
            // of this activity.
            dialog.activity.finish();
        }
    }
}
