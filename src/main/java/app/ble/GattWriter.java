/*
 * Writes bytes to a GATT characteristic with the default write type and returns the status code
 * from the three-argument writeCharacteristic added in API 33.
 */
package app.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public abstract class GattWriter {
	
	public static int writeCharacteristic(BluetoothGatt gatt,
			BluetoothGattCharacteristic chr, byte[] data) {
		
		return gatt.writeCharacteristic(chr, data, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
	}
}
