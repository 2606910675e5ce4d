/*
 * Click handler for menu entries: mode 0 opens a fixed web address, mode 1 the help index page,
 * and any other mode the activity's start page.
 */
package app.handlers;

import android.view.View;

import com.cyratia.stracks.sTracksActivity;

public final class MenuClickListener implements View.OnClickListener
{
   public final int mode;
   public final sTracksActivity activity;

   public MenuClickListener(sTracksActivity activity, int mode)
   {
      this.mode=mode;
      this.activity=activity;
   }

   @Override
   public final void onClick(View view)
   {
      switch(mode)
      {
         case 0:activity.openUrl("http://www.appvendor.example/tracks");
            break;
         case 1:activity.openHelp("index.html");
            break;
         // startPage is read at click time, not when the listener is built.
         default:activity.openDocument(activity.startPage);
      }
   }
}
