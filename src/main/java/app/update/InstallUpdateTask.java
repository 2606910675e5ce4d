/*
 * Downloads the update APK from the checker's host and hands it to the system installer. The
 * request path is the checker's path plus the APK name, with a /versions segment added for a
 * positive version. Progress is reported through DownloadProgressListener. After a successful
 * download the task pauses two seconds, stops if checking has been set, dismisses the progress
 * dialog, builds a URI for the file and starts the install activity.
 */
package app.update;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import app.dialog.BackgroundTask;
import app.handlers.UpdateChecker;
import app.handlers.TextUtil;

import java.io.File;

public final class InstallUpdateTask extends BackgroundTask {
    public final UpdateChecker dialog;
    public final float version;
    
    public InstallUpdateTask(
            UpdateChecker dialog,
            float version) {

        super( 1 );
        this.dialog = dialog;
        this.version = version;
    }

    @Override
    public void run() {
        String path;
        path = dialog.path;
        if( version > 0.0F )
            path = TextUtil.concatStrings( path, "/versions" );
        String urlPath;
        urlPath = TextUtil.newBuilderWith( path, "/" ).append( dialog.apkName ).toString();
        File apkFile;
        apkFile = dialog.apkFile;
        dialog.progressBar.setProgress( 0 );
        DownloadProgressListener listener;
        listener = new DownloadProgressListener(
                dialog,
                dialog.updateHost,
                9668 );
        String errorMessage;
        boolean r;
        // On a false result the error text is shown in a new update dialog and no install is
        // attempted.
        r = listener.download( apkFile, urlPath );
        if(!r)
        {
            errorMessage = "Cannot download " + urlPath;
            dialog.showUpdateDialog( errorMessage );
            return;
        }
        // checking is tested before and after the two-second pause, so a check started in the
        // meantime abandons this install.
        if( dialog.checking )
            return;
        BackgroundTask.sleep( 2000 );
        if( dialog.checking )
            return;
        dialog.progressDialog.dismiss();
        // Makes the APK readable by all users, not just the owner, so the installer can open it.
        dialog.apkFile.setReadable( true, false );
        Uri uri;
        if( Build.VERSION.SDK_INT >= 24 )
            try {
                uri = FileProvider.getUriForFile( dialog.activity, dialog.packageName, dialog.apkFile );
            }
            catch(Exception e)
            {
                dialog.showUpdateDialog( e.toString() );
                uri = null;
            }
        else
            uri = Uri.fromFile( dialog.apkFile );
        if( uri == null )
            return;
        Intent intent;
        intent = new Intent( "android.intent.action.INSTALL_PACKAGE" );
        intent.setDataAndType( uri, "application/vnd.android.package-archive" );
        // The read grant lets the installer open the content URI; NEW_TASK and CLEAR_TASK start it
        // in a fresh task.
        intent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_GRANT_READ_URI_PERMISSION );
        dialog.activity.startActivity( intent );
    }
}
