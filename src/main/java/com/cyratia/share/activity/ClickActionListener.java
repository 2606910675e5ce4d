/*
 * Shared click handler whose mode decides how target is cast: mode 0 opens a hex color dialog for
 * a ColorPickerActivity, and any other mode treats target as a FileViewerAdapter and moves through
 * the viewed file.
 */
package com.cyratia.share.activity;

import android.view.View;
import android.widget.EditText;

import app.dialog.DialogBuilder;
import app.dialog.SimpleDialogFragment;

public final class ClickActionListener implements View.OnClickListener
{
	public final int mode;
	public final Object target;

	public ClickActionListener(int mode, Object target)
	{
		this.mode = mode;
		this.target = target;
	}

	public final void onClick(View v)
	{
		Object target = this.target;
		switch (mode)
		{
		case 0:
			ColorPickerActivity activity = (ColorPickerActivity) target;
			SimpleDialogFragment dialog = new DialogBuilder(activity, "Color");
			EditText colorText = dialog.createEditText();
			// Only the low 24 bits are shown, so 0xFF00FF00 becomes "00ff00";
			// ColorHexInputListener adds the opaque alpha back.
			colorText.setText(String.format("%06x", activity.pickerView.selectedColor & 0xffffff));
			colorText.setTextSize(20);
			dialog.addContentView(colorText);
			dialog.setSecondButton("OK", new ColorHexInputListener(activity, colorText));
			dialog.setFirstButton("Cancel", new DismissDialogListener(0));
			dialog.showDialog(false);
			break;
		default:
			FileViewerAdapter adapter = (FileViewerAdapter) target;
			// With no search text a tap reloads the file and jumps to its last line; otherwise it
			// goes to the next match.
			if (adapter.activity.findText.equals(""))
			{
				adapter.activity.loadFile();
				adapter.activity.scrollToLine(adapter.activity.lineCount - 1);
			}
			else
				adapter.activity.findNext();
			break;
		}
	}
}
