/*
 * Keeps all navigation inside the activity's WebView, starts a background task each time a page
 * finishes loading, answers HTTP authentication only for the host of the activity's start URL, and
 * reports load errors as a toast. The client shares its activity with those steps: the activity
 * provides the start URL for the host check and the thread the toast runs on.
 */
package com.cyratia.share.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.handlers.TextUtil;

// Web View Client
//===========================================================================
public final class WebViewActivityClient extends WebViewClient {

  /**
   * Read for its start URL when checking auth hosts, and used to post error toasts.
   */
  public final WebViewActivity activity;
  //===========================================================================

  public WebViewActivityClient(WebViewActivity a) {

    activity = a; }
  //===========================================================================

  @Override
  public final boolean shouldOverrideUrlLoading(WebView view, String url) {

    // Loading the URL here and returning true keeps every link inside this view.
    view.loadUrl(url);

    // return true: webview handles URL
    // return false: system handles URL
    //===========================================================================
    return true; }
  //===========================================================================

  @Override
  public final void onPageStarted(WebView view, String url, Bitmap favicon) {

    // do nothing here
    //===========================================================================
  }
  //===========================================================================

  @Override
  public final void onPageFinished(WebView view, String url) {

    // A new task is built for each finished page.
    BackgroundTask task = new BackgroundTask(0, this);
    task.execute(); }
  //===========================================================================

  @Override
  public final void onReceivedHttpAuthRequest(WebView webView,
    HttpAuthHandler handler, String host, String realm) {

    // The built-in account goes only to the host that the view was opened on.
    if (host.equals(Uri.parse(activity.startUrl).getHost())) handler.proceed("root", "PASSWORD_PLACEHOLDER");
    else handler.cancel(); }
  //===========================================================================

  @Override
  public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

    // A description of "timeout" gives "Error: timeout".
    String msg = TextUtil.concatTwo("Error: ", description);
    // The toast is posted through the activity so that it runs on the UI thread.
    activity.runOnUiThread(new ToastRunnable(activity, msg, 1)); } }
