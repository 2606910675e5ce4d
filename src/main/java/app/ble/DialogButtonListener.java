/*
 * Handles the BLE dialog's button clicks, with action naming the button. Action 0 starts or stops
 * scanning by the scan button's label, action 1 saves both checkbox states and then connects,
 * disconnects or closes by the connect button's label, action 2 sends a power meter zero command,
 * and any other action opens a menu of past connections read from owner.logFile.
 */
package app.ble;

import android.content.DialogInterface;

import com.cyratia.stracks.sTracksDialog;
import com.cyratia.stracks.sTracksInit;

import app.dialog.ListMenu;
import app.handlers.DeviceEventHandler;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * sTracks dialog button click listener
 */
public final class DialogButtonListener implements DialogInterface.OnClickListener
{
    public final ScanScreen owner;
    public final int action;

    public DialogButtonListener(DeviceEventHandler owner, int action)
    {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        switch(action) {
        case 0:
        	String scanTxt = owner.viewHolder.scanButton.getText().toString();
        	// The label holds the scan state: "Stop" means a scan is running.
        	if (scanTxt.equals("Stop"))
        		owner.stopScan();
        	else
        		owner.startScan();
            break;
        case 1:
        	// Every pending handler callback, such as the countdown, is dropped before acting.
        	owner.handler.removeCallbacksAndMessages(null);
        	String buttonTxt = owner.viewHolder.connectButton.getText().toString();  
          	// get checkbox state
           	owner.scanning = owner.autoScanBox.isChecked();
           	owner.onServiceEvent(owner.serviceFilter, "auto_connect", owner.scanning);
           	owner.filterChecked = owner.filterBox.isChecked();
           	owner.onServiceEvent(owner.serviceFilter, "filter", owner.filterChecked);

           	if (buttonTxt.equals("Done"))
        		owner.viewHolder.dismiss();
        	if (buttonTxt.equals(owner.hintLabel)) {
            	// try connection	
        		owner.showMessage("Connecting  ...", 0xff555555,
        				"Connection Timeout", 0xffff0000, 12000);
        		// connect to BLE device	            	
        		if (owner.subtitleText != null)
                    ((DeviceEventHandler) owner).dialog.sendServiceCommand(
                		"bt_connect",
                		owner.serviceFilter,
                		owner.subtitleText); 
        	}
        	if (buttonTxt.equals(owner.doneLabel)) { 
                ((DeviceEventHandler) owner).dialog.sendServiceCommand("bt_disconnect", owner.serviceFilter, ""); 
                // After bt_disconnect the stored name, address and state of that service are
                // reset; hrt and pwr also clear their info text, and any other service code only
                // gets the command.
                String service = owner.serviceFilter;
                sTracksDialog sTracks = ((DeviceEventHandler) owner).dialog;
        		if (service.equals("hrt")) {
        			sTracks.btHrateConnectName = "";
        			sTracks.btHrateConnectAddress = "";
        			sTracks.hrtInfo = "";
        			sTracks.btHrateState = 0;
        		}
        		if (service.equals("pwr")) {
        			sTracks.btPowerConnectName = "";
        			sTracks.btPowerConnectAddress = "";
        			sTracks.pwrInfo = "";
        			sTracks.btPowerState = 0;
        		}
        		if (service.equals("cad")) {
        			sTracks.btCadenceConnectName = "";
        			sTracks.btCadenceConnectAddress = "";
        			sTracks.btCadenceState = 0;
        		}
        		if (service.equals("tmp")) {
        			sTracks.btTempConnectName = "";
        			sTracks.btTempConnectAddress = "";
        			sTracks.btTempState = 0;
        		}
        		if (service.equals("fit")) {
        			sTracks.btFitnessConnectName = "";
        			sTracks.btFitnessConnectAddress = "";
        			sTracks.btFitnessState = 0;
        		}
        		((DeviceEventHandler) owner).dialog.refreshDevices(true);
        		// the settings forget the device at once, as they were written above with it
        		sTracks.saveSettings(true);
        		// Title and subtitle are cleared only while state is 0.
        		if (owner.state == 0) {
        			owner.subtitleText = "";
        			owner.titleText = "";
        			owner.refreshView();                		
        		}
        	}
            break;
        case 2:
            // send BLE zero control command
        	String serv = owner.serviceFilter;
        	if (serv.equals("pwr")) {
        		// The zero command is sent only for the pwr service and only in state 2; otherwise
        		// the press does nothing.
        		if (owner.state == 2) {
        			// zero control command
        			String sensorId = "0x0c";
        			owner.pendingMessage = "Zero Offset  ...";
        			owner.pendingColor = 0xff333333;
        			owner.refreshView();
        			((DeviceEventHandler) owner).dialog.sendServiceCommand("bt_control", owner.serviceFilter, sensorId);
        		}
        	}
        		
        	break;
        default:
        	// Caps both the history arrays and the menu at 16 entries.
        	int MAX_CONNECTIONS = 16;
        	String[] names = new String[MAX_CONNECTIONS];
        	String[] addresses = new String[MAX_CONNECTIONS];       	
 
        	ListMenu deviceMenu = new DeviceSelectListener(    			      
        			this, (sTracksInit) owner.activity, names, addresses); 
        	deviceMenu.anchor = owner.viewHolder.menuAnchor;
        	deviceMenu.setWidth2(225);
        	// popup menu
        	deviceMenu.addCheckableItem("Connections", 0xff0000a0, -1); 

        	if (owner.logFile != null) {
        		try {
        			BufferedReader br = new BufferedReader(new FileReader(owner.logFile));
        			String line;
        			int idx = 0;
        			// Each log line is split as service|address|name, and only lines matching
        			// serviceFilter are kept; idx is both the array index and the menu item id,
        			// which DeviceSelectListener uses to look the entry up. A read error leaves
        			// the menu with the entries read so far.
        			while (idx < MAX_CONNECTIONS && (line = br.readLine()) != null) {
        				String[] items = line.split("\\|"); // escape pipe
        				if (!items[0].equals(owner.serviceFilter)) continue;
        				names[idx] = items[2];
        				addresses[idx] = items[1];
        				deviceMenu.addItem(items[2], 0, idx);
        				idx++;
        			}
        		}
        		catch(IOException ex1) {}
        	}

        	deviceMenu.show2(-150, -owner.dpToPx(15), 0);

        	break;
        }
    }
    
}
