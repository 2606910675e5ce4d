/*
 * Carries a BluetoothLeService reference so that a bound client can reach the service object
 * directly.
 */
package app.ble;

import android.os.Binder;

import com.cyratia.share.bluetooth.BluetoothLeService;

public final class ServiceBinder extends Binder {

	public final BluetoothLeService service;

    public ServiceBinder(BluetoothLeService service) {
		this.service = service;
	}
}
