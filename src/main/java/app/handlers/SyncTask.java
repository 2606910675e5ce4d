/*
 * Background job whose run does one of four things chosen by mode, with the untyped fields holding
 * different objects in each. Mode 0 logs in through a TracksClient, mode 1 sends files over its
 * connection, mode 2 imports a track file into a recording, and any other mode downloads a list of
 * tracks. Follow-up UI work is posted through the activity's handler instead of being done on this
 * thread.
 */
package app.handlers;

import com.cyratia.activity.TrackListActivity;
import com.cyratia.share.compat.Activity;
import com.cyratia.stracks.sTracksAccount;
import com.cyratia.stracks.sTracksBasic;
import com.cyratia.stracks.sTracksRoot;
import com.cyratia.stracks.sTracksTrack;

import app.dialog.BackgroundTask;
import app.dialog.DelayedLayoutRunnable;
import app.dialog.ProgressDialog;
import app.track2.TrackFile;
import app.tracks.TrackCountRunnable;
import pellavan.TracksClient;

import java.io.File;
import java.util.ArrayList;

public final class SyncTask extends BackgroundTask {

    public final Object context;
    public final Object data;
    public final Object extra;
    public final String action;
    public final int mode;

    /**
     * The argument order differs from the other constructor: here the trackFile goes to data and
     * the name to action.
     */
    public SyncTask(Activity context, Object trackFile, Object track, String name, int mode)
    {
        super(1);

        this.mode = mode;
        this.context = context;
        this.data = trackFile;
        this.extra = track;
        this.action = name;
    }

    public SyncTask(Object context, String command, Object parameter, Object parameter2, int mode)
    {
        super(1);
        this.mode = mode;

        this.context = context;
        this.action = command;
        this.data = parameter;
        this.extra = parameter2;
    }

    @Override
    public final void run()
    {
        switch (mode) {

        case 0:
        {
            // Mode 0: the listener's holder is the client and its activity the account screen;
            // action is the user name and data the password.
            DialogClickListener context = (DialogClickListener) this.context;
            int code = ((TracksClient) context.holder).connect();

            // Any nonzero connect code counts as failure: the credentials are cleared and a logout
            // is sent. On 0 they are stored and saved before the login is sent and layout update 6
            // is posted.
            if (code != 0)
            {
                ((sTracksAccount)context.activity).userName = "";
                ((sTracksAccount)context.activity).password = "";
                ((sTracksAccount)context.activity).sendServiceCommand("logout", "", null);
            }
            else
            {
                ((sTracksAccount)context.activity).userName = action;
                ((sTracksAccount)context.activity).password = (String)data;
                ((sTracksAccount)context.activity).saveSettings(true);
                ((sTracksAccount)context.activity).sendServiceCommand("login", action, null);
                ((sTracksAccount)context.activity).handler.post(new DelayedLayoutRunnable(6, this));
            }
            break;
        }

        case 1:
        {
            // Mode 1: data is the client, extra the files (index 2 is read, so at least three
            // entries) and action the title sent first.
            TracksClient trackClient = (TracksClient)data;

            int code = trackClient.connect();
            sTracksRoot context = (sTracksBasic)this.context;
            if (code != 0)
            {
                context.showMessage("connect failed");
            }
            else
            {
                File[] trackFiles = (File[])extra;
                // writeFiles gets 3 instead of 2 only when the third file exists.
                int cmode = 2;
                if (trackFiles[2].exists())
                {
                    cmode = 3;
                }
                trackClient.log("send_files");
                // The server is sent put-file and then the title, and the files go only if it
                // answers ok. Exit is sent and the connection closed and cleared either way; the
                // last reply decides the failure message, so a refused title also reports failure.
                trackClient.connection.writeString("put-file");
                trackClient.connection.flush();
                trackClient.connection.writeString(action);
                trackClient.response = trackClient.connection.readString();
                trackClient.log("send title: " + trackClient.response);
                if (trackClient.response.equals("ok")) {
                    trackClient.connection.writeFiles(trackFiles, cmode);
                    trackClient.response = trackClient.connection.readString();
                    trackClient.log("send files: " + trackClient.response);
                }
                trackClient.connection.writeString("exit");
                trackClient.log("disconnect");
                trackClient.connection.close();
                trackClient.connection = null;
                if (!trackClient.response.equals("ok"))
                {
                    context.showMessage("sending log files failed");
                }
            }
            break;
        }

        case 2:
        {
            sTracksTrack activity = (sTracksTrack)context;
            // importing stays true from before beginTrack until after finishTrack. The whole file
            // is read between startTracking and stopTracking, after the overlay is marked panned
            // and its bounds reset.
            activity.importing = true;
            activity.beginTrack(action, false);
            activity.startTracking();
            TrackOverlay overlay = activity.trackOverlay;
            overlay.panned = true;
            overlay.resetBounds();
            ((TrackFile)data).readAll();
            activity.stopTracking();
            activity.finishTrack(0, null, null);
            activity.pendingTrack = null;
            activity.importing = false;
            activity.handler.post(new DelayedLayoutRunnable(16, this));
            break;
        }

        default:
        {
            ArrayList<File> files = (ArrayList<File>)data;
            final int count = files.size();
            int index = 0;
            ProgressDialog progress = (ProgressDialog)extra;
            TrackListActivity activity1 = (TrackListActivity)context;
            // Default mode: data lists the files and extra is the progress dialog. Each file is
            // saved in trackDir as its name plus .trk, and the posted index is 1-based, so three
            // files post 1/3, 2/3 and 3/3.
            for (int i = 0; i < files.size(); i++) {

                index++;
                File file = files.get(i);

                final String filename = activity1.getDisplayName(file);
                final String fileName = file.getName();

                final String fname = fileName + ".trk";
                File outFile = new File(activity1.trackDir, fname);

                activity1.logDebug("track_receive: file = " + filename);

                activity1.handler.post(new TrackCountRunnable(this, filename, count, index));

                // Only the actions sTracks and Strava download anything; any other action still
                // posts counts and sleeps.
                if (action.equals("sTracks"))
                {
                    activity1.downloadTrk(outFile, filename, progress);
                }
                else if (action.equals("Strava"))
                {
                    activity1.downloadStravaActivity(outFile, filename);
                }

                // The sleep follows every file, the last one included.
                sleep(2000);
            }
            activity1.postDialog(progress);
            activity1.refreshList(0, false);
            break;
        }
        }
    }
}
