/*
 * Runs once the dialog is on screen, binding its generic buttons to roles: scan, connect/done and
 * the connection-history anchor. When active and no device title is set it starts a scan, and in
 * state 2 it asks the service for battery status.
 */
package app.ble;

import android.content.DialogInterface;

import app.handlers.DeviceEventHandler;

/**
 * sTracks dialog show listener
 */
public final class DialogShowListener implements DialogInterface.OnShowListener 
{
    public final ScanScreen owner;

    public DialogShowListener(DeviceEventHandler owner) { this.owner = owner; }
        	
    @Override
    public final void onShow(DialogInterface dialog) {
    	// the dialog's buttons exist now: scan/stop, connect/disconnect/done, connection list
    	owner.viewHolder.scanButton = owner.viewHolder.firstButton;
    	owner.viewHolder.connectButton = owner.viewHolder.secondButton;
    	// Connect and done share the second button; DialogButtonListener action 1 tells them apart
    	// by its label.
    	owner.viewHolder.doneButton = owner.viewHolder.secondButton;
    	owner.viewHolder.menuAnchor = owner.viewHolder.thirdButton;
    	if (owner.active) { 
    		// titleText must be non-null here, since equals is called on it.
    		if (owner.titleText.equals("")) {
    			owner.startScan();
    		}
    	}    			
    	String serv = owner.serviceFilter;
    	if (owner.state == 2) {
    		((DeviceEventHandler) owner).dialog.sendServiceCommand("bt_status", serv, "battery");
    	}
    }
}
