/*
 * Applies the text typed in a viewer dialog: mode 0 stores it as the line filter and reloads the
 * file, and other modes store it as search text and jump to the next match.
 */
package com.cyratia.share.activity;

import android.content.DialogInterface;
import android.widget.EditText;

public final class FileFilterDialogListener implements DialogInterface.OnClickListener
{
	public final int mode;
	public final FileViewerActivity activity;
	public final EditText input;

	public FileFilterDialogListener(FileViewerActivity activity, EditText input, int mode)
	{
		this.mode = mode;
		this.activity = activity;
		this.input = input;
	}

	public final void onClick(DialogInterface arg0, int arg1)
	{
		switch (mode)
		{
		case 0:
			// Both modes lowercase the input before storing it.
			String filterText = input.getText().toString().toLowerCase();
			FileViewerActivity activity = this.activity;
			activity.filterText = filterText;
			activity.loadFile();
			break;
		default:
			String findText = input.getText().toString().toLowerCase();
			activity = this.activity;
			activity.findText = findText;
			activity.findNext();
			break;
		}
		arg0.dismiss();
	}
}
