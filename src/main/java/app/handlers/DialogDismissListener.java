/*
 * Runs the confirm action for several dialogs, with mode deciding how the untyped target is cast
 * and used. A target of the wrong type for its mode fails with ClassCastException.
 */
package app.handlers;

import android.content.DialogInterface;

import app.tracks.GattEventReceiver;
import com.cyratia.activity.BluetoothControlActivity;
import com.cyratia.activity.WayPointListActivity;
import com.cyratia.stracks.sTracksDialog;

public final class DialogDismissListener implements DialogInterface.OnClickListener
{
   public final int mode;
   public final Object target;

   public DialogDismissListener(int mode, Object target)
   {
      this.mode=mode;
      this.target=target;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which)
   {
      switch(mode)
      {
         // The target is a DialogClickListener whose activity is an sTracksDialog; the selection
         // is applied before the dialog closes.
         case 0:sTracksDialog activity=(sTracksDialog)((DialogClickListener)target).activity;
            activity.applySelection();
            dialog.dismiss();
            break;
         // Finishes the Bluetooth screen held by the receiver and does not dismiss the dialog
         // itself.
         case 1:((BluetoothControlActivity)((GattEventReceiver)target).target).finish();
            break;
         case 2:((WayPointListActivity)target).reloadWayPoints();
            dialog.dismiss();
            break;
         default:UpdateChecker checker=(UpdateChecker)target;

            // Exactly one of checking or downloading is set, depending on updateRequested; then
            // the checker's own progress dialog is closed rather than the clicked one.
            if (checker.updateRequested)
               checker.checking=true;
            else
               checker.downloading=true;
            
            checker.progressDialog.dismiss();
      }
   }
}
