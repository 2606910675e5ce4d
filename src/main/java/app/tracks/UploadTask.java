/*
 * Background job that uploads a batch of files over the activity's server connection and then
 * closes out the progress dialog. After a login check it installs an UploadProgressListener,
 * connects, sends one of two put commands with the files, reads the response and disconnects.
 * Whatever the outcome, it then posts the dialog and either finishes the activity or refreshes the
 * list.
 */
package app.tracks;

import com.cyratia.activity.TrackListActivity;

import java.io.File;

import app.dialog.BackgroundTask;
import app.dialog.ProgressDialog;
import pellavan.TracksClient;

public final class UploadTask extends BackgroundTask
{
    public final TrackListActivity activity;
    public final File[] files;
    public final ProgressDialog callback;
    public final boolean finishAfter;
    public final boolean openAfter;

    public UploadTask(TrackListActivity activity, File[] files, ProgressDialog callback, boolean finishAfter, boolean openAfter)
    {
        super(1);
        this.activity = activity;
        this.files = files;
        this.callback = callback;
        this.finishAfter = finishAfter;
        this.openAfter = openAfter;
    }

    @Override
    public void run()
    {
        final TrackListActivity trackListActivity = this.activity;
        final File[] files = this.files;
        final ProgressDialog callback = this.callback;
        // An empty array skips the upload but still runs the dialog and follow-up steps below.
        if (files.length != 0) {
            trackListActivity.logDebug("stracks_upload: format = " + "trk");
            if (trackListActivity.checkSTracksLogin(true)) {
                // Mode 0, so progress reaches the dialog as rounded kilobytes through
                // ProgressUpdater2.
                final UploadProgressListener serverConnection = new UploadProgressListener(trackListActivity, callback, 0);
                trackListActivity.serverConnection.setConnection(serverConnection);
                // A non-zero result from connect means failure; only the response text is logged
                // and no files are sent.
                if (trackListActivity.serverConnection.connect() != 0) {
                    trackListActivity.logDebug(trackListActivity.serverConnection.response);
                }
                else if (trackListActivity.coursesMode) {
                    final TracksClient client = trackListActivity.serverConnection;
                    if (files.length != 0) {
                        client.log("send: put-routes-trk");
                        // The command is flushed before the file data goes out; after the reply,
                        // "exit" is sent and the connection is dropped and set to null so it is
                        // not reused.
                        client.connection.sendCommand("put-routes-trk");
                        client.connection.flush();
                        client.connection.sendFiles(files, files.length);
                        client.response = client.connection.readResponse();
                        client.log("success = " + client.response);
                        client.connection.sendCommand("exit");
                        client.log("disconnect");
                        client.connection.disconnect();
                        client.connection = null;
                        client.response.equals("ok");
                    }
                }
                else {
                    final TracksClient client = trackListActivity.serverConnection;
                    if (files.length != 0) {
                        client.log("send: put-trk");
                        client.connection.sendCommand("put-trk");
                        client.connection.flush();
                        client.connection.sendFiles(files, files.length);
                        client.response = client.connection.readResponse();
                        client.log("success = " + client.response);
                        client.connection.sendCommand("exit");
                        client.log("disconnect");
                        client.connection.disconnect();
                        client.connection = null;
                        client.response.equals("ok");
                    }
                }
            }
        }
        // Reached on every path, including a failed login or connect.
        BackgroundTask.pause(2500);
        trackListActivity.postDialog(callback);
        // When finishing, openAfter is not used and the list is not refreshed.
        if (this.finishAfter) {
            BackgroundTask.pause(1000);
            this.activity.finish();
        }
        else {
            trackListActivity.refreshList(1, false);
            // openAfter needs at least one file, since files[0] is read even when no upload took
            // place.
            if (this.openAfter) this.activity.uploadFit(this.files[0]);
        }
    }
}
