/*
 * Handles dialog button clicks on the configuration screen; the mode chosen at construction
 * selects the action and the clicked button index is ignored. The modes reset to defaults, save,
 * open sensor help, or close a pending dialog; any other value starts scanning or asks before
 * restarting it.
 */
package app.handlers;

import android.content.DialogInterface;
import android.widget.CheckBox;

import app.dialog.DialogBuilder;
import com.cyratia.share.activity.DeleteConfirmListener;
import com.cyratia.share.activity.DismissDialogListener;
import com.cyratia.stracks.sTracksConfig;

public final class ConfigDialogClickListener implements DialogInterface.OnClickListener
{
   public final int mode;
   public final sTracksConfig config;

   public ConfigDialogClickListener(sTracksConfig config, int mode)
   {
      this.mode=mode;
      this.config=config;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which)
   {
      switch(mode)
      {
         // Views are refreshed from the reset values before saving, so the screen and the stored
         // settings agree before the sensors restart.
         case 0:config.resetDefaults();
            config.updateViews();
            config.saveSettings();
            config.restartSensors(true);
            dialog.dismiss();
            break;
         case 1:config.saveSettings();
            dialog.dismiss();
            break;
         // Unlike the other modes, this one leaves the dialog open.
         case 2:config.openHelp("sensors.html");
            break;
         // Clearing pendingDialog before dismissing drops config's reference to this dialog.
         case 3:config.pendingDialog = null;
            dialog.dismiss();
            break;
         // With antActive false, scanning starts at once; otherwise the user first confirms a
         // restart in a new dialog.
         default:if (!config.antActive)
               config.startScanning();
            else
            {
               DialogBuilder dialogBuilder = new DialogBuilder(config, "ANT+  Reset");
               dialogBuilder.message = "Restart Scanning";
               CheckBox checkBox = dialogBuilder.createCheckBox();
               checkBox.setTextSize(18);
               checkBox.setText(" disconnect devices");
               // Unchecked by default, so confirming only restarts scanning unless the user ticks
               // the box; DeleteConfirmListener receives the box so it can read its state.
               checkBox.setChecked(false);
               dialogBuilder.setContentView(checkBox);
               config.applyPadding(checkBox, 10);
               dialogBuilder.setSecondButton(config.okLabel, new DeleteConfirmListener(config, checkBox, 6));
               dialogBuilder.setFirstButton(config.cancelLabel, new DismissDialogListener(3));
               dialogBuilder.showDialog(false);
            }
      }
   }
}
