/*
 * Groups static one-line wrappers around newer Android framework calls so callers reach them
 * through one class: custom notification views and style, HTML parsing, the multi-window query and
 * GNSS status registration.
 */
package app.handlers;

import android.app.Notification;
import android.location.LocationManager;
import android.text.Html;
import android.text.Spanned;
import android.widget.RemoteViews;

import com.cyratia.stracks.sTracksActivity;

public abstract class CompatUtil
{
   static public void setCustomContentView(Notification.Builder builder, RemoteViews views)
   {
      builder.setCustomContentView(views);
   }

   static public Notification.DecoratedCustomViewStyle newDecoratedStyle()
   {
      return new Notification.DecoratedCustomViewStyle();
   }

   static public Spanned fromHtml(String source)
   {
      // FROM_HTML_MODE_LEGACY separates block-level elements with blank lines, matching the older
      // single-argument fromHtml.
      return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
   }

   static public void checkMultiWindow(sTracksActivity activity)
   {
      activity.isInMultiWindowMode();
   }

   /**
    * The listener is handed straight to registerGnssStatusCallback, so GnssStatusListener has to
    * be a GnssStatus.Callback.
    */
   static public void registerGnssCallback(LocationManager locationManager, GnssStatusListener statusListener)
   {
      locationManager.registerGnssStatusCallback(statusListener);
   }

}
