package app.handlers;

import android.app.Activity;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.cyratia.activity.TrackListActivity;
import com.cyratia.activity.WayPointMapActivity;
import com.cyratia.share.activity.BackgroundTask;
import com.cyratia.stracks.sTracksAccount;
import com.cyratia.stracks.sTracksActivity;
import com.cyratia.stracks.sTracksConfig;
import com.cyratia.stracks.sTracksInit;
import com.cyratia.stracks.sTracksLayout;
import com.cyratia.stracks.sTracksRoot;

import pellavan.TracksClient;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Button or list listener of several dialogs; kind selects the job and how widgets, extra and
 * holder are cast. Buttons close their dialog by themselves, list items do not.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final Object widgets;
    public final Object extra;
    public final Object holder;
    public final int kind;

    public DialogClickListener(Activity activity, Object widgets, Object extra, Object holder, int kind) {
        this.activity = activity;
        this.widgets = widgets;
        this.extra = extra;
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0: {
                // login: SyncTask mode 0 connects with the typed account and closes the dialog on
                // success
                TracksClient client = (TracksClient)this.holder;
                // The user name is trimmed but the password is not, so its spaces are kept.
                client.user = ((EditText)this.widgets).getText().toString().trim();
                client.password = ((EditText)this.extra).getText().toString();
                // The dialog is passed on so SyncTask can close it once the login succeeds.
                new SyncTask(this, client.user, client.password, dialog, 0).execute();
                break;
            }
            case 1: {
                // sensor servers: a checked id less its group's base indexes the server list
                sTracksConfig config = (sTracksConfig)this.activity;
                // Each group's ids start at 1000, 3000 and 4000, so id 1002 picks pwrDevice[2];
                // each group must have a checked button, as -1 gives a negative index.
                config.selectedPwrDevice = sTracksRoot.pwrDevice[((RadioGroup)this.widgets).getCheckedRadioButtonId() - 1000];
                config.selectedCadDevice = sTracksRoot.cadDevice[((RadioGroup)this.extra).getCheckedRadioButtonId() - 3000];
                config.selectedHrDevice = sTracksRoot.hrDevice[((RadioGroup)this.holder).getCheckedRadioButtonId() - 4000];
                config.saveSettings(true);
                break;
            }
            // which indexes ids, so the list must be in the order of the dialog's items.
            case 2: {
                // device list: connect the picked id, as selectDevice does for a single one
                ArrayList ids = (ArrayList)this.holder;
                ((sTracksConfig)this.activity).sendCommand("ant_connect", (String)this.extra, (String)ids.get(which));
                dialog.dismiss();
                break;
            }
            case 3: {
                // zoom levels: download the checked levels' tiles in the background
                new BackgroundTask(6, this).execute();
                break;
            }
            case 4: {
                // calibration: send the entered altitude, and add a waypoint when asked
                sTracksLayout layout = (sTracksLayout)this.activity;
                String value = ((EditText)this.widgets).getText().toString().trim();
                try {
                    // Parsing only checks the text; it is sent as typed, and forms such as "1e2"
                    // or "NaN" also pass.
                    Float.parseFloat(value);
                    layout.sendCommand("baro_calibrate", value, null);
                } catch (NumberFormatException e) {
                    layout.showNotice("No Calibration", false);
                }
                // The waypoint is added whether or not the calibration was sent.
                if (((CheckBox)this.holder).isChecked()) {
                    ((sTracksInit)layout).addWayPoint(((EditText)this.extra).getText().toString(), true);
                }
                break;
            }
            case 6: {
                // upload of one track to the checked services
                TrackListActivity tla = (TrackListActivity)this.activity;
                File file = (File)this.extra;
                // The two check boxes are independent, so one track can go to both services.
                if (((CheckBox)this.widgets).isChecked()) {
                    // uploadTracks takes a list, so the single file is wrapped in one.
                    ArrayList list = new ArrayList();
                    list.add(file);
                    tla.uploadTracks(list, false, false);
                }
                if (((CheckBox)this.holder).isChecked()) {
                    tla.uploadFit(file);
                }
                break;
            }
            case 7: {
                // label list: the picked label goes into the field
                ((EditText)this.widgets).setText(((String[])this.extra)[which]);
                dialog.dismiss();
                break;
            }
            case 8: {
                // track edit cancelled: an import drops its file
                TrackListActivity tla = (TrackListActivity)this.activity;
                // A non-null widgets marks an imported track, whose file in extra is deleted.
                if (this.widgets != null) {
                    ((File)this.extra).delete();
                    tla.selectedTrackFile = null;
                }
                // The list is refreshed whether or not a file was dropped.
                tla.refreshList(0, false);
                break;
            }
            case 9: {
                // details of a server or Strava entry: download it; the details file is named
                // after the entry
                TrackListActivity tla = (TrackListActivity)this.activity;
                ArrayList list = new ArrayList();
                // Every ".trk" is removed from the name, so "ride.trk" becomes "ride" in
                // currentDir.
                list.add(new File(tla.currentDir, ((File)this.extra).getName().replace(".trk", "")));
                tla.downloadTracks(list, tla.currentDir == tla.stravaDir ? "Strava" : "sTracks");
                break;
            }
            case 10: {
                // upload service chooser: 0 sTracks, 1 Strava
                TrackListActivity tla = (TrackListActivity)this.activity;
                // Any choice other than 0 goes to Strava.
                if (which == 0) {
                    tla.showUploadDialog((ArrayList)this.widgets, "sTracks");
                } else {
                    tla.showUploadDialog((ArrayList)this.extra, "Strava");
                }
                dialog.dismiss();
                break;
            }
            // Every kind not listed above comes here, and any kind other than 5 is handled as the
            // waypoint map.
            default: {
                // place search, 5 on the main map and 11 on the waypoint map: the map centres on
                // the first address found for "name, place"
                String name = ((EditText)this.widgets).getText().toString().trim();
                // Typing "Summit" and "Town" gives the query "Summit, Town".
                String query = name + ", " + ((EditText)this.extra).getText().toString().trim();
                List<Address> found;
                try {
                    // Only the first match is asked for; an IOException counts as nothing found.
                    found = ((Geocoder)this.holder).getFromLocationName(query, 1);
                } catch (IOException e) {
                    found = null;
                }
                boolean none = found == null || found.isEmpty();
                if (this.kind == 5) {
                    sTracksActivity tracks = (sTracksActivity)this.activity;
                    if (none) {
                        tracks.showNotice("Not found: " + query, false);
                        // break leaves the switch, so the dialog is still dismissed below.
                        break;
                    }
                    double lat = found.get(0).getLatitude();
                    double lon = found.get(0).getLongitude();
                    // The box reaches 0.01 degrees each way, about 1.1 km north and south of the
                    // match.
                    tracks.mapView.zoomToBox(lat - 0.01, lon - 0.01, lat + 0.01, lon + 0.01);
                } else {
                    WayPointMapActivity map = (WayPointMapActivity)this.activity;
                    if (none) {
                        map.showMessage("Not found: " + query);
                        break;
                    }
                    double lat = found.get(0).getLatitude();
                    double lon = found.get(0).getLongitude();
                    // The waypoint takes only the typed name, without the place.
                    map.waypointName = name;
                    map.waypointOverlay.centerLat = lat;
                    map.waypointOverlay.centerLon = lon;
                    map.mapView.zoomToBox(lat - 0.01, lon - 0.01, lat + 0.01, lon + 0.01);
                }
                break;
            }
        }
        // the login (0) is closed by its SyncTask once the server accepts it
        if (this.kind != 0) dialog.dismiss();
    }
}
