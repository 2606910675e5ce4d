/*
 * A bound Android service that owns one GATT connection to a Bluetooth LE sensor. It connects by
 * address, enables notifications or indications, and turns incoming characteristic bytes into
 * short text broadcasts. onCreate builds the binder and the LeGattCallback that is later handed to
 * connectGatt. readCharacteristic and startNotification only log until connect has set gatt.
 * broadcastData picks a decoder by UUID and reads little-endian fields with readValue. Each
 * broadcast carries deviceType, deviceId, the raw hex and a line such as "hrt 72". Unbinding or
 * destroying closes the connection.
 */
package com.cyratia.share.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.cyratia.share.activity.ActivityTask;
import com.cyratia.share.activity.BackgroundTask;
import com.cyratia.share1.ant.AssetHolder;

import app.ble.BleConfig;
import app.ble.BleUuids;
import app.ble.LeGattCallback;
import app.ble.ServiceBinder;
import app.gps.BleSensorSession;
import app.handlers.TextUtil;
import app.plugin.PluginServiceConnection;

import java.util.UUID;

public class BluetoothLeService extends Service {

    public static final byte[] indicationValue = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
    public static final byte[] notificationValue = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;

    public static final String batteryUuid = BleUuids.battery;
    public static final String temperatureUuid = BleUuids.temperature;
    public static final String heartRateUuid = BleUuids.heartRate;
    public static final String powerUuid = BleUuids.power;
    public static final String controlUuid = BleUuids.control;
    public static final String cadenceUuid = BleUuids.cadence;
    public static final String fitUuid = BleUuids.fitness;

    public static final String clientConfigUuid;

    // notifications of this characteristic are logged
    public static String traceUuid = "";

    static {
        // makes sure BleConfig is loaded together with this class
        int configValue = BleConfig.value;
        clientConfigUuid = "00002902-0000-1000-8000-00805f9b34fb";
    }

    public BluetoothAdapter bluetoothAdapter;
    public BluetoothGatt gatt;
    public BluetoothDevice device = null;

    /**
     * This is the last address passed to connect, kept even when connect fails, and logged by
     * reconnect. connect compares it with connectedAddress to decide whether to reuse an open
     * gatt.
     */
    public String address = "";
    public String connectedAddress = "";

    public ServiceBinder binder;

    public LeGattCallback gattCallback;

    public boolean autoConnect = false;
    /**
     * Sent as EXTRA_TYPE with every broadcast and inserted into each log line forwarded to the
     * session.
     */
    public String deviceType = "any";

    /**
     * Both are reset by writeDescriptor right before it launches the write task.
     */
    public boolean writePending = false;
    public int writeCount = 0;

    public boolean characteristicWritten = false;
    public int characteristicWriteCount = 0;

    /**
     * Reset to 0 by each connect call and raised by reconnect, which gives up once it reaches 5.
     */
    public int reconnectCount = 0;
    public int deviceId = 0;

    /**
     * When this is null, log writes to logcat only. Otherwise its target must be a
     * PluginServiceConnection whose session is a BleSensorSession, or the casts in log throw
     * ClassCastException.
     */
    public AssetHolder dataTarget = null;

    /**
     * Prepends each byte's two hex digits, so the text reads last byte first, like the
     * little-endian numbers decoded below. For example, {0x01, 0x02} gives the digits 0201, and a
     * null array adds no digits.
     */
    public static String bytesToHex(byte[] bytes) {
        String value = "";
        if (bytes != null) {
            for (byte b : bytes) {
                value = String.format("%02X", b) + value;
            }
        }
        return TextUtil.concatTwo("0x", value);
    }

    /**
     * Assembles an unsigned little-endian value from 1, 2 or 4 bytes at startIndex, or a signed
     * 16-bit value for key 34; any other key yields 0. For example, key 18 on {0x34, 0x12} gives
     * 0x1234 = 4660. Too few bytes after startIndex throw ArrayIndexOutOfBoundsException.
     */
    public static int readValue(byte[] data, int key, int startIndex) {
        int value = 0;
        int b0 = 0;
        int b1 = 0;
        int b2 = 0;
        switch (key) {
            // 8 bit
            case 17:
                value = data[startIndex] & 0xFF;
                break;
            // 16 bit
            case 18:
                b0 = data[startIndex] & 0xFF;
                b1 = data[startIndex + 1] & 0xFF;
                value = (b1 << 8) + b0;
                break;
            // 32 bit
            case 20:
                b0 = data[startIndex] & 0xFF;
                b1 = data[startIndex + 1] & 0xFF;
                b2 = data[startIndex + 2] & 0xFF;
                int b3 = data[startIndex + 3] & 0xFF;
                // When b3 is 0x80 or more the result is negative, because b3 lands in the int's
                // sign bit.
                value = (b3 << 24) + (b2 << 16) +(b1 << 8) + b0;
                break;
            // 16 bit signed
            case 34:
                b0 = data[startIndex] & 0xFF;
                // b1 is not masked, so its sign carries into the result: {0xFE, 0xFF} gives (-1 <<
                // 8) + 254 = -2.
                b1 = data[startIndex + 1];
                value = (b1 << 8) + b0;
                break;
        }
        return value;
    }

