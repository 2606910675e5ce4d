/*
 * On a long press in the file list, builds an info dialog for the pressed item and returns true to
 * consume the press. Folders show how many entries they hold; files show MIME type and size. Both
 * dialogs add a thin divider, then a list of actions whose adapter and FileActionListener are
 * created with mode 1 for folders and 0 for files.
 */
package com.cyratia.share.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.dialog.DialogBuilder;

import java.io.File;

//===========================================================================
public final class FileExplorerItemLongClickListener implements AdapterView.OnItemLongClickListener {

	public final FileExplorerActivity activity;
	//===========================================================================

	public FileExplorerItemLongClickListener(FileExplorerActivity a) {

		activity = a; }
	//===========================================================================

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

		// The list items are File objects, so the position maps straight to the file.
		File file = (File)activity.fileList.getItemAtPosition(position);

		if (file.isDirectory()) {
			String title = file.getName();
			File[] subDirs = file.listFiles();

			// listFiles returns null when the folder cannot be listed, which is shown as 0; the
			// count includes subfolders as well as files.
			int subCount = (subDirs == null) ? 0 : subDirs.length;
			String info = String.format("Folder  (Files: %d)", subCount);

			DialogBuilder builder = new DialogBuilder(activity, title);
			builder.titleTextSize = 22;

			TextView tw = builder.createTextView();
			tw.setPadding(7 * activity.scale, 5 * activity.scale, 5 * activity.scale, 5 * activity.scale);
			tw.setText(info);
			tw.setTextSize(19);
			builder.addContentView(tw);

			View line = new View(builder.themedContext);
			line.setBackgroundColor(0xff777777);
			builder.addContentView(line);
			// The divider height is set after addContentView, because the layout params exist only
			// once the view has been added.
			line.getLayoutParams().height = builder.dp(0.5f);

			FileExplorerAdapter2 adapter = new FileExplorerAdapter2(activity, 1);
			FileActionListener listener = new FileActionListener(activity, file, builder, 1);
			builder.createList(adapter, listener);

			builder.showDialog(false); }
		else {
			String title = file.getName();
			String type = FileExplorerActivity.getMimeType(file);
			long size = file.length();
			// The size uses grouping separators and two non-breaking spaces, e.g. 1234567 gives
			// "1,234,567  bytes" in an English locale.
			String info = "type:  " + type + "\n" + "size:  " + String.format("%,d\u00a0\u00a0bytes", size);

			DialogBuilder builder = new DialogBuilder(activity, title);
			builder.titleTextSize = 22;

			TextView tw = builder.createTextView();
			tw.setPadding(7 * activity.scale, 5 * activity.scale, 5 * activity.scale, 5 * activity.scale);
			tw.setText(info);
			tw.setTextSize(19);
			builder.addContentView(tw);

			View line = new View(builder.themedContext);
			line.setBackgroundColor(0xff777777);
			builder.addContentView(line);
			line.getLayoutParams().height = builder.dp(0.5f);

			FileExplorerAdapter2 adapter = new FileExplorerAdapter2(activity, 0);
			FileActionListener listener = new FileActionListener(activity, file, builder, 0);
			builder.createList(adapter, listener);

			builder.showDialog(false); }

		// Returning true consumes the long press, so no normal item click follows it.
		return true; }
	//===========================================================================
}
