/*
 * Posted work whose mode picks target's type: mode 0 scrolls a FileViewerActivity's line list to
 * position, and other modes pass position to an upload listener's callback.
 */
package com.cyratia.share.activity;

import app.tracks.UploadProgressListener;

public final class ListScrollRunnable implements Runnable
{
	public final int mode;
	public final Object target;
	public final int position;

	public ListScrollRunnable(Object r, int position, int mode)
	{
		this.mode = mode;
		this.target = r;
		this.position = position;
	}

	public final void run()
	{
		switch (mode)
		{
		case 0:
			FileViewerActivity activity = (FileViewerActivity) target;
			int last = activity.lineList.getFirstVisiblePosition();

			// jump close to far away targets first, then scroll smoothly
			int scrollPosition = position;
			// Example: first visible 10 and target 100 jumps to 50, then smooth-scrolls to 110;
			// first visible 100 and target 50 jumps to 75, then scrolls to 45. Targets within 50
			// rows ahead or 25 behind skip the jump.
			if (position > last)
			{
				if (position > last + 50)
					activity.lineList.setSelection(scrollPosition - 50);
				scrollPosition += 10;
			}
			if (position < last)
			{
				if (position < last - 25)
					activity.lineList.setSelection(scrollPosition + 25);
				scrollPosition -= 5;
			}
			activity.lineList.smoothScrollToPosition(scrollPosition);
			break;
		default:
			// Other modes post the upload's total, reusing position as the dialog's maximum.
			UploadProgressListener listener = (UploadProgressListener) target;
			listener.callback.setMax(position);
			break;
		}
	}
}
