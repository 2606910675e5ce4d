/*
 * Dialog button handler that undoes viewer state: mode 0 drops the line filter and reloads the
 * file, and other modes clear the search.
 */
package com.cyratia.share.activity;

import android.content.DialogInterface;

public final class ClearFilterDialogListener implements DialogInterface.OnClickListener
{
	public final int mode;
	public final FileViewerActivity activity;

	public ClearFilterDialogListener(FileViewerActivity activity, int mode)
	{
		this.mode = mode;
		this.activity = activity;
	}

	public final void onClick(DialogInterface arg0, int arg1)
	{
		switch (mode)
		{
		case 0:
			activity.filterText = null;
			activity.loadFile();
			break;
		default:
			activity.findText = "";
			// Resetting matchIndex and redrawing removes the yellow highlight that
			// FileViewerAdapter gives the matched line.
			activity.matchIndex = -1;
			activity.lineAdapter.notifyDataSetChanged();
			break;
		}
		arg0.dismiss();
	}
}
