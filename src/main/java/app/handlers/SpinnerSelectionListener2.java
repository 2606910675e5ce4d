/*
 * Copies the chosen spinner entry from a parallel string array into config.mapTileSource.
 */
package app.handlers;

import android.view.View;
import android.widget.AdapterView;

import com.cyratia.stracks.sTracksConfig;

public final class SpinnerSelectionListener2 implements AdapterView.OnItemSelectedListener
{
   public final sTracksConfig config;
   public final String[] values;

   public SpinnerSelectionListener2(sTracksConfig config, String[] values)
   {
      this.config=config;
      this.values=values;
   }

   @Override
   public final void onItemSelected(AdapterView adapter, View view, int location, long id)
   {
      // The position indexes values directly, so values must list entries in the spinner's order
      // and hold at least as many items.
      String string=values[location];
      config.mapTileSource=string;
   }

   /**
    * Leaves mapTileSource unchanged when the selection goes away.
    */
   @Override
   public final void onNothingSelected(AdapterView adapter)
   {
   }
}
