/*
 * Responds to taps in the explorer's file list: a folder becomes the new current directory, while
 * a file opens in FileViewerActivity.
 */
package com.cyratia.share.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;

public final class FileItemClickListener implements AdapterView.OnItemClickListener 
{
	public final FileExplorerActivity activity;
	
	public FileItemClickListener (FileExplorerActivity activity) 
	{
		this.activity = activity;
	}
	
	@Override
	public final void onItemClick (AdapterView<?> parent, View view, int position, long id) 
	{
		FileExplorerActivity activity = this.activity;
		File selectedFromList = (File) (activity.fileList.getItemAtPosition (position));
		if (selectedFromList.isDirectory ()) activity.navigateTo (selectedFromList);
		else 
		{
			// The viewer receives the file's path under "file_name" and the activity's menu icon
			// under "menu_image", so these keys must match the ones the viewer reads.
			Bundle bundle = new Bundle ();
			bundle.putString ("file_name", selectedFromList.getPath ());
			bundle.putInt ("menu_image", activity.getMenuIcon ());
			Intent intent = new Intent (activity, FileViewerActivity.class);
			intent.putExtras (bundle);
			activity.startActivity (intent);
		}
	}
}
