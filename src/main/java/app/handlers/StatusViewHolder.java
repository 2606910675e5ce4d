/*
 * Runs one of three long jobs on a background task, picked by the state that each constructor
 * fixes. State 0 reads a GPS track into an sTracksTrack activity, logs its totals, and then either
 * resumes recording or stops tracking. State 1 exports a track as FIT or GPX, uploads it to the
 * Strava uploads endpoint, and polls the upload status at most ten times while it posts progress
 * to the UI handler. State 2 can first download a track, then reads its name, labels and key=value
 * description and posts a text summary. The seven generic fields are shared slots, and run casts
 * each one according to state.
 */
package app.handlers;

import android.text.Spanned;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.dialog.BackgroundTask;
import app.dialog.DialogBuilder;
import app.dialog.ProgressDialog;
import app.dialog.DelayedLayoutRunnable;
import app.track2.TrackFile;
import app.track2.TrackFileReader;
import app.tracks.UploadStatusRunnable;

import com.cyratia.activity.TrackListActivity;
import com.cyratia.share.compat.Activity;
import com.cyratia.share1.ant.StravaUploader;
import com.cyratia.stracks.sTracksTrack;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class StatusViewHolder extends BackgroundTask {

    @Override
    final public void run() {

        switch (state) {
            case 0:
                sTracksTrack pa = (sTracksTrack)activity;
                // The UI step is posted to the activity's handler, and this thread carries on with
                // the load at once.
                if (finishWhenDone) pa.handler.post(new TrackUpdater(this, 0));
                sleep(500);
                // The course track is loaded only for an existing file; with a null or missing
                // file the second pause is also skipped.
                if (file != null && file.exists()) {
                    pa.loadCourseTrack(file, false);
                    sleep(500);
                }
                // payload holds the TrackSinkProgress from the state-0 constructor, so that object
                // must also be a TrackFileReader or this cast throws.
                TrackFileReader reader = (TrackFileReader)payload;
                // read() runs on this background thread; sampleCount is logged only after it
                // returns.
                reader.read();
                pa.handler.post(new TrackUpdater(this, 1));

                pa.writeLog("");
                pa.writeLog("Loading GPS finished");
                pa.writeLog("track length  = "+reader.sampleCount);
                pa.writeLog("total time    = "+pa.formatDuration(pa.trackTime));
                pa.writeLog("break time    = "+pa.formatDuration(pa.breakTime));
                pa.writeLog("current break = "+pa.formatDuration(pa.breakTime));
                // The three ascent slots are logged as GPS, SRTM3 and barometric values, in that
                // index order.
                pa.writeLog("ascent(gps)   = "+pa.format("%.2f", pa.altitudeStats.ascent[0]));
                pa.writeLog("ascent(srtm3) = "+pa.format("%.2f", pa.altitudeStats.ascent[1]));
                pa.writeLog("ascent(baro)  = "+pa.format("%.2f", pa.altitudeStats.ascent[2]));
                pa.writeLog("");

                if (finishWhenDone) {
                    pa.simulationMode = false;  // the service records on: its commands are sent again
                    pa.sendCommand("resume", reader.name, null);
                    pa.currentTrack = pa.loadedTrack;
                } else {
                    pa.currentTrack = null;
                    pa.loadedTrack = null;
                    pa.stopTracking();
                }
                // trackLoading is cleared first, and the last UI step then runs two seconds later.
                pa.trackLoading = false;
                pa.handler.postDelayed(new TrackUpdater(this, 2), 2000);
                break;
            case 1: {
                // In state 1, payload is the format, text is the upload name, label is the
                // description, and progress is the dialog.
                TrackListActivity activity = (TrackListActivity) this.activity;
                String format = (String)payload;
                File target;
                // Any format other than "fit" is exported as GPX, even one that the check below
                // rejects.
                if (format.equals("fit")) {
                    target = new File(activity.tmpDir, "strava.fit");
                    activity.exportFit(file, target, (ProgressDialog)progress, "Strava Upload Status ...");
                } else {
                    target = new File(activity.tmpDir, "strava.gpx");
                    activity.exportGpx(file, target, (ProgressDialog)progress, "Strava Upload Status ...");
                }

                String name = (String)text;
                String desc = (String)label;
                // "0" marks failure; it changes only when a response has an id and its error value
                // is exactly "null".
                String id = "0";
                if (!format.equals("gpx") && !format.equals("fit")) {
                    activity.showMessage("Strava Upload", "Unsupported Format: " + format);
                } else if (activity.requireStravaLogin(true)) {
                    StravaClient strava = activity.stravaApi;
                    // Both fields are reset so that values left by an earlier request are not read
                    // as this upload's result.
                    strava.errorMessage = "";
                    strava.response = null;
                    String auth = "Bearer " + strava.accessToken;
                    try {
                        // The multipart body is written as four fields and then the file; any
                        // exception leaves response null and stores its text in errorMessage.
                        StravaUploader uploader = new StravaUploader(strava.url("/api/v3/uploads"), auth);
                        uploader.writeField("name", name);
                        uploader.writeField("data_type", format);
                        uploader.writeField("activity_type", "ride");
                        uploader.writeField("description", desc);
                        uploader.writeFile(target);
                        strava.response = uploader.readResponse();
                    } catch (Exception e) {
                        strava.errorMessage = e.toString();
                    }
                    String response = strava.response;
                    if (response == null) {
                        activity.showMessage("Strava Error", strava.errorMessage);
                    } else {
                        // values are read up to the next comma, quotes removed
                        int j = response.indexOf("\"id\":");
                        if (j != -1) {
                            // Skips the five characters of "id": and reads to the next comma; for
                            // {"id":42,"error":null,...} this gives "42".
                            j += 5;
                            id = response.substring(j, response.indexOf(",", j)).replace("\"", "").trim();
                        }
                        String error = "";
                        j = response.indexOf("\"error\":");
                        if (j != -1) {
                            // Eight characters skip "error":; a JSON null reads as the string
                            // "null".
                            j += 8;
                            error = response.substring(j, response.indexOf(",", j)).replace("\"", "").trim();
                        }
                        j = response.indexOf("\"status\":");
                        if (j != -1) {
                            j += 9;
                            String status = response.substring(j, response.indexOf(",", j)).replace("\"", "").trim();
                        }
                        // An error key that is absent leaves error empty, which also counts as
                        // failure: the raw response is shown and id goes back to "0".
                        if (!error.equals("null")) {
                            activity.showMessage(name, response);
                            id = "0";
                        }
                    }
                }

                // On failure the dialog is handed to postDialog and a toast is shown; no polling
                // happens.
                if (id.equals("0")) {
                    activity.postDialog((ProgressDialog)progress);
                    activity.showToast("Strava: Upload failed.");
                } else {

                    activity.handler.post(new UploadStatusRunnable(this, 0));
                    // i runs 10, 20, … 100 and serves as the progress value, so there are at most
                    // ten status requests.
                    for (int i = 10; i <= 100; i = i + 10) {

                        StravaClient strava = activity.stravaApi;
                        // The GET result comes back through the shared stravaApi.response and
                        // errorMessage fields, not through a return value.
                        strava.refreshAndExec(null, strava.url("/api/v3/uploads/" + id), "GET");
                        String response = strava.response;
                        String message;
                        String status;
                        // With no response, the client's error text is shown and status stays
                        // empty.
                        if (response == null) {
                            message = strava.errorMessage;
                            status = "";
                        } else {
                            int j = response.indexOf("\"id\":");
                            if (j != -1) {
                                j += 5;
                                String uploadId = response.substring(j, response.indexOf(",", j)).replace("\"", "").trim();
                            }
                            j = response.indexOf("\"error\":");
                            if (j != -1) {
                                j += 8;
                                message = response.substring(j, response.indexOf(",", j)).replace("\"", "").trim();
                            } else {
                                message = "null";
                            }
                            j = response.indexOf("\"status\":");
                            if (j != -1) {
                                j += 9;
                                status = response.substring(j, response.indexOf(",", j)).replace("\"", "").trim();
                            } else {
                                status = "";
                            }
                        }
                        // An error of "null", or no error key at all, shows the upload status text
                        // instead.
                        if (message.equals("null")) {
                            message = status;
                        }
                        activity.handler.post(new UiUpdateTask(this, message, i, 1));
                        int n = 1000;
                        // Once the ready text arrives, i is set to 101, so the loop ends after
                        // this pass's trailing one-second sleep.
                        if (message.startsWith("Your activity is ready")) {
                            activity.handler.post(new UploadStatusRunnable(this, 1));
                            sleep(1500);
                            i = 101;
                        }
                        sleep(n);
                    }
                    // This runs whether or not the ready text ever arrived within the ten polls.
                    activity.refreshList(2, false);
                    activity.postDialog((ProgressDialog) progress);
                    if (finishWhenDone) {
                        sleep(1000);
                        activity.finish();
                    }
                }
            break;
            }
            case 2: {
                // In state 2, payload is the track id, text is the info TextView, and label is the
                // fallback title.
                TrackListActivity activity = (TrackListActivity) this.activity;
                String msg;
                if (finishWhenDone) {
                    boolean ok;
                    // The directories are compared by reference, so only the exact stravaDir
                    // object takes the Strava download path.
                    if (activity.currentDir == activity.stravaDir) {
                        Spanned span = CompatUtil.fromHtml("<big><b>Lade Daten</b><br>id = "+activity.findStravaId((String)payload)+"</big>");
                        ((ProgressDialog)progress).setTitle(span.toString());
                        // The dialog title becomes the plain text of the HTML span, with the
                        // looked-up id in it.
                        ok = activity.downloadStravaActivity(file, (String)payload);
                    } else {
                        ok = activity.downloadTrk(file, (String)payload, null);
                    }

                    // On a failed download the job stops here and DelayedLayoutRunnable 22 is posted after
                    // two seconds; the summary below is not built.
                    if (!ok) {
                        ((TextView)text).setText("Download failed.");
                        Runnable run = new DelayedLayoutRunnable(22, this);
                        activity.handler.postDelayed(run, 2000);
                        return;
                    }
                }

                // The track file is read three times: the name for labels, then readDescription
                // and readMisc.
                TrackFile trackFile = new TrackRewriter(this, file, 3);
                String tag = trackFile.readName();
                // Holds at most three '@'-separated labels from the track name. Parts beyond the
                // third are ignored; missing labels stay null and print as "null".
                String tab[] = new String[3];
                // For example "a@b@c@d" gives tab = a, b, c and drops d; "a@" gives tab[0] = "a"
                // and leaves the other two null.
                if (tag != null) {
                    for (int i = 0; i < tab.length && tag != null && !tag.equals(""); i++) {
                        int j = tag.indexOf("@");
                        if (j != -1) {
                            tab[i] = tag.substring(0, j);
                            tag = tag.substring(j + 1);
                        } else {
                            tab[i] = tag;
                            tag = "";
                        }
                    }
                }

                String name = trackFile.readDescription();
                String desc = trackFile.readMisc();

                long start_timestamp = 0;
                long end_timestamp = 0;
                double distance = 0.0;
                double ascent = 0.0;
                int moving_time = 0;
                int break_time = 0;
                int laps = 0;
                int points = 0;
                float avg_hr = 0.0f;
                float max_hr = 0.0f;
                float avg_pwr = 0.0f;
                float max_pwr = 0.0f;
                float avg_cad = 0.0f;
                float max_cad = 0.0f;
                float min_tmp = 0.0f;
                float max_tmp = 0.0f;
                double max_spd = 0.0;
                String misc = null;

                // The text is a ';'-separated key=value list, and commas become dots so decimal
                // commas parse; "dist=12,5; time=3600" gives distance 12.5 and moving_time 3600.
                if (desc != null) {
                    String s[] = desc.split(";");
                    for (int i = 0; i < s.length; i++) {
                        s[i] = s[i].trim().replace(",", ".");
                        try {
                            if (s[i].startsWith("start=")) start_timestamp = Long.parseLong(s[i].substring(6));
                            if (s[i].startsWith("end=")) end_timestamp = Long.parseLong(s[i].substring(4));
                            if (s[i].startsWith("dist=")) distance = Float.parseFloat(s[i].substring(5));
                            if (s[i].startsWith("ascent=")) ascent = Float.parseFloat(s[i].substring(7));
                            if (s[i].startsWith("time=")) moving_time = Integer.parseInt(s[i].substring(5));
                            if (s[i].startsWith("breaks=")) break_time = Integer.parseInt(s[i].substring(7));
                            if (s[i].startsWith("maxspeed=")) max_spd = Float.parseFloat(s[i].substring(9));
                            if (s[i].startsWith("avghrate=")) avg_hr = Float.parseFloat(s[i].substring(9));
                            if (s[i].startsWith("maxhrate=")) max_hr = Float.parseFloat(s[i].substring(9));
                            if (s[i].startsWith("avgpower=")) avg_pwr = Float.parseFloat(s[i].substring(9));
                            if (s[i].startsWith("maxpower=")) max_pwr = Float.parseFloat(s[i].substring(9));
                            if (s[i].startsWith("avgcadence=")) avg_cad = Float.parseFloat(s[i].substring(11));
                            if (s[i].startsWith("maxcadence=")) max_cad = Float.parseFloat(s[i].substring(11));
                            if (s[i].startsWith("mintemp=")) min_tmp = Float.parseFloat(s[i].substring(8));
                            if (s[i].startsWith("maxtemp=")) max_tmp = Float.parseFloat(s[i].substring(8));
                            if (s[i].startsWith("points=")) points = Integer.parseInt(s[i].substring(7));
                            if (s[i].startsWith("laps=")) laps = Integer.parseInt(s[i].substring(5));
                            if (s[i].startsWith("misc=")) misc = s[i].substring(5);
                        } catch (NumberFormatException ex) {
                            activity.logDebug(ex.toString());
                        }
                    }
                }
                // A missing or zero laps value is shown as 1.
                if (laps == 0) laps = 1;

                double avg_spd = 0.0;
                // The speed is in distance units per second, and the display multiplies it by 3.6:
                // 12000 m over 3600 s gives 3.33, shown as 12.0 km/h.
                if (moving_time > 0) avg_spd = distance / moving_time;

                String title;
                if (name != null) {
                    // The name splits at its last colon: "Evening ride:Loop" gives title "Evening
                    // ride" and text "Loop"; without a colon, label is the title.
                    int j = name.lastIndexOf(":");
                    if (j != -1) {
                        title = name.substring(0, j);
                        name = name.substring(j + 1);
                    } else {
                        title = (String)label;
                    }
                } else {
                    title = (String)label;
                }

                String info = "";
                info += "Name:     " + title + "\n";
                info += "Text:     " + name + "\n";
                info += "Label1:   " + tab[0] + "\n";
                info += "Label2:   " + tab[1] + "\n";
                info += "Label3:   " + tab[2] + "\n";

                // Timestamps are seconds, so they are scaled to milliseconds; a missing value of 0
                // formats as the epoch in the device's time zone.
                Date date_start = new Date(start_timestamp * 1000L);
                SimpleDateFormat ymd = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat hms = new SimpleDateFormat("HH:mm:ss");

                info += "Datum:    " + ymd.format(date_start) + "\n";
                info += "Start:    " + hms.format(date_start) + "\n";

                Date date_end = new Date(end_timestamp * 1000L);
                info += "Ende:     " + hms.format(date_end) + "\n";

                // Splits seconds into h:m:s; 3725 seconds becomes 01:02:05.
                int h = moving_time / 3600;
                int m = (moving_time - h * 3600) / 60;
                int s = (moving_time - h * 3600 - m * 60);

                info += "Zeit:     " + String.format(Locale.US, "%02d:%02d:%02d", h, m, s) + "\n";
                h = break_time / 3600;
                m = (break_time - h * 3600) / 60;
                s = (break_time - h * 3600 - m * 60);
                info += "Pausen:   " + String.format(Locale.US, "%02d:%02d:%02d", h, m, s) + "\n";
                info += "Distanz:  " + String.format(Locale.US, "%.2f km", distance / 1000.0) + "\n";
                info += "Aufstieg: " + String.format(Locale.US, "%.0f m", ascent) + "\n";
                info += "Avg-Spd:  " + String.format(Locale.US, "%4.1f km/h", avg_spd * 3.6) + "\n";
                info += "Max-Spd:  " + String.format(Locale.US, "%4.1f km/h", max_spd * 3.6) + "\n";
                info += "Avg-Hrt:  " + String.format(Locale.US, "%3.0f bpm", avg_hr) + "\n";
                info += "Max-Hrt:  " + String.format(Locale.US, "%3.0f bpm", max_hr) + "\n";
                info += "Avg-Pwr:  " + String.format(Locale.US, "%3.0f Watt", avg_pwr) + "\n";
                info += "Max-Pwr:  " + String.format(Locale.US, "%3.0f Watt", max_pwr) + "\n";
                info += "Avg-Cad:  " + String.format(Locale.US, "%3.0f rpm", avg_cad) + "\n";
                info += "Max-Cad:  " + String.format(Locale.US, "%3.0f rpm", max_cad) + "\n";
                info += "Min-Tmp: " + String.format(Locale.US, "%4.1f deg", min_tmp) + "\n";
                info += "Max-Tmp: " + String.format(Locale.US, "%4.1f deg", max_tmp) + "\n";
                info += "Laps:     " + "" + laps + "\n";
                info += "Punkte:   " + "" + points + "\n";
                info += "\n";
                if (misc != null) info += misc + "\n";

                msg = info.substring(0, info.length());
                // The summary goes to the UI through the handler; after a 1.5 s pause the dialog
                // is passed to postDialog.
                activity.handler.post(new UiActionTask(this, msg, 11));
                sleep(1500);
                activity.postDialog((ProgressDialog)progress);
            }
        }
    }

    /**
     * The remaining slots are typed Object because their meaning changes with state; run casts
     * them to what its branch expects.
     */
    public final boolean finishWhenDone;
    public final File file;
    public final Activity activity;
    public final Object payload;
    public final Object progress;
    public final Object text;
    public final Object label;

    /**
     * Fixed by whichever constructor is used; it selects the branch in run.
     */
    public final int state;

    /**
     * Sets up the state-0 track load; sink is kept as payload and later read as a TrackFileReader.
     */
    public StatusViewHolder(sTracksTrack pa, boolean finish, File file, TrackSinkProgress sink,
                                ProgressBar progress, TextView text, DialogBuilder label) {

        super(1);
        this.state = 0;
        this.activity = pa;
        this.finishWhenDone = finish;
        this.file = file;
        this.payload = sink;
        this.progress = progress;
        this.text = text;
        this.label = label;
    }

    /**
     * Sets up the state-1 upload: n is the format, desc is sent as the upload name, v as the
     * description, and b finishes the activity afterwards.
     */
    public StatusViewHolder(TrackListActivity a, String n, File f, ProgressDialog d, String desc, String v, boolean b) {
        super(1);
        this.state = 1;
        this.activity = a;
        this.payload = n;
        this.file = f;
        this.progress = d;
        this.text = desc;
        this.label = v;
        this.finishWhenDone = b;
    }

    /**
     * Sets up the state-2 summary: id is the download and lookup key, and title is used when the
     * track name has no colon.
     */
    public StatusViewHolder(TrackListActivity a, boolean finish, String id, ProgressDialog pd,
                             File f, TextView info, String title) {
        super(1);
        state = 2;
        activity = a;
        finishWhenDone = finish;
        payload = id;
        progress = pd;
        file = f;
        text = info;
        label = title;
    }
}
