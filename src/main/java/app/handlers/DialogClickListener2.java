/*
 * Handles the OK button of four dialogs, chosen by kind: altitude settings (0), HRV settings (1),
 * starting a track replay in GpsService (2), and creating a waypoint (3 or any other value). The
 * constructors map each dialog's widgets onto the same four input fields and one payload object.
 * onClick casts them back to the concrete widget type its kind expects, so a kind and its
 * constructor must agree. The settings kinds save and refresh the display; the waypoint kind
 * writes a .wpt file, may upload it and updates the map overlay.
 */
package app.handlers;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyratia.service.GpsService;
import com.cyratia.share.activity.ActivityTask;
import com.cyratia.stracks.sTracksConfig;
import com.cyratia.stracks.sTracksDialog;
import com.cyratia.stracks.sTracksRoot;

import app.dialog.DialogBuilder;
import app.track.Waypoint;
import pellavan.TracksClient;

import java.io.File;
import java.util.Date;
import java.util.GregorianCalendar;

public final class DialogClickListener2 implements DialogInterface.OnClickListener {
   public final int kind;
   public final sTracksDialog dialog;
   public final TextView firstInput;
   public final TextView secondInput;
   public final TextView thirdInput;
   public final View fourthInput;
   public final Object payload;

   /**
    * Used for kinds 0 and 1. The check boxes fit the TextView fields because CheckBox extends
    * TextView. payload holds the RadioGroup for kind 0 or the upper-limit SeekBar for kind 1.
    */
   public DialogClickListener2(sTracksConfig config, CheckBox checkBox, CheckBox checkBox2, TextView editText, View editText2, View view, int kind) {
      super();

      this.kind =kind;
      this.dialog = config;
      this.firstInput = (TextView)checkBox;
      this.secondInput = (TextView)checkBox2;
      this.thirdInput = (TextView)editText;
      this.fourthInput = editText2;
      this.payload = view;
   }

   /**
    * Replay dialog: payload is the file path handed to GpsService.
    */
   public DialogClickListener2(sTracksDialog dialog, EditText thirdInput, EditText fourthInput, EditText secondInput, CheckBox firstInput, String payload) {
      this.kind = 2;
      this.dialog = dialog;
      this.thirdInput = thirdInput;
      this.fourthInput = fourthInput;
      this.secondInput = secondInput;
      this.firstInput = firstInput;
      this.payload = payload;
   }

   /**
    * Waypoint dialog: thirdInput is the name, fourthInput the longitude, firstInput the latitude
    * and secondInput the altitude. payload is the dialog that is dismissed on success.
    */
   public DialogClickListener2(sTracksDialog dialog, EditText thirdInput, EditText fourthInput, EditText firstInput, EditText secondInput, DialogBuilder payload) {
      this.kind = 3;
      this.dialog = dialog;
      this.thirdInput = thirdInput;
      this.fourthInput = fourthInput;
      this.firstInput = firstInput;
      this.secondInput = secondInput;
      this.payload = payload;
   }

