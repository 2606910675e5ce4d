package app.gps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.cyratia.service.DataService;
import com.cyratia.share.bluetooth.Bluetooth;
import com.cyratia.share.bluetooth.BluetoothLeService;

import java.io.File;
import java.time.Duration;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class BleSensorSessionTest {

    @Test
    public void heartRateNotificationReachesTheServiceAndItsTrackPointBroadcast() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT);
        new File(app.getFilesDir(), "log").mkdirs();
        app.getSharedPreferences("sTracksPrefsFile", 0).edit().putBoolean("use_srtm3_altitude", false).commit();
        Intent bind = new Intent(app, Bluetooth.HrateLeService.class);
        BluetoothLeService leService = Robolectric.buildService(Bluetooth.HrateLeService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, Bluetooth.HrateLeService.class), leService.onBind(bind));

        Intent connect = new Intent(app, DataService.class).putExtra("cmd", "bt_connect")
                .putExtra("param1", "hrt").putExtra("param2", "00:11:22:33:44:55");
        ServiceController<DataService> controller = Robolectric.buildService(DataService.class, connect).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 50 && leService.gatt == null; i++) Thread.sleep(100);   // connect runs after 500 ms

        // the strap notifies 72 bpm (flags 0: 8-bit rate) and one RR interval of 1024/1024 s
        BluetoothGattCharacteristic measurement = new BluetoothGattCharacteristic(
                UUID.fromString(BluetoothLeService.heartRateUuid), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        leService.gattCallback.onCharacteristicChanged(leService.gatt, measurement, new byte[] {0, 72, 0, 4});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        DataService service = controller.get();
        assertEquals(72, service.heartRate);
        assertEquals(72, service.maxHeartRate);
        Intent update = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents())
            if (intent.getAction().equals("STRACKS_UPDATE_TRACKPOINT")) update = intent;
        assertEquals(72, update.getIntExtra("hrt", 0));
    }
}
