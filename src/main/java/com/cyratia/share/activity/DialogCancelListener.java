/*
 * Cancel-button handler for explorer dialogs: every mode first closes the dialog and then reloads
 * the file list.
 */
package com.cyratia.share.activity;

import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnClickListener
{
	public final int mode;
	public final FileExplorerActivity activity;
	
	public DialogCancelListener (FileExplorerActivity activity, int mode)
	{
		this.mode = mode;
		this.activity = activity;
	}

	@Override
	public final void onClick (DialogInterface dialog, int which)
	{
		dialog.dismiss ();
		switch(mode)
		{
		case 0:
			activity.refreshList ();
			return;
		case 1:
			activity.refreshList ();
			return;
		default:
			activity.refreshList ();
			return;
		}
	}
}
