/*
 * Receives broadcasts from the BLE service and handles them in one of two ways, chosen by kind,
 * which must match the holder's type. Kind 0 drives the BLE control screen: it switches the
 * connection labels, fills the expandable list of discovered services and characteristics, and
 * shows incoming heart rate text. Any other kind feeds a BleSensorSession. Broadcasts for another
 * sensor type or connection id are dropped and the rest are logged. The connected device is
 * remembered, configured characteristics are located on discovery, measurement notifications are
 * started, and data messages are split into tokens for the session.
 */
package app.tracks;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.ExpandableListAdapter;
import android.widget.SimpleExpandableListAdapter;

import app.ble.BleUuids;
import app.ble.GattServiceNames;
import app.dialog.DialogBuilder;
import app.dialog.SimpleDialogFragment;
import app.gps.BleSensorSession;
import app.handlers.DialogDismissListener;
import app.handlers.OnCancelDispatcher;
import app.handlers.TextUtil;

import com.cyratia.activity.BluetoothControlActivity;
import com.cyratia.share.activity.BackgroundTask;
import com.cyratia.share.bluetooth.BluetoothLeService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GattEventReceiver extends BroadcastReceiver
{
    /**
     * Selects the branch in onReceive: 0 for the control screen, any other value for a sensor
     * session.
     */
    public final int kind;

    /**
     * Cast to BluetoothControlActivity when kind is 0, and to BleSensorSession otherwise.
     */
    public final Object target;

    public GattEventReceiver (final int kind, final Object holder)
    {
        this.kind = kind;
        this.target = holder;
    }

    @Override
    public final void onReceive (final Context context, final Intent intent)
    {
        // The action string picks the event: connected, disconnected, services discovered, data
        // available and, for sessions only, error.
        final String action = intent.getAction();

        switch (kind) {
            case 0:
                Log.i("BLE Sample", "onReceive: action = " + action);
                final BluetoothControlActivity activity = (BluetoothControlActivity)target;
                // Actions are matched as plain strings carried in the intent, and an action that
                // matches none of them changes nothing.
                if (action.equals("ACTION_CONNECTED")) {
                    activity.connected = true;
                    activity.stateView.setText("connected");
                    activity.actionButton.setText("disconnect");
                } else if (action.equals("ACTION_DISCONNECTED")) {
                    activity.connected = false;
                    activity.stateView.setText("disconnected");
                    activity.actionButton.setText("connect");
                    // A null adapter empties the list so that no services from the lost connection
                    // remain shown; the info text is reset as well.
                    activity.servicesList.setAdapter((ExpandableListAdapter)null);
                    activity.infoView.setText("No Data");
                } else if ("ACTION_SERVICES_DISCOVERED".equals(action)) {
                    // services discovered
                    List<BluetoothGattService> services = null;
                    final BluetoothLeService bleService = activity.service;
                    // If the service holds no gatt, services stays null and the no-device dialog
                    // below is shown instead of the list.
                    if (bleService.gatt != null) {
                        services = bleService.gatt.getServices();
                    }
                    if (services == null) {
                        // no services
                        final SimpleDialogFragment dialog = new DialogBuilder(activity);
                        dialog.title = activity.deviceName;
                        dialog.message = "No Heartrate Monitor";
                        dialog.setSecondButton("Continue", new DialogDismissListener(1, this));
                        dialog.cancelListener = new OnCancelDispatcher(2, this);
                        dialog.show(false);
                    } else {
                        // process discovered services
                        String uuid = null;
                        final String unknownServiceString = "Unknown Service";
                        final String unknownCharaString = "Unknown Characteristic";
                        final List<Map<String, String>> gattServiceData = new ArrayList<Map<String, String>>();
                        final List<List<Map<String, String>>> gattCharacteristicData = new ArrayList<List<Map<String, String>>>();
                        // items is rebuilt in step with the two adapter lists. For each service,
                        // its characteristics are appended in the same order as their child rows,
                        // so the (group, child) position of a click indexes the matching
                        // characteristic.
                        activity.items = new ArrayList<>();
                        // Loops through available GATT Services.
                        for (final BluetoothGattService gattService : services) {
                            final HashMap<String, String> currentServiceData = new HashMap<String, String>();
                            uuid = gattService.getUuid().toString();
                            // Names are looked up by the full lowercase UUID string. A miss falls
                            // back to the generic label, so every service still gets a row.
                            String name = (String)GattServiceNames.names.get(uuid);
                            if (name == null) {
                                name = unknownServiceString;
                            }
                            currentServiceData.put("NAME", name);
                            currentServiceData.put("UUID", uuid);
                            gattServiceData.add(currentServiceData);
                            final List<Map<String, String>> gattCharacteristicGroupData = new ArrayList<Map<String, String>>();
                            final List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                            final ArrayList<BluetoothGattCharacteristic> charas = new ArrayList<BluetoothGattCharacteristic>();

                            // Loops through available Characteristics.
                            for (final BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                                charas.add(gattCharacteristic);
                                final HashMap<String, String> currentCharaData = new HashMap<String, String>();
                                uuid = gattCharacteristic.getUuid().toString();
                                name = (String)BleUuids.names.get(uuid);
                                if (name == null) {
                                    name = unknownCharaString;
                                }
                                currentCharaData.put("NAME", name);
                                currentCharaData.put("UUID", uuid);
                                gattCharacteristicGroupData.add(currentCharaData);
                            }
                            activity.items.add(charas);
                            gattCharacteristicData.add(gattCharacteristicGroupData);
                        }
                        // Group rows and child rows both use the built-in two-line layout, with
                        // NAME in the first text view and UUID in the second.
                        final SimpleExpandableListAdapter simpleExpandableListAdapter = new SimpleExpandableListAdapter(
                                activity, 
                                gattServiceData, 
                                android.R.layout.simple_expandable_list_item_2, 
                                new String[] { "NAME", "UUID" }, 
                                new int[] { android.R.id.text1, android.R.id.text2 }, 
                                gattCharacteristicData, 
                                android.R.layout.simple_expandable_list_item_2, 
                                new String[] { "NAME", "UUID" }, 
                                new int[] { android.R.id.text1, android.R.id.text2 });
                        activity.servicesList.setAdapter(simpleExpandableListAdapter);
                    }
                } else if ("ACTION_DATA_AVAILABLE".equals(action)) {
                    // received Heartrate data
                    final String heartRate = intent.getStringExtra("EXTRA_DATA");
                    // EXTRA_DATA is shown unchanged; on disconnect it is replaced by No Data.
                    activity.infoView.setText(heartRate);
                }
                break;

            default: {

            // A missing EXTRA_ID reads as 0, and the id is compared with the session's
            // connectionId below.
            final int id = intent.getIntExtra("EXTRA_ID", 0);
            final String mode = intent.getStringExtra("EXTRA_TYPE");
            final String deviceName = intent.getStringExtra("EXTRA_NAME");
            final String deviceAddress = intent.getStringExtra("EXTRA_ADDR");
            final String message = intent.getStringExtra("EXTRA_DATA");
            final String bytes = intent.getStringExtra("EXTRA_BYTES");
            final BleSensorSession session  = (BleSensorSession)target;

            // Broadcasts whose EXTRA_TYPE differs from the session's mode are ignored silently.
            // Those with the right type but another connection id are logged and then ignored.
            if (!mode.equals(session.mode)) return;
            if (id != session.connectionId) {
                session.log("WRONG ID: " + id + " != " + session.connectionId);
                return;
            }

            // Every action except data is logged with a blank separator line, the sensor type, the
            // action, and whichever of the name, address and data extras are present.
            if (!action.equals("ACTION_DATA_AVAILABLE")) {
                session.log("");
                session.log("BT Receiver (" + mode + ")");
                session.log(action);
                if (deviceName != null) session.log("name = " + deviceName);
                if (deviceAddress != null) session.log("addr = " + deviceAddress);
                if (message != null) session.log("data = " + message);
            }
            // Errors reach the session as a message and end processing, with no change to device
            // state.
            if (action.equals("ACTION_ERROR")) {
                session.sendMessage("Error: " + message);
                return;
            }

            // -- remember the connected device
            if (action.equals("ACTION_CONNECTED")) {
                // deviceAddress keeps the name and pendingAddress keeps the address. Later calls
                // of onDeviceUpdate(session.deviceAddress, session.pendingAddress, ...) therefore
                // pass the name and address in the same order as this call.
                session.pendingAddress = deviceAddress;
                session.deviceAddress = deviceName;
                session.pendingName = message;
                session.onDeviceUpdate(deviceName, deviceAddress, "connected", message);
            }

            // -- notice disconnected device
            if (action.equals("ACTION_DISCONNECTED")) {
                // The stored name and address are reported before being reset to empty;
                // pendingName is kept.
                session.onDeviceUpdate(session.deviceAddress, session.pendingAddress, "disconnected", "");
                session.pendingAddress = "";
                session.deviceAddress = "";

                // -- got services: find measurement and control characteristics, and start measurement service
            } else if (action.equals("ACTION_SERVICES_DISCOVERED")) {
                // Uses the session's own service reference, not the control activity's.
                final BluetoothLeService bleService = session.leService;
                session.log("Scan GATT Characteristics");
                List<BluetoothGattService> services = null;
                if (bleService.gatt != null) {
                    services = bleService.gatt.getServices();
                }

                // Each discovery clears the characteristics of an earlier connection, also when it
                // finds no services.
                session.measurementCharacteristic = null;
                session.dataCharacteristic = null;
                session.controlCharacteristic = null;
                session.batteryCharacteristic = null;
                // A null or empty list skips the scan and leaves all four characteristics null,
                // which ends in the unavailable update below.
                if (services != null && services.size() != 0) {
                    // Every service and characteristic is written to the session log, so the log
                    // lists the full GATT table even when no role matches.
                    for (final BluetoothGattService gattService : services) {

                        // service name for the log
                        String ble_name = "Unknown Service";
                        final String b_uuid = gattService.getUuid().toString();
                        final String b_name = (String)GattServiceNames.names.get(b_uuid);
                        if (b_name != null) ble_name = b_name;

                        session.log("");
                        session.log(ble_name);
                        final List<BluetoothGattCharacteristic> characteristics = gattService.getCharacteristics();

                        // extract GATT characteristics
                        for (final BluetoothGattCharacteristic ch: characteristics) {
                            String name = "Unknown Characteristic";
                            final String uuid = ch.getUuid().toString();
                            final String nam = (String)BleUuids.names.get(uuid);
                            if (nam != null) name = nam;
                            // Configured UUIDs match by prefix, so a short leading part of the
                            // UUID string is enough. The empty-string check matters because every
                            // string starts with an empty prefix, which would otherwise bind each
                            // role to every characteristic. When several characteristics match,
                            // the last one in discovery order wins.
                            if (!session.measurementUuid.equals("") && uuid.startsWith(session.measurementUuid)) {
                                session.measurementCharacteristic = ch;
                            }
                            if (!session.dataUuid.equals("") && uuid.startsWith(session.dataUuid)) {
                                session.dataCharacteristic = ch;
                            }
                            if (!session.controlUuid.equals("") && uuid.startsWith(session.controlUuid)) {
                                session.controlCharacteristic = ch;
                            }
                            if (!session.batteryUuid.equals("") && uuid.startsWith(session.batteryUuid)) {
                                session.batteryCharacteristic = ch;
                            }
                            // show data for debugging
                            String properties = "";
                            final int flags = ch.getProperties();
                            // These bits are the notify, read, write and indicate property flags
                            // of BluetoothGattCharacteristic. For example, a characteristic with
                            // notify and read logs notify read.
                            if ((flags & 0x10) != 0) properties = properties + "notify ";
                            if ((flags & 0x02) != 0) properties = properties + "read ";
                            if ((flags & 0x08) != 0) properties = TextUtil.concatStrings(properties, "write ");
                            if ((flags & 0x20) != 0) properties = TextUtil.concatStrings(properties, "indicate ");
                            session.log("  " + name);
                            // UUID strings are always 36 characters long, so the first 8 always
                            // exist.
                            session.log("    uuid  = " + uuid.substring(0, 8));
                            session.log("    props = " + properties);
                        }
                    }
                    // log the configured characteristics
                    if (!session.measurementName.equals("")) {
                        session.logCharacteristic(session.measurementName, session.measurementCharacteristic);
                    }
                    if (!session.dataName.equals("")) {
                        session.logCharacteristic(session.dataName, session.dataCharacteristic);
                    }
                    if (!session.controlName .equals("")) {
                        session.logCharacteristic(session.controlName, session.controlCharacteristic);
                    }
                    if (!session.batteryName.equals("")) {
                        session.logCharacteristic(session.batteryName, session.batteryCharacteristic);
                    }
                } else {
                    session.log("No GATT services found");
                }
                // update availability of Heartrate monitor and start  measurement service
                if (session.measurementCharacteristic == null) {
                    session.onDeviceUpdate(session.deviceAddress, session.pendingAddress, "unavailable", "");
                } else {
                    session.onDeviceUpdate(session.deviceAddress, session.pendingAddress, "available", session.pendingName);

                    // start measurement service
                    session.retryCount++;
                    bleService.startNotification(session.measurementCharacteristic);

                    new BackgroundTask(19, this).start();
                }

                // -- received data -> forward to session
            } else if (action.equals("ACTION_DATA_AVAILABLE")) {
                if (message == null) return;
                // Tokens are separated by single spaces, so a message a b c gives handleData three
                // strings, and a double space yields an empty token.
                final String[] data = message.split(" ");
                if (data.length <= 0) return;
                session.handleData(data);
            }

            }
        }
    }
}
