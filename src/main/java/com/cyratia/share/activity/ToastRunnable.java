/*
 * Shows message as a short toast when run, so a caller can post it to the main thread; both mode
 * branches produce the same short toast.
 */
package com.cyratia.share.activity;

import android.content.Context;
import android.widget.Toast;

public final class ToastRunnable implements Runnable 
{
	public final int mode;
	public final Context context;
	public final String message;
	
	public ToastRunnable (Context context, String message, int mode) 
	{
		super ();
		this.mode = mode;
		this.context = context;
		this.message = message;
	}
	
	@Override
	public final void run () 
	{
		switch (mode) 
		{
		case 0:
			Toast.makeText (context, message, Toast.LENGTH_SHORT).show ();
			break;
		default:
			final int DURATION = Toast.LENGTH_SHORT;
			Toast toast = Toast.makeText (context, message, DURATION);
			toast.show ();
			break;
		}
	}
}
