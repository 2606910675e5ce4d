/*
 * A Button coloured with the explorer activity's divider and text colors, whose touches go to
 * ButtonTouchListener in mode 2. The constructors differ only in the label, the mode and whether
 * explorer is set.
 */
package com.cyratia.share.activity;

import android.content.Context;
import android.widget.Button;

public final class FileExplorerState extends Button 
{
	public final FileExplorerActivity activity;
	public FileExplorerActivity explorer;
	public int mode = 0;

	/**
	 * This base form leaves mode at 0 and explorer null; the other two constructors set both.
	 */
	public FileExplorerState (FileExplorerActivity activity, Context context, String label, byte flag)
	{
		super (context);
		this.activity = activity;
		setBackgroundColor (activity.dividerColor);
		setTextColor (activity.textColor);
		setText (label);
		setTextSize (19);
		setOnTouchListener( new ButtonTouchListener (this, 2));
	}

	public FileExplorerState (FileExplorerActivity activity, Context context, String label) 
	{
		this (activity, context, label, (byte) 0);
		mode = 1;
		explorer = activity;
	}

	public FileExplorerState (FileExplorerActivity activity, Context context, int mode) 
	{
		// Mode 2 gets the label "exit" and any other mode gets " .. ".
		this (activity, context, mode == 2 ? "exit" : " .. ", (byte) 0);
		this.mode = mode;
		explorer = activity;
	}
}
