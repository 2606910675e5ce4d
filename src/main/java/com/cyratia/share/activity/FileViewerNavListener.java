/*
 * Viewer navigation button: mode 0 goes to the first line through scrollToLine, and other modes
 * show the activity's menu.
 */
package com.cyratia.share.activity;

import android.view.View;

public final class FileViewerNavListener implements View.OnClickListener
{
	public final int mode;
	public final FileViewerActivity activity;

	public FileViewerNavListener(FileViewerActivity activity, int mode)
	{
		this.mode = mode;
		this.activity = activity;
	}

	public final void onClick(View v)
	{
		switch (mode)
		{
		case 0:
			activity.scrollToLine(0);
			break;
		default:
			activity.menu.show2(2000, -10, 0);
			break;
		}
	}
}
