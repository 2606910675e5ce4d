/*
 * Holds the uuids of the characteristics the app checks for, as constants, and a table from uuid
 * to display name that the static block fills once when the class loads. Every constant is also
 * put into the table, so each has a name. Keys are full lower-case strings, so a lookup only
 * matches a uuid in that same form.
 */
package app.ble;

import java.util.HashMap;

/**
 * Bluetooth LE characteristics in the full lower-case 128-bit form that
 * BluetoothGattCharacteristic.getUuid().toString() gives.
 */
public final class BleUuids {

	/**
	 * Each value is a 16-bit assigned number placed inside the Bluetooth base uuid, so only the
	 * four hex digits after the leading zeros differ.
	 */
	public static final String battery     = "00002a19-0000-1000-8000-00805f9b34fb";
	public static final String temperature = "00002a1c-0000-1000-8000-00805f9b34fb";
	public static final String heartRate   = "00002a37-0000-1000-8000-00805f9b34fb";
	public static final String power       = "00002a63-0000-1000-8000-00805f9b34fb";
	public static final String control     = "00002a66-0000-1000-8000-00805f9b34fb";
	public static final String cadence     = "00002a5b-0000-1000-8000-00805f9b34fb";
	public static final String fitness     = "00002ad2-0000-1000-8000-00805f9b34fb";

	// characteristic uuid -> name
	public static final HashMap<String, String> names = new HashMap<>();

	static {
		names.put("00002a00-0000-1000-8000-00805f9b34fb", "Device Name");
		names.put("00002a29-0000-1000-8000-00805f9b34fb", "Manufacturer Name String");
		names.put("00002a24-0000-1000-8000-00805f9b34fb", "Model Number String");
		names.put(battery, "Battery Level");
		names.put(temperature, "Temperature Measurement");
		names.put(heartRate, "Heart Rate Measurement");
		names.put("00002a38-0000-1000-8000-00805f9b34fb", "Body Sensor Location");
		names.put(power, "Cycling Power Measurement");
		names.put("00002a65-0000-1000-8000-00805f9b34fb", "Cycling Power Feature");
		names.put(control, "Cycling Power Control Point");
		names.put(cadence, "CSC Measurement");
		names.put("00002a5c-0000-1000-8000-00805f9b34fb", "CSC Feature");
		names.put(fitness, "Indoor Bike Data");
		// This key has the same name as the temperature constant, but its uuid differs, so both
		// entries stay in the map.
		names.put("0000fff6-0000-1000-8000-00805f9b34fb", "Temperature Measurement");
		names.put("0000fff2-0000-1000-8000-00805f9b34fb", "Real Time Data");
	}
}
