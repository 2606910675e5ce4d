/*
 * Shows a full-screen WebView that loads the "url" extra at the zoom given by the "scale" extra,
 * with JavaScript and pinch zoom turned on but no on-screen zoom buttons. Page events go to
 * WebViewActivityClient and WebProgressChromeClient, and downloads go to DownloadHandler. The back
 * key steps through the WebView history before leaving the activity.
 */
package com.cyratia.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

public class WebViewActivity extends Activity 
{
   public WebView  webView;
   /**
    * Overwritten in onCreate by the "url" extra.
    */
   public String   startUrl = "http://www.google.de";
   /**
    * Zoom in percent, where 100 is unscaled; onCreate replaces it with the "scale" extra,
    * defaulting to 100.
    */
   public int      initialScale = 200;
   

   @Override
   public final void onCreate (Bundle savedInstanceState) 
   {
      super.onCreate (savedInstanceState);

      webView = new WebView (this);
      setContentView (webView);

      // From API 35 content draws under the system bars, so the WebView is given margins equal to
      // the platform's status and navigation bar heights. The params are FrameLayout params
      // because setContentView places the view in the content frame.
      if (Build.VERSION.SDK_INT >= 35)
      {
         Resources res = getResources();
         int top = res.getDimensionPixelSize(res.getIdentifier("status_bar_height", "dimen", "android"));
         int bottom = res.getDimensionPixelSize(res.getIdentifier("navigation_bar_height", "dimen", "android"));
         ((FrameLayout.LayoutParams) webView.getLayoutParams()).topMargin = top;
         ((FrameLayout.LayoutParams) webView.getLayoutParams()).bottomMargin = bottom;
      }

      WindowManager winManager = (WindowManager) getSystemService(WINDOW_SERVICE);
      Display display = winManager.getDefaultDisplay();

      Intent intent = getIntent();
      startUrl = intent.getStringExtra ("url");
      initialScale = intent.getIntExtra ("scale", 100);

      webView.setWebViewClient (new WebViewActivityClient (this));
      webView.setWebChromeClient (new WebProgressChromeClient());  
      webView.getSettings().setJavaScriptEnabled (true);
      webView.getSettings().setBuiltInZoomControls (true);
      webView.getSettings().setDisplayZoomControls (false);
      webView.setVerticalScrollBarEnabled (false);
      webView.setHorizontalScrollBarEnabled (false); 
      webView.setInitialScale (initialScale);
      webView.setDownloadListener (new DownloadHandler (this));
      
      webView.loadUrl (startUrl);
   }

   
   @Override
   public final void onResume()
   {
      super.onResume();
   }
   
   
   @Override
   public final void onBackPressed()
   {
      // Moves back one page while the WebView history allows it; only then does back close the
      // activity.
      if (webView.canGoBack())
         webView.goBack();
      else
         super.onBackPressed();
   }
   
}
