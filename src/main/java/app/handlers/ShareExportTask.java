/*
 * Runs one of three jobs as a BackgroundTask, chosen by action. Action 0 and any value other than
 * 1 wait 100 ms, then post a DelayedLayoutRunnable to the UI of either the main layout or the
 * waypoint map, reached through the TouchGestureListener held in state. Action 1 exports a track
 * through the ExportConfirmListener held in state, refreshes the list and closes the export task.
 * It then waits 1.5 s and shares, saves or opens the file according to arg2.
 */
package app.handlers;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import app.dialog.BackgroundTask;
import app.dialog.DelayedLayoutRunnable;
import app.tracks.ExportConfirmListener;

import com.cyratia.activity.WayPointMapActivity;
import com.cyratia.stracks.sTracksLayout;

import java.io.File;

public final class ShareExportTask extends BackgroundTask {

    /**
     * Holds a TouchGestureListener for action 0 and any value other than 1, and an
     * ExportConfirmListener for action 1.
     */
    public final Object state;
    public final int arg1;
    public final int arg2;
    public final int action;

    public ShareExportTask(Object state, int arg1, int arg2, int action) {
        super(1);
        this.action = action;
        this.state = state;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                // Waits 100 ms on this task, then posts DelayedLayoutRunnable code 14 to the main
                // layout's root view, so the runnable runs on the UI thread.
                sleep(100);
                ((sTracksLayout) ((TouchGestureListener) this.state).target).rootView
                        .post(new DelayedLayoutRunnable(14, this));
                return;
            case 1:
                ExportConfirmListener st = (ExportConfirmListener) state;
                int i = arg1;
                File dest;
                String mime;
                // arg1 9001 exports FIT and any other value exports GPX. The export completes
                // before the list is refreshed and the task dismissed.
                if (i == 9001) {
                    dest = st.fitFile;
                    st.activity.exportFit(st.trackFile, st.fitFile, st.progressDialog, null);
                    mime = "application/octet-stream";
                } else {
                    dest = st.gpxFile;
                    st.activity.exportGpx(st.trackFile, st.gpxFile, st.progressDialog, null);
                    mime = "application/gpx+xml";
                }
                st.activity.refreshList(0, false);
                st.task.dismiss();

                // Waits 1.5 s before posting the progress dialog and handing the file on.
                sleep(1500);
                st.activity.postDialog(st.progressDialog);

                // arg2 picks the hand-off: 8001 share, 8002 save as a document, 8003 open; any
                // other value does nothing more.
                switch (arg2) {

                    case 8001: {
                        Intent intent = new Intent("android.intent.action.SEND");
                        // The activity's package name is passed to FileProvider as the authority.
                        // The type is set to text/plain for both FIT and GPX.
                        Uri uri = FileProvider.getUriForFile(st.activity, st.activity.packageName, dest);
                        intent.setType("text/plain");
                        intent.putExtra("android.intent.extra.STREAM", uri);
                        // Flag 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION, so the chosen app can
                        // read the content URI.
                        intent.addFlags(1);
                        st.activity.startActivity(Intent.createChooser(intent, "Share File"));
                        break;
                    }

                    case 8002: {
                        st.activity.exportSource = dest;
                        Intent intent = new Intent("android.intent.action.CREATE_DOCUMENT");
                        intent.addCategory("android.intent.category.OPENABLE");
                        intent.setType(mime);
                        intent.putExtra("android.intent.extra.TITLE", dest.getName());
                        intent.putExtra("android.provider.extra.INITIAL_URI", Environment.DIRECTORY_DOWNLOADS);
                        try {
                            // Uses request code 2; if no app handles ACTION_CREATE_DOCUMENT, a
                            // toast is shown instead.
                            st.activity.startActivityForResult(intent, 2);
                        } catch (Exception e) {
                            st.activity.showToast("No Activity (ACTION_CREATE_DOCUMENT)");
                        }
                        break;
                    }

                    case 8003:
                        // The Garmin package is targeted when that app is present; otherwise no
                        // package is given. Case 8003 then falls through into the empty default.
                        if (st.activity.hasGarminApp) {
                            st.activity.openFile(dest, mime, st.activity.garminPackage);
                        } else {
                            st.activity.openFile(dest, mime, null);
                        }
                    default:
                }
                return;
            default:
                sleep(100);
                ((WayPointMapActivity) ((MapLayer) (((TouchGestureListener) this.state).target)).activity).uiHandler
                        .post(new DelayedLayoutRunnable(26, this));
                return;
        }
    }
}
