/*
 * Deferred action whose mode picks target's type: mode 0 scrolls the color button strip, and other
 * modes refresh a file explorer's list.
 */
package com.cyratia.share.activity;

public final class DelayedActionRunnable implements Runnable
{
	public final int mode;
	public final Object target;

	public DelayedActionRunnable(int mode, Object target)
	{
		this.mode = mode;
		this.target = target;
	}

	public final void run()
	{
		switch (mode)
		{
		case 0:
			ColorPickerActivity activity = (ColorPickerActivity) target;
			// Puts the selected button 1.5 widths from the left edge: left 400 and width 100
			// scroll to 250, and a result below 0 is clamped to 0.
			int left = (int) (activity.selectedButton.getLeft() - (1.5f * activity.button_width));
			if (left < 0)
				left = 0;
			activity.groupView.smoothScrollTo(left, 0);
			break;
		case 1:
			((FileExplorerActivity)((ActivityTask) target).target).refreshList();
			break;
		default:
			ZipFileTask task = (ZipFileTask) target;
			task.activity.refreshList();
		}
	}
}
