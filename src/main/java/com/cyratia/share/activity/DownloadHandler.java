package com.cyratia.share.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * A file link in the web view is handed to an app that can open it.
 */
public final class DownloadHandler implements android.webkit.DownloadListener {

	public final WebViewActivity activity;

	public DownloadHandler(WebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		// The file is not downloaded in the app. The URL and its MIME type go to whichever app
		// handles that type.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(url), mimetype);
		try {
			// With no matching app, the link is dropped silently.
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// no installed app can open this type of file
		}
	}
}
