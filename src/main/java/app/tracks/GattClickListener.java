/*
 * Handles taps on a characteristic in the BLE control screen's service list. A characteristic that
 * supports notify gets notifications started and becomes the activity's current characteristic.
 * Tapping any other one turns off notifications on the current characteristic and clears it. The
 * listener relies on activity.items holding, for each service group, the characteristics in the
 * same order as the list adapter's children.
 */
package app.tracks;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.view.View;
import android.widget.ExpandableListView;

import com.cyratia.activity.BluetoothControlActivity;
import com.cyratia.share.bluetooth.BluetoothLeService;

import java.util.ArrayList;

public final class GattClickListener implements ExpandableListView.OnChildClickListener
{
    public final BluetoothControlActivity activity;

    public GattClickListener(final BluetoothControlActivity activity_)
    {
            activity = activity_;
    }

    @Override
    public final boolean onChildClick(final ExpandableListView parent, final View v, final int groupPosition, final int childPosition, final long id)
    {
        // Before services are discovered there is nothing to map a position to, so the click is
        // reported as not handled.
        if (activity.items == null) return false;
        final BluetoothGattCharacteristic chara = (BluetoothGattCharacteristic)((ArrayList)activity.items.get(groupPosition)).get(childPosition);
        chara.getUuid();
        chara.getPermissions();
        final int charaProp = chara.getProperties();
        if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            activity.service.startNotification(chara);
            activity.characteristic = chara;
        } else {
            // stop notifications of the previously selected characteristic
            final BluetoothGattCharacteristic current = activity.characteristic;
            if (current != null) {
                final BluetoothLeService service = activity.service;
                final String uuid = current.getUuid().toString();
                service.log("");
                service.log("stopNotification " + uuid.substring(0, 8));
                // Failures here are only logged through the service, and the current
                // characteristic is cleared below either way.
                final BluetoothGatt gatt = service.gatt;
                if (gatt == null) {
                    service.log("ERROR: bluetoothGatt = null");
                } else if (!gatt.setCharacteristicNotification(current, false)) {
                    service.log("setCharacteristicNotification(false): FAILED");
                }
            }
            activity.characteristic = null;
        }

        return true;
    }
}