   @Override
   public final void onClick(DialogInterface dialogInterface, int which) {
      Object payload = this.payload;
      TextView secondInput = this.secondInput;
      TextView firstInput = this.firstInput;
      sTracksDialog dialog = this.dialog;


      switch (this.kind) {
         case 0: {
            boolean checked = ((CheckBox)firstInput).isChecked();
            sTracksConfig config = (sTracksConfig)dialog;
            config.useBarometerAltitude = checked;
            boolean gpsAltitude = config.gpsAltitudeEnabled = ((CheckBox)secondInput).isChecked();
            // The barometer is used only if a sensor exists and the user chose it; otherwise GPS
            // altitude is used if ticked, else source 0.
            if (config.barometerSensor != null && config.useBarometerAltitude) {
               config.altitudeSource = 2;
            } else if (gpsAltitude) {
               config.altitudeSource = 1;
            } else {
               config.altitudeSource = 0;
            }

            // Each parse passes the current setting as its default. ascentEps is also copied into
            // altitudeStats.scale.
            float start = config.ascentEps = config.parseFloatOrDefault(((EditText)this.thirdInput).getText(), config.ascentEps);
            config.altitudeStats.scale = start;
            config.srtm3CalibrationDist = config.parseFloatOrDefault(((EditText)this.fourthInput).getText(), config.srtm3CalibrationDist);
            // radio button ids start at 3000
            int index = ((RadioGroup)payload).getCheckedRadioButtonId() - 3000;
            config.showToast(config.selectedMode = sTracksRoot.modes[index], false);
            dialogInterface.dismiss();
            config.saveSettings();
            config.updateDisplay(true);
            break;
         }
         case 1: {
            sTracksConfig config = (sTracksConfig)dialog;
            // The reset command carries the HRV value held before this dialog's new settings are
            // read.
            config.sendCommand("ant_reset_hrv", config.format("%d", config.hrvValue), null);
            config.hrvEnabled = ((CheckBox)firstInput).isChecked();
            config.hrvMode = 0;
            // The third box is checked last, so when both boxes are ticked hrvMode ends up as 2.
            if (((CheckBox)secondInput).isChecked()) {
               config.hrvMode = 1;
            }

            if (((CheckBox)this.thirdInput).isChecked()) {
               config.hrvMode = 2;
            }

            config.hrvMin = ((SeekBar)this.fourthInput).getProgress();
            config.hrvMax = ((SeekBar)payload).getProgress();
            config.saveSettings();
            config.updateDisplay(true);
            break;
         }
         case 2: {
            // The defaults passed are speed 1.0, accuracy 5.0 and start 0.
            float speed = dialog.parseFloatOrDefault(((EditText)this.thirdInput).getText(), 1.0F);
            float accuracy = dialog.parseFloatOrDefault(((EditText)this.fourthInput).getText(), 5.0F);
            int start = dialog.parseIntOrDefault(((EditText)secondInput).getText(), 0);
            boolean skip = ((CheckBox)firstInput).isChecked();
            String file = (String)payload;
            dialog.log("play: file = " + file + "  speed = " + speed);
            Intent intent = new Intent(dialog.appContext, GpsService.class);
            intent.putExtra("cmd", "play");
            intent.putExtra("skip", skip);
            intent.putExtra("file", file);
            intent.putExtra("speed", speed);
            intent.putExtra("start", start);
            intent.putExtra("accuracy", accuracy);
            dialog.startService(intent);
            dialogInterface.dismiss();
            break;
         }

         default: {
            String name = ((EditText)this.thirdInput).getText().toString();
            double longitude = (double)dialog.parseFloatOrDefault(((EditText)this.fourthInput).getText(), 0.0F);
            double latitude = (double)dialog.parseFloatOrDefault(((EditText)firstInput).getText(), 0.0F);
            double altitude = (double)dialog.parseFloatOrDefault(((EditText)secondInput).getText(), 0.0F);
            // An altitude of zero or below shows a toast and returns without saving anything,
            // leaving the dialog open.
            if (altitude <= (double)0.0F) {
               dialog.showToast("Bitte eine Höhe angeben.", false);
            } else {
               Location location1 = new Location("gps");
               location1.setLatitude(latitude);
               location1.setLongitude(longitude);
               location1.setAltitude(altitude);
               Date date = (new GregorianCalendar()).getTime();
               Waypoint waypoint1 = new Waypoint(name, TextUtil.formatDate("yyyy-MM-dd", date), TextUtil.formatDate("HH:mm:ss", date), location1.getLongitude(), location1.getLatitude(), location1.getAltitude());
               // The waypoint is saved as the name plus .wpt in the waypoint folder. When a user
               // name is set, it is sent to the configured server on port 9667 with the stored
               // credentials.
               File uploader2 = new File(dialog.waypointFolder, TextUtil.concatTwo(name, ".wpt"));
               waypoint1.save(uploader2);
               if (!dialog.userName.equals("")) {
                  TracksClient client = new TracksClient(dialog, dialog.clientVersion);
                  client.host = dialog.serverHost;
                  client.port = 9667;
                  client.user = dialog.userName;
                  client.password = dialog.password;
                  new ActivityTask(dialog, client, uploader2).run();
               }

               // The name "Home" is special: it becomes the home location and the overlay's marker
               // instead of an ordinary waypoint entry.
               if (name.equals("Home")) {
                  dialog.homeLocation = location1;
                  dialog.trackOverlay.markerLocation = location1;
               } else {
                  TrackOverlay map = dialog.trackOverlay;
                  String title = (String)waypoint1.title;
                  Location point = (Location)waypoint1.location;
                  map.waypointNames.add(title);
                  map.addPoint(map.waypoints, point, false, true);
               }

               // Only this branch dismisses through the payload DialogBuilder rather than through
               // dialogInterface.
               dialog.mapView.postInvalidate();
               ((DialogBuilder) payload).dismiss();
            }
         }
      }

   }
}
