/*
 * Picker view that, on each color change, repaints the preview label and any ok, cancel or
 * gradient buttons that exist, using the new color as background and a contrasting text color.
 */
package com.cyratia.share.activity;

import android.content.Context;
import android.graphics.Color;

public final class ColorPickerPreviewView extends ColorPickerActivity.ColorPickerView
{
	public final ColorPickerActivity activity;

	public ColorPickerPreviewView(ColorPickerActivity activity, Context ctx)
	{
		super(ctx);
		// activity is set before init runs, because onColorChanged reads it.
		this.activity = activity;
		init(ctx);
	}

	@Override
	public final void onColorChanged(int selectedColor)
	{
		ColorPickerActivity activity = this.activity;
		int red = Color.red(selectedColor);
		int green = Color.green(selectedColor);
		int blue = Color.blue(selectedColor);
		float[] hsv = new float[3];
		Color.colorToHSV(selectedColor, hsv);
		// For title "Text" and color 0xFF336699 the label reads "Text   0x336699"; alpha is not
		// shown.
		String previewString = String.format("%s   0x%02x%02x%02x", activity.title, red, green, blue);
		int textColor = ColorPickerActivity.ColorPickerView.contrastColor(selectedColor);
		activity.previewView.setBackgroundColor(selectedColor);
		activity.previewView.setTextColor(textColor);
		activity.previewView.setText(previewString);

		// These buttons may be absent, so each is checked for null before repainting.
		if (activity.cancel != null)
		{
			activity.cancel.setBackgroundColor(selectedColor);
			activity.cancel.setTextColor(textColor);
		}

		if (activity.ok != null)
		{
			activity.ok.setBackgroundColor(selectedColor);
			activity.ok.setTextColor(textColor);
		}

		if (activity.gradient != null)
		{
			activity.gradient.setBackgroundColor(selectedColor);
			activity.gradient.setTextColor(textColor);
		}
	}
}
