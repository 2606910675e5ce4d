package com.cyratia.share.activity;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener
{
	public final int mode;

	public DismissDialogListener(int mode)
	{
		this.mode = mode;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		switch (mode)
		{
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
			// nothing to do, the dialog closes by itself
			break;
		// Only mode 5 dismisses explicitly; every other mode leaves closing to the dialog.
		case 5:
			dialog.dismiss();
			break;
		default:
			break;
		}
	}
}
