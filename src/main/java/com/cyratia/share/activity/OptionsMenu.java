/*
 * Extends ListMenu to handle item picks for four screens, with mode fixing how holder is cast: 0
 * the file explorer, 1 the file viewer, 2 a MapControlListener, and any other value a
 * WayPointButtonListener. onItemClick turns the tapped position into an action on that holder. In
 * modes 0 and 1 positions map to fixed actions, while in the other modes the tapped label's text
 * is itself the value applied.
 */
package com.cyratia.share.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.dialog.DialogBuilder;
import app.dialog.ListMenu;
import app.handlers.MapControlListener;
import app.tracks.WayPointButtonListener;

import java.io.File;

// Provides options menu for different activities.

public final class OptionsMenu extends ListMenu 
{
	public final int mode;
	public final Object holder;
	
	public OptionsMenu (Object holder, Context context, int mode) 
	{
		super (context);
		this.mode = mode;
		this.holder = holder;
	}
	
	private final void clearState ()
	{
		
	}
	
	private final void releaseHandler ()
	{
		
	}
	
	@Override
	public final void onItemClick (View view, int viewId, int position) 
	{
		switch (mode) 
		{
		case 0:
			FileExplorerActivity activity = (FileExplorerActivity) holder;
			switch (position) 
			{
			case 0:
				// Opens the system document picker for any file type; the user's choice returns to
				// the activity's onActivityResult with request code 888.
				Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			    intent.addCategory(Intent.CATEGORY_OPENABLE);
			    intent.setType("*/*");
			    intent.putExtra("android.provider.extra.INITIAL_URI", Environment.DIRECTORY_DOWNLOADS);
		        intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
		        activity.startActivityForResult (intent, 888);
				break;
			case 1:
				// Jumps to the parent of rootDir, not to rootDir itself.
				activity.navigateTo (activity.rootDir.getParentFile ());
				break;
			case 2:
				DialogBuilder dialog = new DialogBuilder (activity);
				dialog.titleTextSize = 20;
				dialog.title = "New File";
				LinearLayout layout = new LinearLayout (activity);
				layout.setOrientation (LinearLayout.VERTICAL);
				// Padding scales with activity.scale, so a scale of 3 gives 15 pixels on each
				// side.
				int padding = activity.scale * 5;
				layout.setPadding (padding, padding, padding, padding);
				TextView fileText = dialog.createTextView ();
				fileText.setText ("Name");
				fileText.setTextSize (19);
				layout.addView (fileText);
				EditText editText = dialog.createEditText ();
				editText.setText ("");
				editText.setTextSize (20);
				editText.setInputType (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
				layout.addView (editText);
				TextView commentText = dialog.createTextView ();
				commentText.setText ("Text");
				commentText.setTextSize (18);
				layout.addView (commentText);
				EditText editText2 = dialog.createEditText ();
				editText2.setText ("");
				editText2.setTextSize (20);
				layout.addView (editText2);
				dialog.addContentView (layout);
				// OK goes to RenameConfirmListener mode 1, which writes the second field's text to
				// a file named by the first field in the current directory; Cancel only refreshes
				// the list.
				dialog.setSecondButton ("OK", new RenameConfirmListener (activity, editText, editText2, 1));
				dialog.setFirstButton ("Cancel", new DialogCancelListener (activity, 2));
				dialog.showDialog (false);
				break;
			case 3:
				activity.finish ();
				break;
			}
			break;
		case 1:
			FileViewerActivity viewActivity = (FileViewerActivity) holder;
			switch (position)
			{
			case 1:
				viewActivity.scrollToLine (0);
				break;
			case 2:
				viewActivity.loadFile ();
				// The file is reloaded before the jump so that lineCount reflects its current
				// length; for a file of 120 lines this scrolls to index 119.
				viewActivity.scrollToLine (viewActivity.lineCount - 1);
				break;
			case 3:
				File file = viewActivity.file;
				String fileName = file.getName ();
				String address = "feedback@app.example";
				String[] recipients = { address };
				Intent intent = new Intent (Intent.ACTION_SEND);
				intent.putExtra (Intent.EXTRA_EMAIL, recipients);
				intent.putExtra (Intent.EXTRA_SUBJECT, fileName);
				intent.putExtra (Intent.EXTRA_TEXT, fileName);
				intent.setType ("message/rfc822");
				// The viewer's package name is used as the FileProvider authority, so a provider
				// with that authority must cover the file's folder, or getUriForFile throws
				// IllegalArgumentException.
				Uri uri = FileProvider.getUriForFile (viewActivity, viewActivity.getPackageName (), file);
				intent.putExtra (Intent.EXTRA_STREAM, uri);
				viewActivity.startActivity (Intent.createChooser (intent, "Export"));
				break;
			case 5:
				DialogBuilder dialog = new DialogBuilder (viewActivity);
				dialog.title = "Find";
				EditText editView = dialog.createEditText (); 
				// The search box starts with the previous search text; Find uses the filter
				// listeners with mode 1, and the Filter item below uses mode 0.
				editView.setText (viewActivity.findText);
				editView.setTextSize (20);
				editView.requestFocus (); 	
				dialog.setContentView (editView);
				dialog.setSecondButton ("OK", new FileFilterDialogListener (viewActivity, editView, 1));
				dialog.setFirstButton ("Cancel", new ClearFilterDialogListener (viewActivity, 1));
				dialog.showDialog (false);
				break;
			case 4:
				// dialog and editView, and intent in case 6, are declared in earlier cases of the
				// same switch block; they are in scope here but hold nothing until assigned, so
				// each case must assign them before use.
				dialog = new DialogBuilder (viewActivity);
				dialog.title = "Filter";
				editView = dialog.createEditText (); 
				editView.setTextSize (20);
				editView.requestFocus (); 	
				dialog.setContentView (editView);
				dialog.setSecondButton ("OK", new FileFilterDialogListener (viewActivity, editView, 0));
				dialog.setFirstButton ("Cancel", new ClearFilterDialogListener (viewActivity, 0));
				dialog.showDialog (false);
				break;
			case 6:
				intent = new Intent ();
				intent.putExtra ("file_viewer", "ok");
				// Returns RESULT_OK with the "file_viewer" extra to the activity that started the
				// viewer for a result.
				viewActivity.setResult (Activity.RESULT_OK, intent);
				viewActivity.finish ();
				break;
			default:
				break;
			}
			break;
		case 2:
			MapControlListener listener = (MapControlListener) holder;
			// Only the entry at mapCount + 1 opens the map options, so with mapCount 3 that is
			// position 4; any other position uses its label text as the map type.
			if (position == listener.target.mapCount + 1) listener.target.showMapOptions ();
			else 
			{
				String mapType = labels.get (position).toString ();
				listener.target.setMapType (mapType);
				listener.target.mapView.invalidate ();
				listener.target.updateDisplay ();
				listener.target.refreshViews ();
				// The popup closes only after a type is applied and saved; the options branch
				// leaves it open.
				listener.target.saveConfig (true);
				((ListPopupWindow) popup).dismiss ();
			} 
			break;
		default:
			WayPointButtonListener buttonListener = (WayPointButtonListener) holder;
			// The tapped label text becomes the map source, and the buttons are rebuilt after the
			// redraw is requested.
			buttonListener.activity.mapView.setMapSource (labels.get (position).toString ());
			buttonListener.activity.mapView.invalidate ();
			buttonListener.activity.setupButtons ();
			((ListPopupWindow) popup).dismiss ();	
			break;
		}
	}

	@Override
	public void onDismiss () 
	{
		int mode = this.mode;
	}
}
