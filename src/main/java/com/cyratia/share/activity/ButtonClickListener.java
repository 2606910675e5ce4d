/*
 * Handles taps on the file explorer's toolbar buttons: mode 0 moves the explorer up one directory,
 * and any other mode opens the activity's menu.
 */
package com.cyratia.share.activity;

import android.view.View;

import java.io.File;

public final class ButtonClickListener implements View.OnClickListener 
{
	public final int mode;
	public final FileExplorerActivity activity;

	public ButtonClickListener (FileExplorerActivity activity, int mode) 
	{
		this.mode = mode;
		this.activity = activity;
	}

	@Override
	public final void onClick (View view) 
	{
		File parent;
		FileExplorerActivity localActivity;
		switch (mode)
		{
		case 0:
			localActivity = activity;
			parent = localActivity.currentDir.getParentFile ();
			if (parent != null) 
			{
				// A directory whose name equals activity.packageName counts as the top, so with
				// packageName "app" the up button does nothing while inside .../app.
				if (localActivity.currentDir.getName ().equals (localActivity.packageName)) parent = null;
				if (parent != null) localActivity.navigateTo (parent);
			}
			break;
		default:
			activity.menu.show2 (1,	-10, 0);
			break;
		}

	}
}
