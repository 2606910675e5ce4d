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
		case 5:
		default:
			// every mode closes the dialog: its buttons leave closing to the listener
			dialog.dismiss();
			break;
		}
	}
}
