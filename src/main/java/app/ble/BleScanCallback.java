/*
 * Receives BLE scan results and turns each newly seen named device into a row in the owner's list,
 * while logging its advertising data through owner.onStatus. A device already in owner.devices
 * only has the RSSI label of its row refreshed. On a first sighting the raw record is dumped, its
 * length/type structures are walked, a distance is estimated from RSSI and transmit power, and an
 * 18-byte ThermoBeacon payload is decoded before the row views are built. Each row's RSSI TextView
 * is tagged with the device name and kept in owner.results so later results can find it, and row
 * clicks are routed back to the owner through listener objects.
 */
package app.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Build;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.handlers.DeviceEventHandler;
import app.handlers.LongClickListener;
import app.tracks.TextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * sTracks BLE Scan Callback
 */
public final class BleScanCallback extends ScanCallback
{
    /**
     * Typed as ScanScreen but set from a DeviceEventHandler, so the code casts it back to
     * DeviceEventHandler wherever it needs the dialog.
     */
    public final ScanScreen owner;

    public BleScanCallback(DeviceEventHandler owner)
    { this.owner = owner;
    }

    /**
     * Batched results are only counted in the status log; rows come from onScanResult alone.
     */
    public final void onBatchScanResults(List<ScanResult> results) {
    	owner.onStatus("onBatchScanResults: " + results.size());
    }

    /**
     * err is the platform ScanCallback error code, shown both in the status log and as a notice.
     */
    public final void onScanFailed(int err) {
    	owner.onStatus("SCAN FAILED: error code = " + err);
        ((DeviceEventHandler) owner).dialog.showNotice("BT Scan Failed: err = " + err, false);
    }

