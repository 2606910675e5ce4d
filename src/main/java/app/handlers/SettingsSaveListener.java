/*
 * Applies the track settings dialog. Each text field is parsed with the current setting as its
 * default and written into config. Where the altitude stats or the track overlay keep their own
 * copy, the value is mirrored there too. Then the settings are saved, the display is refreshed and
 * the dialog is dismissed.
 */
package app.handlers;

import android.content.DialogInterface;
import android.text.Editable;
import android.widget.EditText;

import com.cyratia.stracks.sTracksConfig;

import app.dialog.DialogBuilder;

public final class SettingsSaveListener implements DialogInterface.OnClickListener {
   public final sTracksConfig config;
   public final EditText startField;
   public final EditText endField;
   public final EditText heightField;
   public final EditText durationField;
   public final EditText latField;
   public final EditText lonField;
   public final EditText offsetField;
   public final DialogBuilder dialog;

   public SettingsSaveListener(sTracksConfig config, EditText startField, EditText endField, EditText heightField,
                               EditText durationField, EditText latField, EditText lonField, EditText offsetField,
                               DialogBuilder dialog) {
      this.config = config;
      this.startField = startField;
      this.endField = endField;
      this.heightField = heightField;
      this.durationField = durationField;
      this.latField = latField;
      this.lonField = lonField;
      this.offsetField = offsetField;
      this.dialog = dialog;
   }

   @Override
   public final void onClick(DialogInterface dialogInterface, int which) {
      Editable text = this.startField.getText();
      sTracksConfig config = this.config;
      // ascentEps and pointMinDist are copied into altitudeStats as scale and threshold.
      float start = config.ascentEps = config.parseFloatOrDefault(text, config.ascentEps);
      config.altitudeStats.scale = start;
      float end = config.pointMinDist = config.parseFloatOrDefault(this.endField.getText(), config.pointMinDist);
      config.altitudeStats.threshold = end;
      config.accuracyFilter = config.parseFloatOrDefault(this.heightField.getText(), config.accuracyFilter);
      // the field shows seconds, the setting is kept in milliseconds
      config.breakLimit = (long)(config.parseFloatOrDefault(this.durationField.getText(), config.breakLimit / 1000.0F) * 1000.0F);
      config.srtm3CalibrationDist = config.parseFloatOrDefault(this.latField.getText(), config.srtm3CalibrationDist);
      config.trackSimplifyEps = config.parseFloatOrDefault(this.lonField.getText(), config.trackSimplifyEps);
      int offset = config.trackSimplifyBound = config.parseIntOrDefault(this.offsetField.getText(), config.trackSimplifyBound);
      TrackOverlay map = config.trackOverlay;
      // The simplify epsilon also sets the overlay's default width. The bound reaches the
      // overlay's maxPoints only when apiLevel is at least 32.
      map.defaultWidth = config.trackSimplifyEps;
      if (config.apiLevel >= 32.0F) {
         map.maxPoints = offset;
      }

      config.saveSettings();
      config.updateDisplay(true);
      this.dialog.dismiss();
   }
}
