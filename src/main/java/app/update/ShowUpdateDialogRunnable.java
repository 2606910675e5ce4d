/*
 * Builds and shows the software update dialog for an UpdateChecker. It stores each created view
 * and the builder back on the checker so that other classes can update them later. It returns
 * early if the activity is finishing or destroyed, or if downloading is still set once the other
 * flags are reset. A positive version gets a new-version message; otherwise the host and the
 * folder/apk path are shown. Without an update button the download starts at once instead of
 * waiting for a click.
 */
package app.update;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.DialogBuilder;
import app.handlers.DialogDismissListener;
import app.handlers.UpdateChecker;
import app.handlers.TextUtil;

public final class ShowUpdateDialogRunnable implements Runnable {
    public final UpdateChecker  dialog;
    public final boolean showUpdateButton;
    public final float version;
    
    public ShowUpdateDialogRunnable(
            UpdateChecker dialog,
            boolean showUpdateButton,
            float version) {
        
        this.dialog = dialog;
        this.showUpdateButton = showUpdateButton;
        this.version = version;
    }

    @Override
    public void run() {
        Activity activity;
        String s;
        boolean showUpdateButton;
        activity = this.dialog.activity;
        if( activity.isFinishing() )
            return;
        try
        {
            if( activity.isDestroyed() )
            {
                return;
            }
        }
        catch(Exception e) {
            // Do nothing.
        }
        showUpdateButton = this.showUpdateButton;
        float version = this.version;
        // A negative version clears downloading, so that dialog is always built. For other
        // versions a set downloading flag returns at the check below.
        if(version < 0.0F)
            dialog.downloading = false;
        // These flags are reset before the early return, so the checker is unblocked even when no
        // dialog appears.
        this.dialog.checking = false;
        this.dialog.updateRequested = false;
        if( dialog.downloading )
            return;
        DialogBuilder dialogBuilder;
        dialogBuilder = new DialogBuilder( activity, "Software Update" );
        dialogBuilder.titleTextSize = 23;
        dialogBuilder.messageTextSize = 18;
        if(version > 0.0F)
            dialogBuilder.message = "Neue Version verfügbar.";
        else
        {
            dialogBuilder.subtitle = dialog.updateHost;
            dialogBuilder.message = dialog.folder + "/" + dialog.apkName;
        }
        dialogBuilder.cancelOnTouchOutside = false;
        this.dialog.statusText = dialogBuilder.createTextView();
        TextView textView;
        textView = this.dialog.statusText;
        textView.setTextSize( 17.0F );
        dialogBuilder.addContentView( this.dialog.statusText );
        ((LinearLayout.LayoutParams) this.dialog.statusText.getLayoutParams()).topMargin = this.dialog.dpToPixels( 3.0F );
        this.dialog.progressBar = dialogBuilder.createProgressBar();
        dialogBuilder.addContentView( this.dialog.progressBar );
        this.dialog.progressBar.getLayoutParams().height = this.dialog.dpToPixels( 12.0F );
        ((LinearLayout.LayoutParams) this.dialog.progressBar.getLayoutParams()).rightMargin = this.dialog.dpToPixels( 12.0F );
        ((LinearLayout.LayoutParams) this.dialog.progressBar.getLayoutParams()).topMargin = this.dialog.dpToPixels( 3.0F );
        this.dialog.detailText = dialogBuilder.createTextView();
        this.dialog.detailText.setTextSize( 15.0F );
        this.dialog.detailText.setText( "0 kb" );
        dialogBuilder.addContentView( this.dialog.detailText );
        ((LinearLayout.LayoutParams) this.dialog.detailText.getLayoutParams()).topMargin = this.dialog.dpToPixels( 2.0F );
        ((LinearLayout.LayoutParams) this.dialog.detailText.getLayoutParams()).bottomMargin = this.dialog.dpToPixels( 2.0F );
        // The box starts checked for any non-negative version, for example 0 or 1.5, and unchecked
        // for negative ones. ReleaseNotesClickListener reads it when Update is pressed.
        this.dialog.releaseNotesBox = dialogBuilder.createCheckBox();
        this.dialog.releaseNotesBox.setText( "   Release Notes" );
        this.dialog.releaseNotesBox.setChecked( version >= 0.0F );
        dialogBuilder.addContentView( this.dialog.releaseNotesBox );
        dialogBuilder.setContentPadding( 10, 0, 10, 0 );
        if( showUpdateButton )
            dialogBuilder.setPositiveButton( "Update", new ReleaseNotesClickListener( dialog, version ) );
        dialogBuilder.setNegativeButton( "Cancel", 
                new DialogDismissListener( 3, dialog ) );
        String appName;
        appName = dialog.appName;
        // For version 1.5 the status shows the app name, two spaces and the formatted version. For
        // a negative version it shows the app name plus (Developer) when remoteBuildTime is empty;
        // otherwise it shows remoteVersion with three decimals and the build time.
        if( version >= 0.0F )
            s = TextUtil.newBuilderWith( appName, "  " ).append( UpdateChecker.formatVersion( version ) ).toString();
        else
            if( dialog.remoteBuildTime.equals( "" ) )
                s = TextUtil.concatStrings( appName, "  (Developer)" );
            else
                s = UpdateChecker.formatText(
                        "%.3f    %s",
                        Float.valueOf( dialog.remoteVersion ),
                        dialog.remoteBuildTime );
        dialog.statusText.setText( s );
        dialogBuilder.setCancelable( false );
        // Storing the builder lets InstallUpdateTask dismiss this dialog once the download
        // finishes.
        dialog.progressDialog = dialogBuilder;
        dialogBuilder.showDialog( false );
        // With no update button, the release-notes box is unchecked and hidden, and the download
        // begins right away with false.
        if(!showUpdateButton)
        {
            dialog.releaseNotesBox.setChecked( false );
            dialog.releaseNotesBox.setVisibility( View.GONE );
            dialog.downloadUpdate( false, version );
        }
    }
}
