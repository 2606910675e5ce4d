/*
 * Binds the BLE control screen to a BluetoothLeService. When the service connects, the binder's
 * service object is stored in the activity and a connection to the activity's device address is
 * requested at once. When it disconnects, the reference is cleared. The GATT event receiver and
 * the click listener reach the service only through activity.service, so they depend on this
 * connection having completed.
 */
package app.tracks;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import app.ble.ServiceBinder;

import com.cyratia.activity.BluetoothControlActivity;
import com.cyratia.share.bluetooth.BluetoothLeService;

public final class BleServiceConnection implements ServiceConnection
{
    public final BluetoothControlActivity activity;

    public BleServiceConnection(final BluetoothControlActivity activity_)
    {
        activity = activity_;
    }

    @Override
    public final void onServiceConnected (final ComponentName componentName, final IBinder iService)
    {
        Log.i("BLE Sample", "onServiceConnected");
        final byte[] indicationValue = BluetoothLeService.indicationValue;
        // The binder must be a ServiceBinder. Its service field may still be null, and the branch
        // below then reports that instead of connecting.
        final BluetoothLeService ble = ((ServiceBinder)iService).service;
        activity.service = ble;
        if (activity.service == null) {
            Toast.makeText(activity,"onServiceConnected: service == null", Toast.LENGTH_LONG).show();
            Log.d("BLE Sample", "Could not initialize BT Service");
        } else {
            final boolean returnValue = activity.service.connect(activity.deviceAddress, 0);
            Toast.makeText(activity,"onServiceConnected: service != null", Toast.LENGTH_LONG).show();
            Log.i("BLE Sample", "Connect request result=" + returnValue);
        }
    }

    @Override
    public final void onServiceDisconnected (final ComponentName componentName)
    {
        Log.i("BLE Sample", "onServiceDisConnected");
        activity.service = null;
    }
}
