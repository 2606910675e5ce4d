/*
 * Closes the about screen with a result picked by the button's mode: mode 0 reports "update" and
 * any other mode reports "cancel", both under the extra_about_result key.
 */
package com.cyratia.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

public final class AboutResultListener implements View.OnClickListener
{
	public final AboutActivity activity;
	public final int mode;

	public AboutResultListener(AboutActivity activity, int mode)
	{
		this.mode = mode;
		this.activity = activity;
	}

	public final void onClick(View v)
	{
		switch (mode)
		{
		case 0:
			Intent sr = new Intent();
			sr.putExtra("extra_about_result", "update");
			// Both branches use RESULT_OK, so the caller has to read the extra to tell them apart.
			activity.setResult(Activity.RESULT_OK, sr);
			activity.finish();
			break;
		default:
			Intent uninstallIntent = new Intent();
			uninstallIntent.putExtra("extra_about_result", "cancel");
			activity.setResult(Activity.RESULT_OK, uninstallIntent);
			activity.finish();
			break;
		}
	}
}
