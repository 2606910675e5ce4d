/*
 * Builds file explorer rows, each a horizontal layout holding an icon and a single-line name. Rows
 * are recycled through convertView, so every call resets the text, icon and text color for the
 * current entry. Files take the activity's top icon and are checked against its accepted
 * extensions; other entries take the bottom icon and pale yellow text.
 */
package com.cyratia.share.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class FileExplorerAdapter extends ArrayAdapter
{
	public final FileExplorerActivity activity;
	public final Context ctx;
	public final List files;

	public FileExplorerAdapter(FileExplorerActivity activity, Context context, ArrayList<File> file_list)
	{
		super(context, android.R.layout.simple_list_item_1, file_list);
		this.activity = activity;
		this.ctx = context;
		this.files = file_list;
	}

	public final View getView(int position, View convertView, ViewGroup parent)
	{
		ImageView iconImage;
		TextView fileNameText;
		LinearLayout mainLayout;
		File file = (File)files.get(position);
		String fileName = file.getName();
		boolean isFile = file.isFile();

		// A recycled view is assumed to be a row built below, with the icon at child 0 and the
		// name at child 1.
		if (convertView != null)
		{
			mainLayout = (LinearLayout)convertView;
			iconImage = (ImageView)mainLayout.getChildAt(0);
			fileNameText = (TextView)mainLayout.getChildAt(1);
		}
		else
		{
			// Sizes scale with activity.scale: with scale 2 the icon is 90 by 90 pixels with 10
			// pixels of padding.
			int scale = activity.scale;
			int padding_pixels = scale * 5;
			mainLayout = new LinearLayout(ctx);
			iconImage = new ImageView(ctx);
			fileNameText = new TextView(ctx);

			iconImage.setScaleType(ScaleType.CENTER_CROP);
			iconImage.setPadding(padding_pixels, padding_pixels, padding_pixels, padding_pixels);

			fileNameText.setSingleLine(true);
			fileNameText.setTextSize(18f);
			fileNameText.setTextColor(Color.WHITE);
			fileNameText.setGravity(Gravity.CENTER_VERTICAL);
			fileNameText.setPadding(scale * 10, 0, 0, 0);

			mainLayout.addView(iconImage, new LinearLayout.LayoutParams(45 * scale, 45 * scale));
			// Zero width with weight 1 lets the name fill the space left after the icon.
			LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
			layout_params.weight = 1f;
			layout_params.gravity = Gravity.CENTER_VERTICAL;
			mainLayout.addView(fileNameText, layout_params);
		}

		fileNameText.setText(fileName);

		if (isFile)
		{
			int top_icon = activity.getTopIcon();
			// A non-positive id skips setImageResource, so a recycled row keeps its previous
			// image.
			if (top_icon > 0) iconImage.setImageResource(top_icon);

			// files without one of the accepted extensions are shown in grey
			boolean matched = true;
			// An empty extension list accepts all files. With extensions {".txt"}, "notes.txt"
			// stays white and "a.png" turns grey; endsWith is case-sensitive.
			if ( activity.extensions.length != 0 )
			{
				if (!file.isDirectory())
				{
					matched = false;
					for (String ext : activity.extensions)
						if (fileName.endsWith(ext))
							matched = true;
				}
			}

			if (!matched)
				fileNameText.setTextColor(0xFF777777);
			else
				fileNameText.setTextColor(Color.WHITE);
		}
		else
		{
			int bottom_icon = activity.getBottomIcon();
			if (bottom_icon > 0) iconImage.setImageResource(bottom_icon);

			fileNameText.setTextColor(0xFFFFFFB0);
		}

		return mainLayout;
	}
}
