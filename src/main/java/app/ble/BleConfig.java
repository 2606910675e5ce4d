package app.ble;

/**
 * Bluetooth LE settings that are read when BluetoothLeService is loaded.
 */
public final class BleConfig {

	/**
	 * Defaults to 0; set it before BluetoothLeService is loaded for it to take effect.
	 */
	public static int value = 0;
}
