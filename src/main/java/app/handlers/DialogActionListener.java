/*
 * Carries out the actions behind the app's dialog buttons and list items, choosing the action by
 * the mode fixed at construction. Most modes change the shared sTracksDialog activity, for example
 * by clearing track info, deleting the current track file, locking the display or exiting. The
 * final dismiss then closes the dialog. Mode 2 chains a second confirmation whose yes button is a
 * new listener in mode 0. Modes 8 and 9 hand work to progress or background tasks that receive
 * this listener.
 */
package app.handlers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import app.dialog.DialogBuilder;
import app.dialog.ProgressDialog;
import app.track.ActionTask;

import com.cyratia.stracks.sTracksDialog;
import com.cyratia.stracks.R;

public final class DialogActionListener implements DialogInterface.OnClickListener {
	public final sTracksDialog dialog;
	public final int mode;

	public DialogActionListener(sTracksDialog dialog,int mode) {
		this.mode = mode;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		switch (mode) {
		// Deletes the current track and also drops resumeInfo. Mode 1 below does the same but
		// keeps resumeInfo.
		case 0:
			dialog.resumeInfo = null;
			dialog.setTrackInfo(0, null, null);
			dialog.currentTrack.file.delete();
			break;
		case 1:
			dialog.setTrackInfo(0, null, null);
			dialog.currentTrack.file.delete();
			break;
		case 2:
			// Asks again before deleting. Yes reuses this class in mode 0, no gets a dismiss
			// listener, and the first dialog is closed right away.
			DialogBuilder confirmBuilder = new DialogBuilder(dialog, dialog.confirmTitle);
			confirmBuilder.message = dialog.confirmMessage;
			DialogActionListener deleteListener = new DialogActionListener(dialog, 0);
			confirmBuilder.setSecondButton(dialog.yesText, deleteListener);
			com.cyratia.share.activity.DismissDialogListener dismissListener = new com.cyratia.share.activity.DismissDialogListener(4);
			confirmBuilder.setFirstButton(dialog.noText, dismissListener);
			confirmBuilder.showDialog(false);
			dialogInterface.dismiss();
			break;
		case 3:
			dialog.setTrackInfo(0, null, null);
			dialogInterface.dismiss();
			dialog.runState = 0;
			// Track info and runState are cleared before saveConfig, so the saved config holds the
			// cleared values. The exit command is sent only when checkDataService returns true.
			dialog.saveConfig(false);
			if (dialog.checkDataService()) dialog.sendCommand("exit", "", null);
			dialog.setResult(Activity.RESULT_OK);
			dialog.exiting = true;
			dialog.finishAndRemoveTask();
			break;
		case 4:
			dialog.displayLocked = true;
			dialog.touchHandler.enabled = false;
			dialog.showStatusText("Display locked.");
			break;
		case 5:
			// Unlike mode 3, the service is told to exit only when exitService is set and no track
			// is active.
			if (dialog.exitService && !dialog.trackActive && dialog.checkDataService()) dialog.sendCommand("exit", "", null);
			dialog.setResult(Activity.RESULT_OK);
			dialog.exiting = true;
			dialog.finishAndRemoveTask();
			break;
		case 6:
			dialog.resetStats();
			dialogInterface.dismiss();
			break;
		case 7:
			dialog.startTracking();
			break;
		case 8:
			// Here which is the tapped list index, 0 to 9. Only items 3 and 9 close the list
			// themselves, because the dismiss at the end skips mode 8.
			switch(which){
			case 0:
				dialog.showDeviceInfo();
				break;
			case 1:
				dialog.showStorageInfo();
				break;
			case 2:
				dialog.showServiceInfo();
				break;
			case 3:
				dialog.startProgressAnimation(2000, null);
				dialogInterface.dismiss();
				break;
			case 4:
				ProgressDialog progressDialog = new ProgressDialog(dialog);
				progressDialog.style = 0;
				progressDialog.progressDrawable = dialog.getDrawable(R.drawable.crash_progress);
				progressDialog.setTitle("Program Crash ...");
				progressDialog.createContent();
				ActionTask crashTask = new ActionTask(dialog, progressDialog, 2);
				crashTask.start();
				break;
			case 5:
				dialog.openFileViewer(dialog.crashFile);
				break;
			case 6:
				dialog.openFileViewer(dialog.logFile);
				break;
			case 7:
				dialog.openFileViewer(dialog.traceFile);
				break;
			case 8:
				dialog.showPermissionDisclosure(true);
				break;
			case 9:
				com.cyratia.share.activity.BackgroundTask innerTask = new com.cyratia.share.activity.BackgroundTask(7, this);
				innerTask.start();
				dialogInterface.dismiss();
				break;
			}
			break;
		case 9:
			com.cyratia.share.activity.BackgroundTask backgroundTask = new com.cyratia.share.activity.BackgroundTask(8, this);
			backgroundTask.start();
			break;
		case 10:
			Intent batterySaverIntent = new Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS);
			dialog.startActivity(batterySaverIntent);
			break;
		default:
			dialog.permissionManager.requestMissing();
		}
		if (mode != 8) dialogInterface.dismiss();  // the buttons close their dialog; 8 is a list's items
	}
}
