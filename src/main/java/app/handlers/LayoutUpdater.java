/*
 * Runnable that makes one small UI change on an sTracksLayout, chosen by mode, so the change can
 * be posted to the UI thread. It scrolls to the top, shows the overlay, or switches the fold
 * button icon.
 */
package app.handlers;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.cyratia.stracks.R;
import com.cyratia.stracks.sTracksLayout;

public final class LayoutUpdater implements Runnable
{
   public final int mode;
   public final sTracksLayout layout;

   public LayoutUpdater(sTracksLayout layout, int mode)
   {
      this.mode=mode;
      this.layout=layout;
   }

   @Override
   public final void run()
   {
      switch(mode)
      {
         // Smoothly scrolls back to the top-left corner.
         case 0:layout.scrollView.smoothScrollTo(0, 0);
            break;
         case 1:layout.overlayView.setVisibility(View.VISIBLE);
            layout.getWindow();
            break;
         // Mode 2 shows the unfold-more icon and any mode above 2 shows unfold-less, so these two
         // modes swap the button between its two icons.
         case 2:Drawable drawable2 = layout.getDrawable(R.drawable.unfold_more);
            layout.foldButton.setImageDrawable(drawable2);
            break;
         default:Drawable drawable = layout.getDrawable(R.drawable.unfold_less);
            layout.foldButton.setImageDrawable(drawable);
      }
   }
}
