/*
 * Handles long presses by mode, and every path returns true. Mode 0 vibrates, keeps the buttons
 * visible and runs button action 7 unless the display is locked or help mode is on. Mode 1 opens
 * the developer menu, but only in developer mode. Other modes start the Bluetooth control screen
 * for the device described in the view's tag.
 */
package app.handlers;

import android.content.Intent;
import android.view.View;

import com.cyratia.activity.BluetoothControlActivity;
import com.cyratia.stracks.sTracksDialog;
import com.cyratia.stracks.sTracksInit;
import com.cyratia.stracks.sTracksRoot;

public final class LongClickListener implements View.OnLongClickListener {
	public final Object config;
	public final int mode;


	public LongClickListener(int mode, Object config) {
		this.mode = mode;
		this.config = config;
	}

	@Override
	public final boolean onLongClick(View view) {
		switch (mode) {
		case 0:
			sTracksInit sInitObj = (sTracksInit)this.config;
			sInitObj.vibrate();
			sInitObj.autoHide = false;
			sInitObj.updateButtons();
			if (!sInitObj.displayLocked && !sInitObj.helpMode) 		sInitObj.buttonAction(7);
			return true;
		case 1:
			if (!sTracksRoot.developerMode) break;
			sTracksInit initActivity = (sTracksInit) this.config;
			initActivity.vibrate();
			initActivity.showDeveloperMenu();
			break;
		default:
			// The tag must have the form "name|address". Splitting on the escaped pipe puts the
			// name at 0 and the address at 1, and a tag without a pipe has no index 1 and throws.
			String[] bleAdress = ((String)view.getTag()).split("\\|");
			DeviceEventHandler deviceHandler = (DeviceEventHandler)this.config;
			String deviceName = bleAdress[0];
			String deviceAddress = bleAdress[1];
			if (deviceAddress != null) {
				sTracksDialog tracksDialog = deviceHandler.dialog;
				tracksDialog.log("Start Bluetooth Control");
				Intent intent = new Intent(tracksDialog, BluetoothControlActivity.class);
				intent.putExtra("DEVICE_NAME", deviceName);
				intent.putExtra("DEVICE_ADDRESS", deviceAddress);
				tracksDialog.startActivity((Intent)intent);
			}
		}
		return true;
	}
}
