/*
 * Acts on a picker button whose Integer tag selects the action: -1 closes the picker without
 * setting a result, non-negative tags do nothing, and other negative tags return the selected
 * color.
 */
package com.cyratia.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

public final class ColorPickResultRunnable implements Runnable
{
	public final ButtonTouchListener owner;
	public final View view;

	public ColorPickResultRunnable(ButtonTouchListener owner, View view)
	{
		this.owner = owner;
		this.view = view;
	}

	public final void run()
	{
		Button b = (Button)view;
		int action = (Integer)view.getTag();
		ButtonTouchListener listener = owner;
		if (action == -1)
		{
			((ColorPickerActivity)listener.parent).finish();
			return;
		}

		ColorPickerActivity a = (ColorPickerActivity)listener.parent;
		int color = a.pickerView.selectedColor;

		if (action >= 0)
			return;

		b.setBackgroundColor(0xFFA0A0A0);
		Intent sr = new Intent();
		// The chosen color goes out as both color1 and color2, with the picker's initial_param
		// echoed back as param1.
		sr.putExtra("color1", color);
		sr.putExtra("color2", color);
		sr.putExtra("param1", a.initial_param);
		a.setResult(Activity.RESULT_OK, sr);
		a.finish();
	}
}
