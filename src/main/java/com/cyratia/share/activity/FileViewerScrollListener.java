/*
 * Updates the viewer's counters as the list scrolls: the rows shown so far against the total, and
 * the activity's charCount.
 */
package com.cyratia.share.activity;

import android.widget.AbsListView;

public final class FileViewerScrollListener implements AbsListView.OnScrollListener
{
	public final FileViewerActivity activity;

	public FileViewerScrollListener(FileViewerActivity activity)
	{
		this.activity = activity;
	}

	public final void onScrollStateChanged(AbsListView view, int scrollState)
	{
	}

	public final void onScroll(AbsListView lw, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		FileViewerActivity activity = this.activity;
		// First visible 20 with 15 rows visible out of 200 shows "35 / 200".
		activity.countView.setText((firstVisibleItem + visibleItemCount) + " / " + totalItemCount);
		activity.positionView.setText(""+activity.charCount);
	}
}
