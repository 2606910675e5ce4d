/*
 * Chrome client whose progress callback is empty, so load progress is ignored.
 */
package com.cyratia.share.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class WebProgressChromeClient extends WebChromeClient {

	@Override
	public void onProgressChanged( WebView view, int newProgress ) {
	}
}