    public final void onScanResult(int type, ScanResult result) {
    	BluetoothDevice device = result.getDevice();
    	String address = device.getAddress();
    	String name = device.getName();
    	// Unnamed devices are skipped before being added to owner.devices, so they get no row and
    	// are examined again on every advertisement.
    	if (name == null) return;
    	
    	int rssi = result.getRssi();

    	// Membership uses BluetoothDevice equality. For a known device only its RSSI label
    	// changes, and labels are matched by the name tag set at the end of this method, so
    	// devices sharing a name all receive this value.
    	if (owner.devices.contains(device)) {
      		ArrayList<TextView> results = owner.results;
    		for (TextView info : results) {
        		String info_id = (String)info.getTag();
        		if (info_id.equals(name)) {
        			info.setText(rssi + " dBm");
        		}
      		}
    		return;
    	}
  		else {
  			// Recording the device before building its views sends later results for it down the
  			// update path above.
  			owner.devices.add(device);
    	}
  		// add device
  		owner.messageView.setVisibility(TextView.GONE);
  		owner.onStatus("");
    	owner.onStatus("Scan Result");
    	owner.onStatus(name);
    	owner.onStatus(address);

    	// dump advertising data
  		ScanRecord sr = result.getScanRecord();
   		byte[] bytes = sr.getBytes();
   		String sbuff = "";
   		if (bytes != null) {
   			for (byte b : bytes)
   				sbuff += String.format("%02X ", b);
   		}
   		owner.onStatus(sbuff);
   	    // interpret records
   		String uuid = "0000xxxx-0000-0000-0000-000000000000";
   		int bidx = 0;
   		// Advertising data is a run of structures: a length byte, then a type byte and len-1 data
   		// bytes, the length counting the type byte. Example: bytes 02 01 06 at bidx 0 give len 2,
   		// type 0x01 (Flags), data 06, and the next structure starts at bidx 3.
   		while (bytes != null && bidx < bytes.length) {
   			// Java bytes are signed, so a length of 0x80 or more reads negative and ends the walk,
   			// as does a zero length.
   			int len = bytes[bidx];
   			// A structure that would reach or pass the end of the buffer also ends the walk.
   			if (len <= 0 || bidx + len >= bytes.length) break;
   			// Masked to 0..255 so 0xFF compares equal to 255 for Manufacturer Data.
   			int type_code = bytes[bidx + 1] & 0xff;
   			sbuff = "";
   			for (int i = 1; i < len; i++) {
   				sbuff += String.format("%02X ", bytes[bidx + 1  + i]);
   			}
   			String type_str = "unknown";
   			if (type_code == 1) type_str =  "Flags";
   			if (type_code == 2 || type_code == 3) type_str =  "16-bit Service UUID";
   			if (type_code == 4 || type_code == 5) type_str =  "32-bit Service UUID";
   			if (type_code == 6 || type_code == 7) type_str =  "128-bit Service UUID";
   			if (type_code == 8) type_str =  "Shortened Name";
   			if (type_code == 9) type_str =  "Device Name";
   			if (type_code == 10) type_str =  "Tx Power Level";
   			if (type_code == 0x16) type_str =  "Service Data";
   			if (type_code == 0x21) type_str =  "Service Data UUID";
   			if (type_code == 0x19) type_str =  "Apperance Data";
   			if (type_code == 0xff) type_str =  "Manufacturer Data";

   			owner.onStatus("");
   			owner.onStatus(String.format("type: %02x %s", type_code, type_str));
   			// bidx0 is the index just past this structure; its last four bytes are printed as two
   			// byte-swapped pairs, and the first pair replaces the middle of uuid, so the last UUID
   			// structure seen wins.
   			if ((type_code >= 2) && (type_code <= 7) && (bidx + len >= 3)) {
   				int bidx0 = bidx +  1 + len;
   				owner.onStatus(String.format("%02x%02x", bytes[bidx0-3], bytes[bidx0 - 4]));
   				owner.onStatus(String.format("%02x%02x", bytes[bidx0-1], bytes[bidx0 - 2]));
   				uuid = String.format("0000%02x%02x-0000-0000-0000-000000000000", bytes[bidx0-3], bytes[bidx0 - 4]);
   			}
   			else if ((type_code == 0x08) || (type_code == 0x09)) {
   				// Name structures are decoded as text from the len-1 bytes after the type byte,
   				// using the platform default charset.
   				String title = new String(bytes, bidx + 2, len - 1);
   				owner.onStatus(title);
   			}
   			else {            	
   				owner.onStatus(sbuff); 
   			}
   			// Skips the length byte plus the len bytes it counts.
   			bidx += len + 1;
   		}
    	owner.onStatus("");
    	owner.onStatus("UUID = " + uuid);
    	owner.onStatus("RSSI = " + rssi + " dBm");
    	// read measured power from scan record
    	int txPower = -69;
    	if (Build.VERSION.SDK_INT >= 26) {
    		txPower = result.getTxPower();
    		if (txPower == ScanResult.TX_POWER_NOT_PRESENT) {
    			owner.onStatus("TX_POWER NOT PRESENT");
    			txPower = -69;
    		}
    	}
    	owner.onStatus("txPower = " + txPower);
    	double N = 2.0;
    	// Log-distance model with exponent N = 2: d = 10^((txPower - rssi) / 20). Example: txPower
    	// -69 and rssi -89 give 10^1 = 10 m; rssi equal to txPower gives 1 m.
    	double dist = Math.pow(10, (double)(txPower - rssi) / (10 * N));
    	owner.onStatus("DIST = " + dist + " m");
    	// manufacturer data
    	owner.onStatus("Manufacturer Data");
    	SparseArray<byte[]> manuData = sr.getManufacturerSpecificData();
    	// Keys are the manufacturer IDs; each payload is then fetched again by its key.
    	for (int i = 0; i < manuData.size(); i++) {
    		int manuId = manuData.keyAt(i);
    		owner.onStatus("manuId = " + manuId);
    		byte[] data = sr.getManufacturerSpecificData(manuId);
    		if (data == null) continue;
    		sbuff = "";
    		for (byte b : data) {
    			sbuff += String.format("%02X ", b);
    		}
    		owner.onStatus(sbuff);
    		if (name.equals("ThermoBeacon") && data.length == 18) {
    			// Battery and humidity read unsigned big-endian pairs at 9-10 and 13-14;
    			// temperature keeps data[11] signed so it can go below zero. Example:
    			// data[11]=0x01, data[12]=0x40 gives 320/16 = 20.0; 0xFF, 0xF0 gives (-256+240)/16
    			// = -1.0.
    			float vbat = ((data[9] & 0xff) * 256 + (data[10] & 0xff)) / (float)34.0;
    			float temp = (data[11] * 256 + (data[12] & 0xff)) / (float)16.0;
    			float hum = ((data[13] & 0xff) * 256 + (data[14] & 0xff)) / (float)16.0;
    			String text = String.format("tmp: %.1f  hum: %.1f  bat: %.0f %%", temp, hum, vbat);
    			((DeviceEventHandler) owner).dialog.showNotice(text, false);
    			owner.onStatus(text);
    			owner.onStatus("");
    		}
    	}
    	owner.onStatus("");

    	// endof: dump advertising data

    	LinearLayout container = new LinearLayout(owner.activity);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setPadding(20, 20, 25, 20);
        // Clickable so the row receives the click and long-click listeners set at the end.
        container.setClickable(true);   	   
    	    	
  		// device name (first line)
       	TextView nameTextView = owner.viewHolder.createTextView();
       	nameTextView.setSingleLine(true);
    	nameTextView.setTextSize(18);
    	nameTextView.setText(name);
    	if (owner.darkTheme)
    		nameTextView.setTextColor(0xffeeeeee);
    	else
    		nameTextView.setTextColor(0xff000000);
    	container.addView(nameTextView);
    	// LinearLayout gives a view its own LayoutParams during addView, which is why this cast
    	// follows addView.
    	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)nameTextView.getLayoutParams();
    	params.weight = 1;

