/*
 * Tile map view shared by two screens, with kind fixed by the constructor: 0 for the main tracking
 * screen and 1 for the waypoint map. Each override switches on kind to route gestures to a
 * TouchGestureListener and to send log lines, labels and messages to the owning activity. Label
 * updates are posted as runnables to a view of that activity, so they run on its UI thread. Kind 1
 * also puts the coordinates of a label lookup in the title and records the altitude at the
 * waypoint overlay's centre.
 */
package app.handlers;

import android.content.Context;
import android.view.MotionEvent;

import app.map.TileMapView;
import app.tracks.LabelUpdater;
import com.cyratia.activity.WayPointMapActivity;
import com.cyratia.share.compat.Activity;
import com.cyratia.stracks.sTracksActivity;
import com.cyratia.stracks.sTracksLayout;

import java.io.File;
import java.util.Locale;

public final class MapLayer extends TileMapView
{
   public final int kind;
   /**
    * Typed as the shared Activity base; each method casts it to sTracksLayout for kind 0 or to
    * WayPointMapActivity for kind 1.
    */
   public final Activity activity;
   public final TouchGestureListener touchHandler;

   public MapLayer(sTracksActivity activity, sTracksActivity context, String providerName, File cacheRoot)
{
   super(context, providerName, cacheRoot);
   this.kind = 0;
   this.activity = activity;
   // Kind 0 hands the activity to the gesture listener with mode 0.
   this.touchHandler = new TouchGestureListener(activity, 0);}

   public MapLayer(WayPointMapActivity activity, Context context, String providerName, File cacheRoot)
{
   super(context, providerName, cacheRoot);
   this.kind = 1;
   this.activity = activity;
   // Kind 1 hands this map view itself to the gesture listener with mode 1.
   this.touchHandler = new TouchGestureListener(this, 1);}

@Override
public final boolean handleGesture(MotionEvent event)
{
   switch (this.kind)
   {
      case 1:
         // No view is passed, so the gesture listener works from the event alone.
         return this.touchHandler.onTouch(null, event);
   }
   return this.touchHandler.onTouch(null, event);
}

@Override
public void debugLog(String message)
{
   // Only kind 0 writes log messages; kind 1 drops them. TileMapView's constructor logs before
   // this layer has its activity, and those lines are dropped too.
   switch (this.kind)
   {
      case 0:
         // The cast requires a kind 0 activity to be an sTracksLayout.
         if (this.activity != null) ((sTracksLayout) this.activity).writeLog(message);
         return;
   }
}

@Override
public String labelAt(double latitude, double longitude)
{
   switch (this.kind)
   {
      // Kind 0 keeps the base class label.
      default:return super.labelAt(latitude, longitude);
      case 1:String local = "format error";
         WayPointMapActivity mapActivity = (WayPointMapActivity) this.activity;
         String coords = "format error";
         // on a formatting failure the fallback text is kept
         try {
            coords = String.format(Locale.US, "    %.5f / %.5f", latitude, longitude);
         } catch (Exception e) {}
         // The title becomes the activity title followed by the coordinates to five decimals, e.g.
         // 48.1, 11.5 gives title + "    48.10000 / 11.50000".
         mapActivity.titleView.setText(mapActivity.title + coords);
         double altitude = 0;
         if (mapActivity.srtmTask != null)
            altitude = mapActivity.srtmTask.getAltitude(latitude, longitude);
         // With no srtmTask, or with an altitude of zero or below, the label is empty; otherwise
         // it shows whole metres, e.g. 523.6 gives "524 m".
         if (altitude <= 0)
            local = "";
         else
         {
            try {
               local = String.format(Locale.US, "%.0f m", altitude);
            } catch (Exception e) {}
         }
         return local;
   }
}

@Override
public boolean onTouchEvent(MotionEvent event)
{
   switch (this.kind)
   {
      case 0:
         return super.onTouchEvent(event);
   }
   // Before the base class handles the event, the altitude under the overlay centre is looked up
   // and stored, with negative values clamped to 0.
   WayPointMapActivity mapActivity = (WayPointMapActivity) this.activity;
   double longitude = mapActivity.waypointOverlay.centerLon;
   double latitude = mapActivity.waypointOverlay.centerLat;
   double altitude = 0;
   if (mapActivity.srtmTask != null)
      altitude = mapActivity.srtmTask.getAltitude(latitude, longitude);
   if (altitude < 0)
      altitude = 0;
   mapActivity.waypointOverlay.altitude = altitude;
   super.onTouchEvent(event);
   // Kind 1 reports every event as consumed, whatever the base class returned.
   return true;
}

@Override
public final void showTopLabel(String str, int paramInt)
{
   switch (this.kind)
   {
      // Mode 0 makes the updater write the top label; showBottomLabel passes mode 1.
      case 0:((sTracksLayout)this.activity).mainView.post(new StatusTextUpdater(this, str, paramInt, 0));
         break;
      // The argument order, (int, String) here and (String, int) for the bottom label, selects
      // which LabelUpdater constructor runs.
      default:((WayPointMapActivity)this.activity).titleView.post(new LabelUpdater(this, paramInt, str));
   }
}

@Override
public final void showBottomLabel(String str, int paramInt)
{
   switch (this.kind)
   {
      case 0:((sTracksLayout)this.activity).mainView.post(new StatusTextUpdater(this, str, paramInt, 1));
         break;
      default:((WayPointMapActivity)this.activity).titleView.post(new LabelUpdater(this, str, paramInt));
   }
}

@Override
public final void showMessage(String str)
{
   final Activity activity=this.activity;
   
   switch (this.kind)
   {
      // The notice is shown with false as its second argument.
      case 0:((sTracksLayout)this.activity).showNotice(str, false);
         break;
      default:int param = WayPointMapActivity.DEFAULT_MODE;
         ((WayPointMapActivity)activity).showMessage(str);
   }
}}