    // ----- broadcast

    public final void broadcastData(String uuid, byte[] bytes) {
        // Each branch below sends this same intent with its own EXTRA_DATA and then returns. Only
        // an unmatched UUID reaches the end, which sends the intent with the hex bytes alone.
        Intent intent = new Intent("ACTION_DATA_AVAILABLE");
        intent.putExtra("EXTRA_TYPE", deviceType);
        intent.putExtra("EXTRA_ID", deviceId);
        String s = bytesToHex(bytes);
        intent.putExtra("EXTRA_BYTES", s);
        String dev_data = "";

        // tmp ------------------------------------------

        if (uuid.startsWith("0000fff2")) {
            // This prefix test runs before the exact UUID checks, so any UUID beginning with
            // 0000fff2 is handled here, reporting the first two bytes as a signed number.
            int data = readValue(bytes, 34, 0);
            dev_data = "tmp " + data;
            log(dev_data);
            intent.putExtra("EXTRA_DATA", dev_data);
            sendBroadcast(intent);
            return;
        }

        // bat ----------------------------------------------------

        if (uuid.equals(batteryUuid)) {
            int data = readValue(bytes, 17, 0);
            dev_data = "bat " + data;
            log(dev_data);
            intent.putExtra("EXTRA_DATA", dev_data);
            sendBroadcast(intent);
            return;
        }

        // control -------------------------------

        if (uuid.equals(controlUuid)) {
            int ctrl1 = readValue(bytes, 17, 0);
            int ctrl2 = readValue(bytes, 17, 1);
            int ctrl3 = readValue(bytes, 17, 2);
            // Each of the first three bytes becomes two hex digits, so bytes 01 02 0A give "ctrl
            // 01020A".
            dev_data = String.format("ctrl %02X%02X%02X", ctrl1, ctrl2, ctrl3);
            log(dev_data);
            intent.putExtra("EXTRA_DATA", dev_data);
            sendBroadcast(intent);
            return;
        }

        // fit -----------------------------------------------

        if (uuid.equals(fitUuid)) {
            // Flag bits decide which optional fields follow, and each present field moves i past
            // its width, so the fields must be read in this bit order. Fields that are absent stay
            // -1 in the "fit heart speed power cadence" line. For example, flags 0x0041 puts speed
            // at offset 4 and power at offset 6, giving "fit -1 speed power -1".
            int i = 0;
            int flags = readValue(bytes, 18, i);  i += 2;
            i += 2; // the field at offset 2 is always skipped
            int speed = -1;
            if ((flags & 0x1) != 0) { speed = readValue(bytes, 18, i); i += 2; }
            if ((flags & 0x2) != 0) { int ave_speed = readValue(bytes, 18, i); i += 2; }
            int caden = -1;
            if ((flags & 0x4) != 0) { caden = readValue(bytes, 18, i); i += 2; }
            if ((flags & 0x8) != 0) { int ave_cadence = readValue(bytes, 18, i); i += 2; }
            int heart = -1;
            if ((flags & 0x10) != 0) {
                int dist = readValue(bytes, 17, i); i += 1;
                int ode = readValue(bytes, 17, i); i += 1;
                int icd = readValue(bytes, 17, i); i += 1;
                // The three bytes combine into one 24-bit value, low byte first.
                dist = (icd << 16) + (ode << 8) + dist;
            }
            if ((flags & 0x20) != 0) { int dist = readValue(bytes, 34, i); i += 2; } // signed !
            int powr = -1;
            if ((flags & 0x40) != 0) { powr = readValue(bytes, 34, i); i += 2; } // signed !
            if ((flags & 0x80) != 0) { int ave_powr = readValue(bytes, 34, i); i += 2; } // signed !
            if ((flags & 0x100) != 0) {
                int val0 = readValue(bytes, 18, i); i += 2;
                int val2 = readValue(bytes, 18, i); i += 2;
                int val4 = readValue(bytes, 17, i); i += 1;
            }
            if ((flags & 0x200) != 0) { heart = readValue(bytes, 17, i); i += 1; }
            if ((flags & 0x400) != 0) { int val = readValue(bytes, 17, i); i += 1; }
            if ((flags & 0x800) != 0) { int val = readValue(bytes, 18, i); i += 2; }
            if ((flags & 0x1000) != 0) { int val = readValue(bytes, 18, i); i += 2; }

            dev_data = "fit " + heart + " " + speed + " " + powr + " " + caden;
            intent.putExtra("EXTRA_DATA", dev_data);
            sendBroadcast(intent);
            return;
        }

        // tmp ---------------------------------------------------------------

        if (uuid.equals(temperatureUuid)) {
            int flags = readValue(bytes, 17, 0);
            // Four bytes from offset 1 hold a 24-bit signed mantissa and an 8-bit signed decimal
            // exponent.
            int raw = readValue(bytes, 20, 1);
            // The shift pair sign-extends the low 24 bits, and raw >> 24 keeps the exponent's
            // sign. For example, bytes 6E 0E 00 FE from offset 1 give mantissa 0x000E6E = 3694 and
            // exponent -2, so value is 36.94.
            float value = (float) (((raw << 8) >> 8) * Math.pow(10, raw >> 24));

            if ((flags & 0x1) != 0) { // 0 = Celsius, 1 = Fahrenheit
                // Converts to Celsius so every reading uses one scale; for example, 98.6 becomes
                // 37.0.
                value = 5 * (value - 32) / 9;
            }
            if ((flags & 0x2) != 0) { // 0 = no Time Stamp, 1 = Time Stamp
                int year = readValue(bytes, 18, 5);
                int month = readValue(bytes, 17, 7);
                int day = readValue(bytes, 17, 8);
                int hour = readValue(bytes, 17, 9);
                int minute = readValue(bytes, 17, 10);
            }
            // Rounds to hundredths of a degree, so 36.94 gives 3694 and the line "tmp 3694".
            int orig = (int) (value * 100.0f + 0.5f);
            dev_data = String.format("tmp %d", orig);
            log("broadcast: tmp");
            log("uuid = " + uuid);
            log("bytes = " + s);
            log(dev_data);
            intent.putExtra("EXTRA_DATA", dev_data);
            sendBroadcast(intent);
            return;
        }

        // heart ---------------------------------------------------------------

        if (uuid.equals(heartRateUuid)) {
            int offset = 0;
            int flags = readValue(bytes, 17, offset); offset += 1;
            int heart = 0;
            // Bit 0 chooses a 16-bit or an 8-bit heart rate, which shifts where every later field
            // starts.
            if ((flags & 0x1) != 0) { heart = readValue(bytes, 18, offset); offset += 2; }
            else { heart = readValue(bytes, 17, offset); offset += 1; }

            if ((flags & 0x8) != 0) { int energy = readValue(bytes, 18, offset); offset += 2; }

            dev_data = String.format("hrt %d", heart);

            // Each remaining pair of bytes is one interval, and the bound leaves a trailing odd
            // byte unread. For example, {0x10, 72, 0x00, 0x04} gives heart 72, then raw 1024
            // becomes 1000 ms, producing "hrt 72 1000".
            while (offset < bytes.length - 1) {
                int echo = readValue(bytes, 18, offset); offset += 2;
                int RR = (int) (echo / 1.024F + 0.5F); // 1/1024 s to milliseconds
                dev_data += " " + RR;
            }

            intent.putExtra("EXTRA_DATA", dev_data);
            sendBroadcast(intent);
            return;
        }

        // pwr --------------------------------------------------------------------------

        if (uuid.equals(powerUuid)) {
            // The line lists power, accum, wheel, timestamp, crank, force and amp in that order,
            // with -1 for each group whose flag bit is clear.
            int i = 0;
            int flags = readValue(bytes, 18, i);  i += 2;
            int power = readValue(bytes, 34, i);  i += 2; // signed!

            int accum = -1;
            if ((flags & 0x01) != 0) {
                accum = readValue(bytes, 17, i);  i += 1;
            }
            int wheel = -1;
            if ((flags & 0x04) != 0) {
                wheel = readValue(bytes, 18, i);   i += 2;
                // For example, a raw 320 becomes 10.
                wheel = (int) (wheel / 32.0F + 0.5F); // encoded in 1/32
            }
            long timestamp = -1;
            int crank = -1;
            if ((flags & 0x10) != 0) {
                timestamp = readValue(bytes, 20, i);  i += 4;
                crank = readValue(bytes, 18, i);  i += 2;
                // For example, a raw 2048 becomes 1000.
                crank = (int) (crank / 2.048F + 0.5F); // 1/2048 s to milliseconds
            }
            int force = -1;
            int amp = -1;
            if ((flags & 0x20) != 0) {
                force = readValue(bytes, 18, i);  i += 2;
                amp = readValue(bytes, 18, i);  i += 2;
                amp = (int) (amp / 1.024F + 0.5F); // 1/1024 s to milliseconds
            }

            dev_data = "pwr " + power + " " + accum + " " + wheel + " " + timestamp + " " + crank + " " + force + " " + amp;
            intent.putExtra("EXTRA_DATA", dev_data);
            sendBroadcast(intent);
            return;
        }

        // -- cad ------------------------------------------------------------------------------------------

        if (uuid.equals(cadenceUuid)) {
            // Unlike the other decoders, absent fields here stay 0 rather than -1. Flag bit 1 adds
            // a 4-byte count and a 2-byte time; flag bit 2 adds a 2-byte count and a 2-byte time.
            int i = 0;
            int flags = readValue(bytes, 17, i);  i += 1;
            int wheel = 0;
            int timestamp = 0;
            if ((flags & 1) != 0) {
                wheel = readValue(bytes, 20, i);  i += 4;
                timestamp = readValue(bytes, 18, i);  i += 2;
                // For example, a raw 2048 becomes 2000.
                timestamp = (int) (timestamp / 1.024F + 0.5F); // encoded in ms
            }
            int crank = 0;
            int crankTime = 0;
            if ((flags & 2) != 0) {
                crank = readValue(bytes, 18, i);  i += 2;
                crankTime = readValue(bytes, 18, i); i += 2;
                crankTime = (int) (crankTime / 1.024F + 0.5F); // encoded in ms
            }

            dev_data = "cad " + wheel + " " + timestamp + " " + crank + " " + crankTime;

            intent.putExtra("EXTRA_DATA", dev_data);
            sendBroadcast(intent);
            return;
        }

        // -- default ------------------------------------------------------------------------

        log("");
        log("broadcast");
        log("uuid = " + uuid);
        log("bytes = " + s);
        sendBroadcast(intent);
    }

