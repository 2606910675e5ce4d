/*
 * Handles a dialog choice whose action is fixed by the which value given at construction, not by
 * the clicked index. Options 0 and 2 return RESULT_OK to the caller with an "extra_login" value of
 * 1 or 2 and finish the TrackListActivity. Every other option reloads the list in mode 0.
 */
package app.tracks;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.cyratia.activity.TrackListActivity;

public final class DialogChoiceListener implements DialogInterface.OnClickListener
   {
   public final int which;
   public final TrackListActivity activity;

   public DialogChoiceListener(TrackListActivity activity, int which)
      {
      this.which = which;
      this.activity = activity;
      }


   @Override
   public final void onClick(DialogInterface dialog, int item)
      {
      switch (which)
         {
         case 0:

            Intent result = new Intent();
            result.putExtra("extra_login", 1);
            activity.setResult(Activity.RESULT_OK, result);
            activity.finish();

            break;

         case 1:
            activity.refreshList(0, false);
            break;

         case 2:
            Intent intent = new Intent();
            intent.putExtra("extra_login", 2);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
            break;

         case 3:
         default:
            activity.refreshList(0, false);
            break;
         }
      // Runs after every branch, so the dialog is closed whichever action was taken.
      dialog.dismiss();
      }
   }
