/*
 * Runs the OK action of input dialogs across the app, with mode choosing the action and how the
 * untyped first and second values are cast. The actions are creating or renaming explorer files,
 * applying theme and unit settings, starting tracking or the camera, and uploading or moving
 * tracks. Every mode ends by dismissing the clicked dialog.
 */
package com.cyratia.share.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.dialog.DialogBuilder;
import app.dialog.SimpleDialogFragment;
import app.track.ActionTask;

import com.cyratia.activity.TrackListActivity;
import com.cyratia.share.compat.Activity;
import com.cyratia.stracks.sTracksConfig;
import com.cyratia.stracks.sTracksDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class RenameConfirmListener implements DialogInterface.OnClickListener 
{
	public final int mode;
	public final Activity activity;
	public final Object first;
	public final Object second;
	
	/**
	 * This form stores the two values swapped, first into second and second into first, and does
	 * not keep the boolean, so its callers pass them in the reverse order of the four-argument
	 * form.
	 */
	public RenameConfirmListener (Activity activity, Object first, Object second, int mode, boolean sTracks)
	{
		this.mode = mode;
		this.activity = activity;
		this.second = first;
		this.first = second;
	}

	public RenameConfirmListener (Activity activity, Object first, Object second, int mode)
	{
		this.mode = mode;
		this.activity = activity;
		this.first = first;
		this.second = second;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) 
	{
		 switch (mode)
		 {
		 case 0:
			String newName = ((EditText) first).getText ().toString ();
			// The new name is resolved against the directory being shown, and the list is
			// refreshed whether or not renameTo succeeds.
			File newFile = new File (((FileExplorerActivity) activity).currentDir, newName);
			((File) second).renameTo (newFile);
			((FileExplorerActivity) activity).refreshList ();
			break;
		case 1:
			String fileName = ((EditText) first).getText ().toString ();
			String fileText = ((EditText) second).getText ().toString ();
			File textFile = new File (((FileExplorerActivity) activity).currentDir, fileName);
			try
			{
				// FileOutputStream creates the file or truncates an existing file of that name,
				// and getBytes uses the platform default charset.
				FileOutputStream stream = new FileOutputStream (textFile);
				byte[] bytes = fileText.getBytes ();
				stream.write (bytes, 0, bytes.length);
				stream.close ();
			}
			catch (IOException e)
			{
				Toast.makeText (activity, "Could not save file: " + e.getMessage (), Toast.LENGTH_LONG).show ();
			}
			((FileExplorerActivity) activity).refreshList ();
			break;
		case 2:
			// Radio button ids are offset by 3000 and 4000, so subtracting gives the style index;
			// an id of 3002 gives dialogStyle 2.
			int loginTheme = ((RadioGroup) first).getCheckedRadioButtonId () - 3000;
			((sTracksConfig) activity).dialogStyle = loginTheme;
			int defTheme = ((RadioGroup) second).getCheckedRadioButtonId () - 4000;
			((sTracksConfig) activity).menuStyle = defTheme;
			// The static default dialog theme is updated before the settings are saved and
			// applied, so dialogs created afterwards use the new style.
			SimpleDialogFragment.defaultTheme = ((sTracksConfig) activity).dialogStyle;
			((sTracksConfig) activity).updateDisplay ();
			((sTracksConfig) activity).saveConfig (true);
			((sTracksConfig) activity).applyTheme ();
			break;
		case 3:
			int unit = ((RadioGroup) first).getCheckedRadioButtonId ()- 2000;
			((sTracksConfig) activity).unitSystem = unit;
			sTracksConfig config = (sTracksConfig) activity;
			// Unit 0 resets every chart scale to 1, and any other unit applies the fixed factors;
			// heart-rate y stays at 1 in both branches.
			if (unit == 0) 
			{
				config.altitudeChart.xScale = 1d;
				config.altitudeChart.yScale = 1d;
				config.speedChart.xScale = 1d;
				config.speedChart.yScale = 1d;
				config.heartRateChart.xScale = 1d;
				config.heartRateChart.yScale = 1d;
			} 
			else 
			{
				config.altitudeChart.xScale = 0.621371192d;
				config.altitudeChart.yScale = 3.280839895d;
				config.speedChart.xScale = 0.621371192d;
				config.speedChart.yScale = 0.621371192d;
				config.heartRateChart.xScale = 0.621371192d;
				config.heartRateChart.yScale = 1d;
			}
			config.unitsOption = ((CheckBox) second).isChecked ();
			config.updateDisplay ();	
			config.saveConfig (true);
			break;
		case 4:
			sTracksDialog mainActivity = ((sTracksDialog) activity); 
			mainActivity.sendCommand ("gps", "disable", null);
			// A checked radio id of 1 means the track starts with no offset; otherwise the typed
			// value is parsed, with the current startOffset passed as the default.
			int input = ((RadioGroup) second).getCheckedRadioButtonId ();
			if (input == 1)
			{
				mainActivity.startOffset = 0;
			}
			else
			{
				mainActivity.startOffset = mainActivity.parseFloatOrDefault (((EditText) first).getText (), ((sTracksDialog) activity).startOffset);
			}
			mainActivity.startMode = 1;
			mainActivity.lastLocation = null;
			mainActivity.locationMode = 1;
			mainActivity.startTracking ();
			dialog.dismiss ();
			break;
		case 5:
			mainActivity = ((sTracksDialog) activity);
			mainActivity.log ("Start Camera");
			String text = ((EditText) first).getText ().toString ();
			mainActivity.photoName = text;

			Intent intent = new Intent (MediaStore.ACTION_IMAGE_CAPTURE);
			// The photo always goes to waypoint.jpg in photoDir, so each capture replaces the
			// previous one, while the typed name is kept separately in photoName.
			File imagePath = new File (mainActivity.photoDir, "waypoint.jpg");
			Uri imageUri = FileProvider.getUriForFile (
			mainActivity.appContext, mainActivity.fileProviderAuthority, imagePath);
			intent.putExtra (MediaStore.EXTRA_OUTPUT, imageUri);
	    	intent.addFlags (Intent.FLAG_GRANT_READ_URI_PERMISSION);
	    	// The camera result returns to the activity's onActivityResult with request code 9000,
	    	// and the flag added above grants read access to the FileProvider URI.
	    	int PHOTO_REQ_CODE = 9000;
			mainActivity.startActivityForResult (intent, PHOTO_REQ_CODE);
			((DialogBuilder) second).dismiss ();
			break;
		case 6:
			 String type = (String) first;
			 // For "Strava" the upload goes ahead only if requireStravaLogin(true) returns true
			 // and an id is found for second; every other type goes to BackgroundTask with code 14
			 // and this listener.
			 if (type.equals ("Strava")) 
			 {
				 TrackListActivity trackActivity = (TrackListActivity) activity;
				 if (trackActivity.requireStravaLogin (true)) 
				 {
					 trackActivity.setProgressVisible (true);
					 String id =  trackActivity.findStravaId ((String) second);
					 if (id != null) new ActionTask (trackActivity, id, 5). execute ();
				 }
			 }
			 else new BackgroundTask (14, this). execute ();
			 break;
		 case 7:
			 TrackListActivity track = (TrackListActivity) activity;
			File src = (File) first;
			File trg = (File) second;
			// A null target means the source file is deleted, otherwise it is moved; the list
			// reloads in both cases.
			if (trg == null) src.delete ();
			else TrackListActivity.moveFile (src, trg);
			track.refreshList (0, false);
			break;
		 default:
			// The default mode shows the details of the track file held in second and closes the
			// DialogBuilder held in first.
			File trackFile = (File) second;
			((TrackListActivity) activity).showTrackDetails (trackFile, null);
			((DialogBuilder) first).dismiss ();
			break;
		 }
		 dialog.dismiss ();
	 }
}
