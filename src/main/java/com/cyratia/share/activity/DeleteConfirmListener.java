/*
 * Runs the confirm action of many dialogs, with mode choosing both the action and how the untyped
 * target and data fields are cast. The actions are file and folder deletion for the explorer,
 * settings changes for sTracksConfig, sensor and tracking commands for sTracksDialog, and list
 * reloads. After the action, onClick closes the dialog for every mode except 4 and 10.
 */
package com.cyratia.share.activity;

import android.content.DialogInterface;
import android.location.Location;
import android.os.CountDownTimer;
import android.widget.CheckBox;
import android.widget.EditText;

import app.dialog.DialogBuilder;
import app.dialog.ProgressDialog;

import com.cyratia.activity.TrackListActivity;
import com.cyratia.activity.WayPointListActivity;
import com.cyratia.share.compat.Activity;
import com.cyratia.stracks.sTracksConfig;
import com.cyratia.stracks.sTracksDialog;
import com.cyratia.stracks.sTracksRoot;

import java.io.File;

public final class DeleteConfirmListener implements DialogInterface.OnClickListener 
{
	public final int mode;
	public final Object target;
	public final Object data;
	
	/**
	 * In this general form target holds the activity and data holds the mode's argument, so the
	 * caller must pass a param of the type that mode casts to.
	 */
	public DeleteConfirmListener (Activity activity, Object param, int mode)
	{
		this.mode = mode;
		target = activity;
		data = param;
	}

	/**
	 * This choice-list form is used for mode 7: the strings go into target and the edit field into
	 * data, the reverse of the general constructor's roles.
	 */
	public DeleteConfirmListener (EditText input, String[] values)
	{
		mode = 7;
		data = input;
		target = values;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) 
	{
		switch (mode)
		{
		case 0:
			File file = (File) data;
			// Folders are removed by ActivityTask in the background behind a progress dialog,
			// while a single file is deleted at once and the list refreshed directly.
			if (file.isDirectory ()) 
			{
				FileExplorerActivity thisActivity = (FileExplorerActivity) target;
				ProgressDialog progress = new ProgressDialog (thisActivity);
				progress.style = 0;
				progress.setTitle ("Deleting Folder");
				progress.createContent ();
				new ActivityTask (thisActivity, file, progress, 0).execute ();
			} 
			else 
			{
				file.delete ();
				((FileExplorerActivity) target).refreshList ();
			}
			break;
		case 1:
			// Modes 1 and 2 pass this listener to BackgroundTask as task codes 3 and 4.
			new BackgroundTask (3, this).execute ();
			break;
		case 2:
			new BackgroundTask (4, this).execute ();
			break;
		case 3:
			((sTracksConfig) target).applySetting ((String) data);
			break;
		case 4:
			 sTracksConfig sTracks = ((sTracksConfig) target);
			int selected = 0;
			// Checked boxes are counted first; with three views all unchecked, selected stays 0, a
			// message is shown, nothing is applied and the dialog stays open.
			for (int i = 0; i < sTracks.views.length; i++) 
			{
				if (((CheckBox[]) data)[i].isChecked ())	selected++;
			}
			if (selected < 1) sTracks.showMessage ("At least one View must be checked");
			else 
			{
				for (int i = 0; i < sTracks.views.length; i++) 
				{
					// Each flag mirrors its checkbox by index, so data must hold at least
					// views.length boxes.
					sTracks.viewEnabled[i] = ((CheckBox[]) data)[i].isChecked ();
				}
				sTracks.setupViews ();
				sTracks.updateDisplay ();
				sTracks.refreshViews ();	
				sTracks.saveConfig (true);
				dialog.dismiss ();
			}
			break;
		case 5:
			EditText editText = (EditText) data;
			// The URL is trimmed of surrounding spaces before it is stored and saved.
			String valueStr = editText.getText ().toString ().trim ();
			((sTracksConfig) target).extraUrl = valueStr;
			((sTracksConfig) target).saveConfig (true);
			break;
	    case 6:
			CheckBox noSave = (CheckBox) data;
			if (noSave.isChecked ()) 
			{
				sTracksDialog mainActivity = ((sTracksDialog) target);
				// The stored device ids (the connect names the settings keep) and names are cleared
				// and saved before the restart command is sent with "disconnect".
				mainActivity.antHrateConnectName = "";
				mainActivity.antSpeedId = "";
				mainActivity.antCadenceConnectName = "";
				mainActivity.antPowerConnectName = "";
				mainActivity.antHrateName = "";
				mainActivity.antSpeedName = "";
				mainActivity.antCadenceName = "";
				mainActivity.antPowerName = "";
				mainActivity.saveConfig (false);
				mainActivity.sendCommand ("ant_restart", "disconnect", null);
			} 
			else ((sTracksDialog) target).sendCommand ("ant_restart", "", null);
			break;
		case 7:
			String[] values = (String[]) target;
			EditText input = (EditText) data;
			// which is the index of the tapped list entry, so which 2 copies the third string into
			// the field.
			String selectedVal = values[which];
			input.setText (selectedVal);
			dialog.dismiss ();
			break;
		case 8:
			((sTracksDialog) target).selectedLocation = (Location) data;
			break;
		case 9:
			((CountDownTimer) data).cancel ();
			sTracksRoot activity = (sTracksDialog) target;
			activity.cancelTime = System.currentTimeMillis ();
			break;
		case 10:
			((sTracksDialog) target).openHelp ((String) data);
			break;	
		case 11:
			((TrackListActivity) target).refreshList (0, false);
			((DialogBuilder) data).dismiss();
			break;	
		case 12:
			((WayPointListActivity) target).reloadWayPoints ();
			((DialogBuilder) data).dismiss();
			break;
		default:
			// Only plain files directly inside the folder are deleted; subfolders and their
			// contents remain.
			File[] files = ((File) data).listFiles ();
			for (File fileEntry : files) 
				if (fileEntry.isFile ()) fileEntry.delete ();
			((WayPointListActivity) target).reloadWayPoints ();
			break;
		}
		// The buttons close their dialog, but 4 keeps it open on a refusal and 10 is the help icon.
		if (mode != 4 && mode != 10) dialog.dismiss ();
	}
}
