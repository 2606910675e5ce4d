/*
 * Click handler with two kinds. Kind 0 is a scan row: it stops the scan, resets the selection and
 * the list, reports both checkbox states and sends bt_connect to the address in the row's tag. Any
 * other kind shows the current device title as a notice.
 */
package app.ble;

import android.view.View;

import app.handlers.DeviceEventHandler;

/**
 * sTracks BLE device connect
 */
public final class ItemClickListener implements View.OnClickListener
{
    public final ScanScreen owner;
    public final int kind;

    public ItemClickListener(
            DeviceEventHandler owner, int kind)
    {
        this.kind = kind;
        this.owner = owner;
    }

    public final void onClick(View v)
    {
        switch(kind) {
        case 0:
            owner.stopScan();
            
            owner.subtitleText = "";
            owner.titleText = "";      		
        	// State goes back to 0 before refreshView so the view is redrawn for the reset
        	// selection.
        	owner.state = 0;
        	owner.refreshView();
        	
        	// get checkbox state
        	owner.scanning = owner.autoScanBox.isChecked();
        	owner.onServiceEvent(owner.serviceFilter, "auto_connect", owner.scanning);
        	owner.filterChecked = owner.filterBox.isChecked();
        	owner.onServiceEvent(owner.serviceFilter, "filter", owner.filterChecked);

        	// Only the views are removed; owner.devices and owner.results are left as they are.
        	owner.listLayout.removeAllViews();

        	owner.infoText = "";
        	owner.detailText = "";
        	owner.updateInfo();

        	// try connection
        	
        	owner.showMessage("Connecting  ...", 0xff555555,
        			"Connection Timeout", 0xffff0000, 12000);        	
            String serviceId = owner.serviceFilter;
            String extraParams = (String)v.getTag();
            // The tag is "name|address", as BleScanCallback sets it; array[1] is the address.
            // Example: "Sensor|addr" gives array[1] = "addr".
            String[] array = extraParams.split("\\|");
            if (array[1] != null)
                ((DeviceEventHandler) owner).dialog.sendServiceCommand("bt_connect", serviceId, array[1]);     
        	break;
        default:
            String deviceName = owner.titleText;
            ((DeviceEventHandler) owner).dialog.showNotice(deviceName, false);
            break;
        }
    }
}