    /**
     * Sends a device-level event under the given action. EXTRA_ADDR and EXTRA_NAME are added only
     * when a device is given, and the name falls back to the address when the device reports none.
     */
    public final void broadcastDeviceEvent(String action, BluetoothDevice device, String data) {
        Intent intent = new Intent(action);
        intent.putExtra("EXTRA_TYPE", deviceType);
        intent.putExtra("EXTRA_ID", deviceId);
        if (device != null) {
            String addr = device.getAddress();
            intent.putExtra("EXTRA_ADDR", addr);
            addr = device.getName();
            if (addr == null) addr = device.getAddress();
            intent.putExtra("EXTRA_NAME", addr);
        }
        if (data != null) {
            intent.putExtra("EXTRA_DATA", data);
        }
        sendBroadcast(intent);
    }

    // ----- startup service

    @Override
    public final void onCreate() {
        super.onCreate();
        log("onCreate");
        // The binder is created before the Bluetooth checks, so onBind still returns it when the
        // manager or adapter is missing. In that case gattCallback stays null, and connect ends
        // with "Device not found." because the adapter call throws into its catch.
        binder = new ServiceBinder(this);
        BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            log("bluetoothManager = null");
            return;
        }
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            log("bluetoothAdapter = null");
            return;
        }
        gattCallback = new LeGattCallback(this);
    }

    @Override
    public final IBinder onBind(Intent intent) {
        log("onBind");
        return binder;
    }

    @Override
    public final boolean onUnbind(Intent intent) {
        log("onUnBind");
        // close clears gatt, so the later call from onDestroy only logs.
        close();
        return super.onUnbind(intent);
    }

    @Override
    public final void onDestroy() {
        log("onDestroy");
        close();
        super.onDestroy();
    }

    // ----- GATT service

    public final void close() {
        log("close");
        if (gatt == null) {
            log("Gatt = null");
            return;
        }
        // Disconnects, then releases the connection. Setting gatt to null makes any later close,
        // read or notify call take its early return.
        gatt.disconnect();
        gatt.close();
        gatt = null;
    }

    /**
     * The address, id and retry count are stored before any validation, so even a failed call
     * replaces them. An open gatt to the same connectedAddress is reused through gatt.connect();
     * otherwise a new connection is opened.
     */
    public final boolean connect(String address, int id) {
        log("");
        log("connect");
        log("addr = " + address);
        log("id   = " + id);
        this.address = address;
        reconnectCount = 0;
        deviceId = id;
        if (address == null) {
            log("address = null");
            return false;
        }
        if (gatt != null && address.equals(connectedAddress)) {
            log("existing connection");
            return gatt.connect();
        }
        device = null;
        try {
            device = bluetoothAdapter.getRemoteDevice(address);
        }
        catch (Exception e) {
            log(e.toString());
        }
        if (device == null) {
            log("Device not found.");
            return false;
        }
        else {
            log("new connection");
            // Transport 2 is BluetoothDevice.TRANSPORT_LE, and gattCallback receives this
            // connection's events.
            gatt = device.connectGatt(this, autoConnect, gattCallback, 2);
            if (gatt == null) {
                log("ERROR: bluetoothGatt == null");
                return false;
            }
            else return true;
        }
    }

    public final void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        String uuid = characteristic.getUuid().toString();
        log("");
        log("readCharacteristic");
        log("uuid = " + uuid.substring(0,8));
        if (gatt == null) {
            log("ERROR: bluetoothGatt = null");
            return;
        }
        final int char_props = characteristic.getProperties();
        // Characteristics without the read property are skipped and never sent to the Bluetooth
        // stack.
        if ((char_props & BluetoothGattCharacteristic.PROPERTY_READ) == 0) {
            log("NO READ PROPERTY");
            return;
        }
        gatt.readCharacteristic(characteristic);
    }

    public final void startNotification(BluetoothGattCharacteristic characteristic) {
        String uuid = characteristic.getUuid().toString();
        log("");
        log("startNotification");
        log("uuid = " + uuid.substring(0,8));
        if (gatt == null) {
            log("ERROR: bluetoothGatt = null");
            return;
        }
        final int char_props = characteristic.getProperties();
        if ((char_props & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0
                && (char_props & BluetoothGattCharacteristic.PROPERTY_INDICATE) == 0) {
            log("NO NOTIFY/INDICATE PROPERTY");
            return;
        }
        // This only enables delivery on the phone side; the descriptor write below asks the sensor
        // to start sending.
        boolean ok = gatt.setCharacteristicNotification(characteristic, true);
        if (!ok) {
            log("setCharacteristicNotification(true): FAILED");
            return;
        }
        // When a characteristic has both properties, notification is chosen over indication.
        if ((char_props & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            log("ENABLE NOTIFICATION");
            writeDescriptor(characteristic, notificationValue);
        }
        else if ((char_props & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
            log("ENABLE INDICATION");
            writeDescriptor(characteristic, indicationValue);
        }
    }

    public final void writeDescriptor(BluetoothGattCharacteristic characteristic, byte[] value) {
        log("WRITE DESCRIPTOR");
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(clientConfigUuid));
        if (descriptor == null) {
            log("ERROR: DESCRIPTOR == null");
            return;
        }
        // Below API 33 the value is stored on the descriptor here; on every version it is also
        // passed to the task.
        if (Build.VERSION.SDK_INT < 33) descriptor.setValue(value);
        writePending = false;
        writeCount = 0;
        ActivityTask writer = new ActivityTask(this, descriptor, value, 8);
        writer.launch();
    }

    public final void reconnect() {
        log("RECONNECT (" + reconnectCount + ")");
        log("addr = " + address);
        // The count rises before the check, so after connect resets it, at most four reconnect
        // tasks start. Calls seeing counts 0 to 3 proceed, and the fifth call stops.
        reconnectCount += 1;
        if (reconnectCount >= 5) {
            log("CANCELED: too many trials");
            return;
        }
        // The old connection is disconnected and closed before BackgroundTask is launched.
        gatt.disconnect();
        gatt.close();
        BackgroundTask bgTask = new BackgroundTask(21, this);
        bgTask.launch(); // startup connection
    }

    // ----- logging

    public final void log(String info) {
        Log.d("BLE Service", info);
        if (dataTarget == null) return;
        // Empty strings are passed on without the prefix, so blank separator lines stay blank in
        // the session log.
        if (info.equals("")) {
            ((BleSensorSession) ((PluginServiceConnection) dataTarget.target).session).log("");
        }
        else {
            info = "BLE (" + deviceType + ") " + info;
            ((BleSensorSession) ((PluginServiceConnection) dataTarget.target).session).log(info);
        }
    }

}
