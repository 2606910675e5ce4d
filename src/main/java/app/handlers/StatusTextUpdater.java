/*
 * Runnable posted by MapLayer to update the main screen's map status labels on the UI thread. Mode
 * 0 writes the top label and any other mode the bottom label, both with the given colour and text.
 * A "Radar" prefix adds a grey background and a radar icon to the top label. A "LOGO" prefix swaps
 * the bottom label for a logo image.
 */
package app.handlers;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.cyratia.stracks.R;
import com.cyratia.stracks.sTracksLayout;

public final class StatusTextUpdater implements Runnable
{
   public final int mode;
   /**
    * Its activity must be an sTracksLayout, since every step casts it.
    */
   public final MapLayer owner;
   public final String text;
   public final int color;

   public StatusTextUpdater(MapLayer owner, String text, int color, int mode)
   {
      this.mode=mode;
      this.owner=owner;
      this.text=text;
      this.color=color;
   }

   @Override
   public final void run()
   {
      switch(mode)
      {
         // Only a "Radar" prefix gets the grey background and icon; any other text clears both, so
         // earlier radar styling does not remain.
         case 0:if (text.startsWith("Radar"))
            {
               ((sTracksLayout)owner.activity).topLabel.setBackgroundColor(Color.LTGRAY);
               sTracksLayout layout=(sTracksLayout)owner.activity;
               // icon depends on the sign of the map's radar state
               int icon=layout.mapView.radarFrameOffset<0 ? R.drawable.radar_on : R.drawable.radar_off;
               // The icon sits to the right of the text, padded by 10 times the pixel size of 1
               // dp.
               int dp=layout.dpToPx(1.0f);
               Drawable drawable=layout.getDrawable(icon);
               layout.topLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
               layout.topLabel.setCompoundDrawablePadding(dp*10);
            }
            else
            {
               ((sTracksLayout)owner.activity).topLabel.setBackgroundColor(Color.TRANSPARENT);
               ((sTracksLayout)owner.activity).topLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

            ((sTracksLayout)owner.activity).topLabel.setTextColor(color);
            ((sTracksLayout)owner.activity).topLabel.setText(text);
            break;
         // A "LOGO" prefix hides the bottom label and shows the logo. The exact tags "LOGO:GOOGLE"
         // and "LOGO:HERE" choose the image, and any other LOGO text keeps the image already set.
         default:if (text.startsWith("LOGO"))
            {
               ((sTracksLayout)owner.activity).logoView.setVisibility(View.VISIBLE);
               ((sTracksLayout)owner.activity).bottomLabel.setVisibility(View.GONE);

               if (text.equals("LOGO:GOOGLE"))
                  ((sTracksLayout)owner.activity).logoView.setImageResource(R.drawable.google);
               else if (text.equals("LOGO:HERE"))
                  ((sTracksLayout)owner.activity).logoView.setImageResource(R.drawable.here);
            }
            else
            {
               ((sTracksLayout)owner.activity).logoView.setVisibility(View.GONE);
               ((sTracksLayout)owner.activity).bottomLabel.setVisibility(View.VISIBLE);
            }
            
            ((sTracksLayout)owner.activity).bottomLabel.setTextColor(color);
            ((sTracksLayout)owner.activity).bottomLabel.setText(text);
      }
   }
}
