/*
 * Handles the positive button of four dialogs, and mode decides which one. Map settings (0) apply
 * the storage folder, overlay options and line widths to the config and save them. Reset (1)
 * deletes the state file and sensor connections. Track choice (2) may copy the track under a new
 * name, then returns its path to the caller. Waypoint deletion removes a file from disk and from
 * the list. The three Object fields hold different types for each constructor and onClick casts
 * them to match, so a mode passed to the first constructor must be 0 or 1.
 */
package app.handlers;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import app.dialog.DialogBuilder;

import com.cyratia.activity.TrackListActivity;
import com.cyratia.activity.WayPointListActivity;
import com.cyratia.share.activity.BackgroundTask;
import com.cyratia.share.compat.Activity;
import com.cyratia.stracks.sTracksConfig;
import com.cyratia.stracks.sTracksDialog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public final class DialogActionListener2 implements DialogInterface.OnClickListener {

    /**
     * Picks the branch in onClick: 0 map settings, 1 reset, 2 track list choice, any other value
     * waypoint deletion.
     */
    public final int mode;
    public final Activity owner;
    public final CheckBox checkBox;
    /**
     * primary, secondary and tertiary change type with the mode; the casts in onClick rely on what
     * the matching constructor stored.
     */
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;

    // mode = 0 (map settings) or mode = 1 (reset)
    public DialogActionListener2(sTracksDialog activity, CheckBox checkBox,
                                                   CheckBox box1, CheckBox box2, Object extra, int mode) {
        super();
        this.mode = mode;
        this.owner = activity;
        this.checkBox = checkBox;
        primary = box1;
        secondary = box2;
        tertiary = extra;              // Check box (mode 0) or the actual Dialog (mode 1)
    }

    // mode = 2
    public DialogActionListener2(TrackListActivity activity, File outFile,
                                                   EditText editText, DialogBuilder dialog, CheckBox cbWaypoint) {
        super();
        mode = 2;
        this.owner = activity;
        primary = outFile;
        this.secondary = editText;
        tertiary = dialog;         // The actual Dialog
        this.checkBox = cbWaypoint;
    }

    // mode = 3
    public DialogActionListener2(WayPointListActivity activity, File outFile,
                                                   DialogBuilder dialog, CheckBox checkBox, String s) {
        super();
        mode = 3;
        this.owner = activity;
        primary = outFile;
        secondary = dialog;         // The actual Dialog
        this.checkBox = checkBox;
        tertiary = s;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        File f;
        switch (mode) {
            case 0:
                sTracksConfig config = (sTracksConfig) owner;
                // The folder is switched only when the box differs from the stored setting, so an
                // unchanged box leaves the tile cache where it is.
                if (config.mapExternalSd != checkBox.isChecked()) {
                    config.mapExternalSd = checkBox.isChecked();
                    // Choosing the external maps folder while it is null falls back to the default
                    // folder, even though mapExternalSd stays true.
                    if (config.mapExternalSd && config.externalMapsFolder != null) {
                        config.mapView.cacheDir = config.externalMapsFolder;
                        config.externalMapsFolder.mkdirs();
                        // After cacheDir changes, the map source is set again under its current
                        // name and a redraw is posted.
                        config.mapView.setMapSource(config.mapView.mapName);
                        config.mapView.postInvalidate();
                    } else {
                        config.mapView.cacheDir = config.mapsFolder;
                        config.mapsFolder.mkdirs();
                        config.mapView.setMapSource(config.mapView.mapName);
                        config.mapView.postInvalidate();

                    }
                }
                // The three boxes are copied to config first and from there to the overlay, so the
                // saved settings and the drawn map agree.
                config.mapShowWaypoints = ((CheckBox) primary).isChecked();
                config.mapSrtm3Points = ((CheckBox) secondary).isChecked();
                config.mapCalibrationPoints = ((CheckBox) tertiary).isChecked();

                config.trackOverlay.showLabels = config.mapShowWaypoints;
                config.trackOverlay.showGrid = config.mapSrtm3Points;
                config.trackOverlay.showExtraPoints = config.mapCalibrationPoints;
                // Overlay widths and radius are stored at half the configured value; a track width
                // of 6 draws as 3.0f.
                config.trackOverlay.auxLineWidth = config.mapCourseWidth * 0.5f;
                config.trackOverlay.lineWidth = config.mapTrackWidth * 0.5f;
                config.trackOverlay.auxColor = config.mapCourseColor;
                config.trackOverlay.markerRadius = config.mapPointWidth * 0.5f;

                // setMapMode is called with the current mode once the overlay has changed;
                // overlays, status and saved settings are then refreshed before the dialog closes.
                config.setMapMode(config.mapMode);
                config.mapView.invalidate();

                config.refreshOverlays();
                config.refreshStatus();
                config.saveSettings(true);
                dialog.dismiss();

                break;
            case 1:
                sTracksDialog activity = (sTracksDialog) owner;
                // The first box deletes the state file.
                if (checkBox.isChecked()) activity.stateFile.delete();
                // The second box disconnects every sensor through the service and clears all five
                // saved connections; heart rate and power also lose their ids.
                if (((CheckBox) primary).isChecked()) {

                    activity.sendServiceCommand("bt_disconnect", "all", "");

                    activity.btHrateConnectName = "";
                    activity.btHrateConnectAddress = "";
                    activity.hrtId = "";
                    activity.hrtType = 0;

                    activity.hrtInfo = "";
                    activity.btPowerConnectName = "";
                    activity.btPowerConnectAddress = "";
                    activity.pwrId = "";
                    activity.pwrType = 0;

                    activity.pwrInfo = "";
                    activity.btCadenceConnectName = "";
                    activity.btCadenceConnectAddress = "";
                    activity.cadType = 0;

                    activity.cadInfo = "";
                    activity.btTempConnectName = "";
                    activity.btTempConnectAddress = "";
                    activity.tmpType = 0;

                    activity.tmpInfo = "";
                    activity.btFitnessConnectName = "";
                    activity.btFitnessConnectAddress = "";
                    activity.fitType = 0;

                    activity.fitInfo = "";

                    activity.saveSettings(true);
                }

                // With the third box unchecked the dialog simply closes. When it is checked,
                // BackgroundTask 9 is launched with this listener and the dialog is not dismissed
                // here.
                if (!((CheckBox) secondary).isChecked()) {
                    ((DialogBuilder) tertiary).dismiss();
                }
                else {
                    new BackgroundTask(9, this).launch();
                }
                break;
            case 2:
                TrackListActivity trackList = (TrackListActivity) owner;
                f = (File) primary;

                // In courses mode the chosen file is returned unchanged; otherwise it is first
                // copied into trackDir under the typed name.
                if (!trackList.coursesMode) {
                    String s1 = ((EditText) secondary).getText().toString();
                    // Example: typing Ride gives Ride.trk in trackDir.
                    String s2 = TextUtil.concatStrings(s1, ".trk");
                    File f2 = new File(trackList.trackDir, s2);

                    try {

                        BufferedReader r = new BufferedReader(new FileReader(f));
                        BufferedWriter w = new BufferedWriter(new FileWriter(f2, false));

                        // Copy
                        String line;
                        // The source's first line is replaced by "T" plus the typed name, e.g.
                        // TRide, and every later line is copied as is. getText().toString() is
                        // never null, so the replacement always happens.
                        line = r.readLine();
                        if (s1 != null) line = "T" + s1;
                        w.write(line);
                        w.newLine();
                        while ((line = r.readLine()) != null) {
                            w.write(line);
                            w.newLine();
                        }
                        r.close();
                        w.close();

                    } catch (Exception e) { }
                    // Any exception during the copy is caught above, and the returned path still
                    // switches to the new file.
                    f = f2;
                }
                final DialogBuilder dialog2 = (DialogBuilder) tertiary;
                dialog2.dismiss();

                Intent intent = new Intent();
                intent.putExtra("extra_file_path", f.getAbsolutePath());
                // extra_course is 2 when the box is checked and 1 otherwise.
                if (checkBox.isChecked()) {
                    intent.putExtra("extra_course", 2);
                } else {
                    intent.putExtra("extra_course", 1);
                }
                trackList.logDebug("EXTRA_COURSE: " + f.getAbsolutePath());
                // The caller receives RESULT_OK with the path, and this activity closes.
                trackList.setResult(Activity.RESULT_OK, intent);
                trackList.finish();
                break;
            default:
                // Any mode other than 0 to 2 lands here. The waypoint file is deleted, removed
                // from the list by equality, and the adapter is refreshed before the dialog
                // closes.
                File wpFile = (File) primary;
                wpFile.delete();

                WayPointListActivity wayPointList = (WayPointListActivity) owner;
                wayPointList.wayPoints.remove(wpFile);
                wayPointList.adapter.notifyDataSetChanged();

                final DialogBuilder dialog3 = (DialogBuilder) secondary;
                dialog3.dismiss();

                // When the box is checked, BackgroundTask 16 is launched with this listener after
                // the dialog closes.
                if (checkBox.isChecked()) {
                    new BackgroundTask(16, this).launch();
                }
                break;
        }
    }
}