    	LinearLayout infobox = new LinearLayout(owner.activity);
    	infobox.setOrientation(LinearLayout.HORIZONTAL);
    	  
        // device address (2nd line)
    	TextView addressTextView = owner.viewHolder.createTextView();
    	addressTextView.setSingleLine(true);
    	addressTextView.setTextSize(15);
        addressTextView.setText(address);

    	if (owner.darkTheme)
    		addressTextView.setTextColor(0xffaaaaaa);
    	else
    		addressTextView.setTextColor(0xff777777);
    	infobox.addView(addressTextView);
    	// The address takes the spare width of the horizontal row, and the RSSI label keeps a
    	// fixed 80 dp.
    	params = (LinearLayout.LayoutParams)addressTextView.getLayoutParams();
    	params.weight = 1;

    	// rssi 
    	TextView rssiTextView = owner.viewHolder.createTextView();
    	rssiTextView.setSingleLine(true);
    	rssiTextView.setTextSize(15);
    	rssiTextView.setText("" + rssi + " dBm");
    	if (owner.darkTheme)
    		rssiTextView.setTextColor(0xff999999);
    	else
    		rssiTextView.setTextColor(0xff777777);
    	infobox.addView(rssiTextView);
    	params = (LinearLayout.LayoutParams)rssiTextView.getLayoutParams();
    	params.width = owner.dpToPx(80);

    	container.addView(infobox);
    	owner.listLayout.addView(container);
    	
    	View line = new View(owner.activity);
    	line.setBackgroundColor(0xffc0c0c0);
    	owner.listLayout.addView(line);
    	// The divider's params exist only after addView; its height becomes 1 pixel.
    	line.getLayoutParams().height = 1;
    	
      // things to remember
    	container.setTag(name + "|" + address);
      	// The name tag plus the owner.results entry are what the known-device path at the top
      	// searches.
      	rssiTextView.setTag(name);
    	owner.results.add(rssiTextView);
    	container.setOnTouchListener(new TextUtil((DeviceEventHandler) owner, container, nameTextView, rssiTextView, 1));
    	// Kind 0 makes a click stop the scan and connect to this row's address.
    	container.setOnClickListener(new ItemClickListener((DeviceEventHandler) owner, 0));
    	container.setOnLongClickListener(new LongClickListener(2, (DeviceEventHandler) owner));
    }

}
