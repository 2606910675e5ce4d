/*
 * Receives GATT client callbacks for one BluetoothLeService and turns each into log lines,
 * broadcasts or changes to that service's public fields. Connection changes record or clear
 * connectedAddress, reset reconnectCount, start service discovery or call reconnect. Notifications
 * and successful reads are forwarded through broadcastData, keyed by the characteristic UUID
 * string. Write callbacks report success only by setting writePending or characteristicWritten on
 * the service. The characteristic-changed, characteristic-read and descriptor-read callbacks each
 * come in two overloads, split by SDK level so that only one of each pair does any work.
 */
package app.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.os.Build;

import com.cyratia.share.bluetooth.BluetoothLeService;

public final class LeGattCallback extends BluetoothGattCallback {

    /**
     * The service every callback logs through and whose fields the callbacks update; fixed at
     * construction.
     */
    public final BluetoothLeService service;
    public LeGattCallback(BluetoothLeService service) {
        this.service = service;
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        BluetoothDevice device = gatt.getDevice();
        BluetoothLeService serv = service;

        serv.log("onConnectionStateChange");
        serv.log("status = " + status);
        serv.log("newState = " + newState);

        // A failed status ends the callback here whatever newState says, so neither the connected
        // nor the disconnected handling runs; the ACTION_ERROR broadcast carries the message, e.g.
        // status 5 gives "Connect Failed (5)".
        if (status != BluetoothGatt.GATT_SUCCESS)
        {
            String mesg = "Connect Failed (" + status + ")";
            serv.log(mesg);
            serv.broadcastDeviceEvent("ACTION_ERROR", device, mesg);
            // Only status 22 also asks the service to reconnect; any other failure is reported and
            // left as it is.
            if (status == 22)
                serv.reconnect();
            return;
        }
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            serv.log("STATE_CONNECTED");
            serv.connectedAddress = device.getAddress();
            // The broadcast argument is reconnectCount as text, e.g. "3" when it is 3, and empty
            // when it is 0; the count is reset only after it has been broadcast.
            String arg = "";
            if (serv.reconnectCount > 0)
                arg += serv.reconnectCount;
            serv.broadcastDeviceEvent("ACTION_CONNECTED", device, arg);
            serv.reconnectCount = 0;

            // Discovery is started on the service's own gatt field, not the callback argument; if
            // it cannot start, the callback's gatt is closed and no ACTION_SERVICES_DISCOVERED
            // follows.
            if (!serv.gatt.discoverServices()) {
                serv.log("discoverServices FAILED");
                gatt.close();
            }
        }
        else  if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            serv.log("STATE_DISCONNECTED");
            serv.log("addr = " + serv.address);
            // A non-empty address is treated as an unexpected drop: reconnect runs and the method
            // returns without clearing connectedAddress, broadcasting or closing gatt. Only an
            // empty address, which must not be null, reaches the ACTION_DISCONNECTED path.
            if (!serv.address.equals("")) {
                serv.log("UNEXPECTED DISCONNECT");
                serv.reconnect();
                return;
            }
            serv.log("broadcast");
            serv.connectedAddress = "";
            serv.broadcastDeviceEvent("ACTION_DISCONNECTED", device, null);
            gatt.close();
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        BluetoothLeService serv = this.service;
        serv.log("onServicesDiscovered");
        // Discovery success is broadcast with no device and no extra; a failure is only logged.
        if (status == BluetoothGatt.GATT_SUCCESS)
            serv.broadcastDeviceEvent("ACTION_SERVICES_DISCOVERED", null, null);
        else
            serv.log("ERROR: status = " + status);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt,
                                        BluetoothGattCharacteristic characteristic) {
        // From SDK 33 the overload that receives the value array handles notifications, so this
        // one returns and no notification is broadcast twice.
        if (Build.VERSION.SDK_INT >= 33) return;

        String uuidStr = characteristic.getUuid().toString();
        byte[] value = characteristic.getValue();
        BluetoothLeService serv = this.service;

        // Only the trace characteristic is logged, by the first eight characters of its UUID
        // string; every characteristic, traced or not, is broadcast.
        if (uuidStr.equals(BluetoothLeService.traceUuid))
            serv.log("onCharacteristicChanged " + uuidStr.substring(0, 8));

        serv.broadcastData(uuidStr, value);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt,
                                     BluetoothGattCharacteristic characteristic, int status) {
        // Same SDK split as for notifications: below 33 the value is read from the characteristic
        // object.
        if (Build.VERSION.SDK_INT >= 33) return;

        String uuidStr = characteristic.getUuid().toString();
        BluetoothLeService serv = this.service;
        serv.log("onCharacteristicRead");
        serv.log("uuid = " + uuidStr.substring(0, 8));

        if (status == BluetoothGatt.GATT_SUCCESS) {
            byte[] value = characteristic.getValue();
            serv.log("value = " + BluetoothLeService.bytesToHex(value));
            serv.broadcastData(uuidStr, value);
        }
        else
            serv.log("ERROR: read status = " + status);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt,
                                        BluetoothGattCharacteristic characteristic, byte[] value) {
        // Counterpart of the older overload: handles notifications only from SDK 33, where the
        // value arrives as an argument.
        if (Build.VERSION.SDK_INT < 33) return;

        String uuidStr = characteristic.getUuid().toString();
        BluetoothLeService serv = this.service;

        if (uuidStr.equals(BluetoothLeService.traceUuid))
            serv.log("onCharacteristicChanged " + uuidStr.substring(0, 8));
        serv.broadcastData(uuidStr, value);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt,
                                     BluetoothGattCharacteristic characteristic, byte[] value, int status) {
        if (Build.VERSION.SDK_INT < 33) return;

        String uuidStr = characteristic.getUuid().toString();
        BluetoothLeService serv = this.service;
        serv.log("onCharacteristicRead");
        serv.log("uuid = " + uuidStr.substring(0, 8));

        if (status == BluetoothGatt.GATT_SUCCESS) {
            serv.log("value = " + BluetoothLeService.bytesToHex(value));
            serv.broadcastData(uuidStr, value);
        }
        else
            serv.log("ERROR: status = " + status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt,
                                  BluetoothGattDescriptor descriptor, int status) {
        BluetoothLeService serv = this.service;
        serv.log("onDescriptorWrite " + serv.writeCount);

        // Success sets writePending on the service; nothing here clears it, and a failure leaves
        // it as it was. writeCount is only logged.
        if (status == BluetoothGatt.GATT_SUCCESS)
            serv.writePending = true;
        else
            serv.log("ERROR: status = " + status);
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt,
                                 BluetoothGattDescriptor descriptor, int status, byte[] value) {
        // Descriptor reads are only logged, never broadcast; from SDK 33 the value is also shown
        // as hex.
        if (Build.VERSION.SDK_INT < 33) return;

        BluetoothLeService serv = this.service;
        serv.log("onDescriptorRead");
        serv.log("value = " + BluetoothLeService.bytesToHex(value));

        if (status != BluetoothGatt.GATT_SUCCESS)
            serv.log("ERROR: status = " + status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt,
                                      BluetoothGattCharacteristic characteristic, int status) {
        String uuidStr = characteristic.getUuid().toString();
        BluetoothLeService serv = this.service;
        serv.log("onCharacteristicWrite " + serv.characteristicWriteCount);
        serv.log("uuid = " + uuidStr.substring(0, 8));

        // Success sets characteristicWritten; this callback never resets it, and a failed write
        // leaves it unchanged.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            serv.log("success: status = " + status);
            serv.characteristicWritten = true;
        }
        else
            serv.log("ERROR: status = " + status);
    }

    @Override
    public void onServiceChanged(BluetoothGatt gatt) {
        service.log("onServiceChanged");
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // Below SDK 33 the descriptor value is not logged, only a failed status.
        if (Build.VERSION.SDK_INT >= 33) return;

        BluetoothLeService serv = this.service;
        serv.log("onDescriptorRead");
        if (status != BluetoothGatt.GATT_SUCCESS)
            serv.log("ERROR: status = " + status);
    }
}
