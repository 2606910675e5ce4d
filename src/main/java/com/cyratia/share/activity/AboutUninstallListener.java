/*
 * Finishes the about screen with RESULT_OK and an extra_about_result of "cancel" or "uninstall",
 * picked by the flag given at construction.
 */
package com.cyratia.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

public final class AboutUninstallListener implements View.OnClickListener
{
	public final AboutActivity activity;
	public final boolean cancelMode;

	public AboutUninstallListener(AboutActivity activity, boolean cancelMode)
	{
		this.activity = activity;
		this.cancelMode = cancelMode;
	}

	public final void onClick(View v)
	{
		Intent uninstallIntent = new Intent();
		if (cancelMode)
			uninstallIntent.putExtra("extra_about_result", "cancel");
		else
			uninstallIntent.putExtra("extra_about_result", "uninstall");

		// The result is set before finish so it is delivered to the caller.
		activity.setResult(Activity.RESULT_OK, uninstallIntent);
		activity.finish();
	}
}
