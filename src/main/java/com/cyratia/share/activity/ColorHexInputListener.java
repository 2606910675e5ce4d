/*
 * Parses the hex text typed in the color dialog and applies it to the picker as an opaque color.
 */
package com.cyratia.share.activity;

import android.content.DialogInterface;
import android.widget.EditText;

public final class ColorHexInputListener implements DialogInterface.OnClickListener
{
	public final ColorPickerActivity activity;
	public final EditText input;

	public ColorHexInputListener(ColorPickerActivity activity, EditText input)
	{
		this.activity = activity;
		this.input = input;
	}

	public final void onClick(DialogInterface arg0, int arg1)
	{
		arg0.dismiss();
		int color;
		try
		{
			// Empty text, non-hex characters or values above 7fffffff throw here.
			color = Integer.parseInt(input.getText().toString(), 16);
		}
		catch (NumberFormatException e)
		{
			// input is not a hex color, keep the current one
			return;
		}
		// Masking keeps RGB and subtracting 0x1000000 sets alpha to 0xFF, so "ff0000" gives
		// 0xFFFF0000.
		activity.pickerView.setColor((color & 0xFFFFFF) - 0x1000000);
	}
}
