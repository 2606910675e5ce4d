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
import com.cyratia.stracks.sTracksActivity;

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
    public void powerMeterGivesPowerCrankCadenceAndTorque() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("sTracksPrefsFile", 0).edit().putBoolean("use_srtm3_altitude", false).commit();
        DataService service = Robolectric.buildService(DataService.class).create().get();
        BluetoothLeService meter = Robolectric.buildService(Bluetooth.PowerLeService.class).create().get();
        meter.deviceType = "pwr";
        meter.deviceId = service.btPower.connectionId;

        // flags 0x24: accumulated torque (1/32 Nm), crank revolutions and their event time (1/1024 s)
        meter.broadcastData(BluetoothLeService.powerUuid, new byte[] {0x24, 0, (byte) 200, 0, 64, 0, 100, 0, 0, 4});
        meter.broadcastData(BluetoothLeService.powerUuid, new byte[] {0x24, 0, (byte) 210, 0, (byte) 128, 0, 102, 0, 0, 8});
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(205, service.power);                      // average of 200 and 210 W
        assertEquals(120.0F, service.cadence, 0.01F);           // 2 revolutions in 1 s after the first count
        assertEquals(1.0F, service.smoothedValue, 0.01F);       // torque steps 0 and 2
    }
}
