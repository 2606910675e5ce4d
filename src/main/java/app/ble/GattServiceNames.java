/*
 * Maps full lower-case service uuids to readable names, filled by the static block when the class
 * first loads.
 */
package app.ble;

import java.util.HashMap;

/**
 * Names of the Bluetooth LE services, by their full lower-case uuid.
 */
public final class GattServiceNames {

	/**
	 * This map is public and can be changed. Its get returns null for a uuid that is not a key, so
	 * any caller that shows a name has to handle that case.
	 */
	public static final HashMap<String, String> names = new HashMap<>();

	static {
		names.put("00001800-0000-1000-8000-00805f9b34fb", "Generic Access");
		names.put("00001801-0000-1000-8000-00805f9b34fb", "Generic Attribute");
		names.put("0000180a-0000-1000-8000-00805f9b34fb", "Device Information");
		names.put("0000180f-0000-1000-8000-00805f9b34fb", "Battery Service");
		names.put("0000180d-0000-1000-8000-00805f9b34fb", "Heart Rate");
		names.put("00001818-0000-1000-8000-00805f9b34fb", "Cycling Power");
		names.put("00001816-0000-1000-8000-00805f9b34fb", "Cycling Speed and Cadence");
		names.put("0000181a-0000-1000-8000-00805f9b34fb", "Environmental Sensing");
		names.put("00001826-0000-1000-8000-00805f9b34fb", "Fitness Machine");
	}
}
