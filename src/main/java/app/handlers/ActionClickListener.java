/*
 * Handles a click by branching on the action code fixed at construction: code 0 switches a text
 * field between masked and plain display, and every other code connects or disconnects Bluetooth
 * LE for the activity held as target. The target is kept as a key-event callback and cast to the
 * type each branch needs, so the code and the target type must agree or the cast throws.
 */
package app.handlers;

import android.bluetooth.BluetoothGatt;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyratia.activity.BluetoothControlActivity;
import com.cyratia.share.bluetooth.BluetoothLeService;

public final class ActionClickListener implements View.OnClickListener {

    public final KeyEvent.Callback target;
    public final int action;

    public ActionClickListener(KeyEvent.Callback listener, int action) {
        this.action = action;
        target = listener;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {

            case 0: {
                TextView edit = (EditText) target;
                // A null transformation means plain text is shown, so each click flips between
                // masked and plain.
                if (edit.getTransformationMethod() == null)
                    edit.setTransformationMethod(new PasswordTransformationMethod());
                else edit.setTransformationMethod(null);
                break;
            }

            default: {
                BluetoothControlActivity client = (BluetoothControlActivity) target;
                if (client.connected) {
                    BluetoothLeService service = client.service;
                    service.log("");
                    service.log("disconnect");
                    // The target address is cleared before the disconnect call, even when the gatt
                    // is null and no disconnect is made, so the disconnect is not taken for a lost
                    // connection and reconnected.
                    service.address = "";
                    BluetoothGatt gatt = service.gatt;
                    if (gatt == null) {
                        service.log("ERROR: bluetoothGatt == null");
                    } else {
                        gatt.disconnect();
                    }
                }
                else client.service.connect(client.deviceAddress, 0);
                break;
            }
        }
    }
}
