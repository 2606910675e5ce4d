/*
 * Feeds the viewer's list from the activity's lines array, one monospaced white-on-black row per
 * line, with the line at matchIndex drawn in yellow.
 */
package com.cyratia.share.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public final class FileViewerAdapter extends BaseAdapter
{
	public final FileViewerActivity activity;
	public final int padding;

	public FileViewerAdapter(FileViewerActivity activity, int padding)
	{
		this.activity = activity;
		this.padding = padding;
	}

	public final View getView(int position, View convertView, ViewGroup parent)
	{
		TextView view = (TextView) convertView;
		FileViewerActivity activity = this.activity;
		if (view == null)
		{
			view = new TextView(activity);
		}

		view.setBackgroundColor(Color.BLACK);
		view.setPadding(5 * padding, padding, padding, 0);
		view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
		view.setTypeface(Typeface.MONOSPACE);
		// Text color is set on both branches because a recycled row may still be yellow from an
		// earlier match.
		if (position == activity.matchIndex)
			view.setTextColor(Color.YELLOW);
		else
			view.setTextColor(Color.WHITE);

		view.setText(activity.lines[position]);
		view.setClickable(true);
		// Tapping any line runs ClickActionListener mode 1: reload and jump to the end when
		// findText is empty, else go to the next match.
		view.setOnClickListener(new ClickActionListener(1, this));

		return view;
	}

	public final int getCount()
	{
		// The count comes from lineCount rather than lines.length, so only the first lineCount
		// entries are shown.
		return activity.lineCount;
	}

	public final Object getItem(int position)
	{
		return activity.lines[position];
	}

	public final long getItemId(int position)
	{
		return position;
	}
}
