/*
 * Popup menu of saved connections; picking an entry connects to it. names and addresses are
 * parallel arrays indexed by item id, filled by DialogButtonListener after this object is built.
 */
package app.ble;

import android.view.View;

import com.cyratia.stracks.sTracksInit;

import app.dialog.ListMenu;
import app.handlers.DeviceEventHandler;

public final class DeviceSelectListener extends ListMenu
{
	public final DialogButtonListener listener;
	public final String[] names;
	public final String[] addresses;

	public DeviceSelectListener(
			DialogButtonListener listener,
            sTracksInit activity, String[] names, String[] addresses)
	{ super(activity);
	this.listener = listener;
	this.names = names;
	this.addresses = addresses;
	}

	@Override
	public final void onItemClick(View view, int menu_id, int item_id)
	{
		// -1 is the id of the "Connections" header item, which does nothing.
		if (item_id == -1) return;
		ScanScreen owner = listener.owner;
		// The chosen name and address become the screen's title and subtitle; the address is what
		// bt_connect receives.
		owner.titleText = this.names[item_id];
		owner.subtitleText = this.addresses[item_id];
		owner.showMessage("Connecting  ...", 0xff555555,
				"Connection Timeout", 0xffff0000, 12000);
		// connect to BLE device	            	
		if (owner.subtitleText != null)
			((DeviceEventHandler) owner).dialog.sendServiceCommand(
					"bt_connect",
					owner.serviceFilter,
					owner.subtitleText); 
	}
}
