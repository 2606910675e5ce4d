/*
 * Shows a title and message from intent extras in a small window, like a toast, and starts a
 * TrackRecordTimer with the "duration" extra. The title view is hidden when no title is given.
 */
package com.cyratia.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ToastActivity extends Activity 
{
   public LinearLayout   rootLayout;
   public TextView       titleView;
   public TextView       messageView;

   public String         title = null;
   public String         text = null;
   
   /**
    * Replaced in onCreate by the "duration" extra, which defaults to 3000 when absent.
    */
   public int            duration = 1000;
  

   @Override
   public final void onCreate (Bundle savedInstanceState) 
   {
      super.onCreate (savedInstanceState);
      
      // This must still precede setContentView below, which is the point after which window
      // features can no longer be requested.
      requestWindowFeature (Window.FEATURE_NO_TITLE);
      // TYPE_BASE_APPLICATION is the window type the platform accepts for an activity window.
      getWindow().setType (WindowManager.LayoutParams.TYPE_BASE_APPLICATION);

      rootLayout = new LinearLayout (this);
      rootLayout.setOrientation (LinearLayout.VERTICAL);
      // Padding is in raw pixels, so it looks smaller on dense screens.
      rootLayout.setPadding (25, 25, 25, 25);

      titleView = new TextView (this);
      titleView.setTextSize (18);
      titleView.setTypeface (null, Typeface.BOLD);
      messageView = new TextView (this);
      messageView.setTextSize (18);

      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams (LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
      rootLayout.addView (titleView, params);
      rootLayout.addView (messageView, params);
      
      setContentView (rootLayout);

      Intent intent = getIntent();
      title = intent.getStringExtra ("title");
      text = intent.getStringExtra ("text");
      duration = intent.getIntExtra ("duration", 3000);

      // Without a title, the view is removed from the layout so no empty gap remains above the
      // message.
      if (title == null)
         titleView.setVisibility (View.GONE);
      else
         titleView.setText (title);

      messageView.setText (text);
      
      TrackRecordTimer timer = new TrackRecordTimer (this, duration);
      timer.start();
   }
}
