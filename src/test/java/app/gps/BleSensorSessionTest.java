/*
 * Drives Bluetooth LE sensor sessions end to end under Robolectric. LE services are built
 * directly. Where the DataService binds one, its binder is registered as the answer for the bind
 * intent, so the test and the service share one instance. Sensor data enters through the GATT
 * callback or through broadcastData on an LE service whose deviceType and deviceId match a
 * DataService session. The main looper is then idled so the resulting broadcasts reach the service
 * and the main screen. Work outside the looper is awaited by polling with real sleeps.
 */
package app.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyratia.service.DataService;
import com.cyratia.service.DataServiceTest;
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
    public void heartRateNotificationReachesTheServiceAndTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT);
        // Written with commit rather than apply, so the values are on disk before the main screen
        // and the service below are built.
        app.getSharedPreferences("sTracksPrefsFile", 0).edit().putBoolean("use_srtm3_altitude", false).putInt("version_code", 1800).commit();
        Intent bind = new Intent(app, Bluetooth.HrateLeService.class);
        BluetoothLeService leService = Robolectric.buildService(Bluetooth.HrateLeService.class, bind).create().get();
        // Registers this service's binder as the answer to binding this intent. When the
        // DataService binds the heart rate LE service, it gets this very instance, and the test
        // can then read its gatt and call its callback.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, Bluetooth.HrateLeService.class), leService.onBind(bind));

        // the main activity starts the service; behind the purchase check, the sensor dialog's pick
        // sends bt_connect for the heart rate strap
        sTracksActivity main = Robolectric.buildActivity(sTracksActivity.class).setup().get();
        // Advances the main looper's clock by 5 s, so work the main screen posted with delays
        // during its start has run before the command is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        main.sendServiceCommand("bt_connect", "hrt", "00:11:22:33:44:55");
        // Robolectric only records the activity's startService. The recorded intent is taken here
        // to build the real DataService and hand it over as a start command with start id 1.
        ServiceController<DataService> controller = Robolectric.buildService(DataService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        DataServiceTest.deliver(shadowOf(app), controller, 1);
        // Runs the main-thread work that the delivered command queued.
        shadowOf(Looper.getMainLooper()).idle();
        // Polls in real time, up to 50 × 100 ms = 5 s, and stops as soon as gatt is set; the
        // notification below is passed that handle.
        for (int i = 0; i < 50 && leService.gatt == null; i++) Thread.sleep(100);   // connect runs after 500 ms

        // the strap notifies 72 bpm (flags 0: 8-bit rate) and one RR interval of 1024/1024 s
        BluetoothGattCharacteristic measurement = new BluetoothGattCharacteristic(
                UUID.fromString(BluetoothLeService.heartRateUuid), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        // Feeds the notification straight into the LE service's GATT callback. In the value, byte
        // 0 is the flags and 72 the 8-bit rate. The last two bytes read little-endian as 0 + 4 ×
        // 256 = 1024, the RR interval in 1/1024 s.
        leService.gattCallback.onCharacteristicChanged(leService.gatt, measurement, new byte[] {0, 72, 0, 4});
        // One second of looper time lets the reading travel as broadcasts to the DataService and
        // on to the main screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(72, controller.get().heartRate);
        assertEquals(72, main.heartRate);
        // With 72 the only reading so far, the maximum equals it.
        assertEquals(72, main.maxHeartRate);
        // the service's end releases the strap's connection
        controller.destroy();
        // Destroying the DataService clears gatt on the shared LE service instance registered
        // above.
        assertEquals(null, leService.gatt);
    }

    @Test
    public void discoveryWithoutServicesDropsTheCharacteristicOfTheConnectionBefore() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("sTracksPrefsFile", 0).edit().putBoolean("use_srtm3_altitude", false).commit();
        // btHrate is the heart rate BleSensorSession held by the freshly created DataService.
        BleSensorSession strap = Robolectric.buildService(DataService.class).create().get().btHrate;
        strap.leService = Robolectric.buildService(Bluetooth.HrateLeService.class).create().get();   // its GATT handle is gone
        // A characteristic as a previous connection would have left it.
        strap.measurementCharacteristic = new BluetoothGattCharacteristic(
                UUID.fromString(BluetoothLeService.heartRateUuid), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        // The extras carry the session's own mode and connectionId, addressing the discovery
        // broadcast to this session; with no gatt, the discovery yields no services.
        strap.gattReceiver.onReceive(app, new Intent("ACTION_SERVICES_DISCOVERED")
                .putExtra("EXTRA_TYPE", strap.mode).putExtra("EXTRA_ID", strap.connectionId));
        // The leftover characteristic is dropped rather than carried into the new connection.
        assertEquals(null, strap.measurementCharacteristic);
    }

    @Test
    public void powerMeterGivesPowerCrankCadenceAndTorque() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("sTracksPrefsFile", 0).edit().putBoolean("use_srtm3_altitude", false).commit();
        DataService service = Robolectric.buildService(DataService.class).create().get();
        BluetoothLeService meter = Robolectric.buildService(Bluetooth.PowerLeService.class).create().get();
        meter.deviceType = "pwr";
        // Copying the btPower session's type and connectionId makes this meter's broadcasts count
        // as that session's data.
        meter.deviceId = service.btPower.connectionId;

        // flags 0x24: accumulated torque (1/32 Nm), crank revolutions and their event time (1/1024 s)
        meter.broadcastData(BluetoothLeService.powerUuid, new byte[] {0x24, 0, (byte) 200, 0, 64, 0, 100, 0, 0, 4});
        // Second reading: 210 W, accumulated torque 128/32 = 4 Nm, crank count 102, event time
        // 2048/1024 = 2 s. The first was 200 W, 64/32 = 2 Nm, count 100, 1 s.
        meter.broadcastData(BluetoothLeService.powerUuid, new byte[] {0x24, 0, (byte) 210, 0, (byte) 128, 0, 102, 0, 0, 8});
        // Both readings reach the service only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(205, service.power);                      // average of 200 and 210 W
        // 2 revolutions in 1 s is 2 × 60 = 120 per minute.
        assertEquals(120.0F, service.cadence, 0.01F);           // 2 revolutions in 1 s after the first count
        // The first reading has no predecessor, so its step is 0; the second is 4 − 2 = 2 Nm; (0 +
        // 2) / 2 = 1.
        assertEquals(1.0F, service.smoothedValue, 0.01F);       // torque steps 0 and 2
    }

    @Test
    public void thermometerGivesItsMeasurementInDegrees() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("sTracksPrefsFile", 0).edit().putBoolean("use_srtm3_altitude", false).commit();
        DataService service = Robolectric.buildService(DataService.class).create().get();
        BluetoothLeService thermometer = Robolectric.buildService(Bluetooth.TemperatureLeService.class).create().get();
        thermometer.deviceType = "tmp";
        // As with the power meter, the type and id tie this thermometer to the service's btTemp
        // session.
        thermometer.deviceId = service.btTemp.connectionId;

        // flags 0 (Celsius), then 21.5 as the mantissa 215 and the decimal exponent -1
        thermometer.broadcastData(BluetoothLeService.temperatureUuid, new byte[] {0, (byte) 215, 0, 0, (byte) 0xFF});
        shadowOf(Looper.getMainLooper()).idle();

        // The mantissa 215 fills three little-endian bytes (215, 0, 0), and 0xFF as a signed byte
        // is −1, so 215 × 10^−1 = 21.5.
        assertEquals(21.5F, service.temperature, 0.01F);
    }

    @Test
    public void scanScreenListsAHeartRateStrapItFinds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        sTracksActivity main = Robolectric.buildActivity(sTracksActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The shadow adapter is switched on only after the main screen's 5 s of start work.
        shadowOf(main.bluetoothAdapter).setEnabled(true);
        main.scanSensors("hrt");   // the Bluetooth menu's Heart Rate entry, behind the purchase check
        shadowOf(Looper.getMainLooper()).idle();
        main.sensorHandler.viewHolder.scanButton.performClick();   // the scan starts after a second
        // Polls up to 30 × 100 ms = 3 s of real time until the scanner has a registered callback,
        // meaning the scan has started.
        for (int i = 0; i < 30 && shadowOf(main.sensorHandler.leScanner).getScanCallbacks().isEmpty(); i++) Thread.sleep(100);

        BluetoothDevice strap = main.bluetoothAdapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(strap).setName("HRM");
        // A result built from raw advertisement bytes, with RSSI −60 and timestamp 0.
        ScanResult found = new ScanResult(strap, ScanRecord.parseFromBytes(new byte[] {3, 3, 0x0d, 0x18}), -60, 0);
        // Every registered callback receives the same result, with callback type 1.
        for (ScanCallback callback : shadowOf(main.sensorHandler.leScanner).getScanCallbacks()) callback.onScanResult(1, found);
        // The strap appears once in the handler's device list.
        assertEquals(1, main.sensorHandler.devices.size());
        // Scan leaves the dialog open: it lists the strap
        assertTrue(main.sensorHandler.viewHolder.isShowing2());
        // The first row's first child holds the name set on the shadow device.
        assertEquals("HRM", ((TextView) ((ViewGroup) main.sensorHandler.listLayout.getChildAt(0)).getChildAt(0)).getText().toString());
    }

    @Test
    public void atStartOnlySensorsWithAutoConnectConnectTheirSavedDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the devices and Auto Connect choices that the paid sensor dialog saves
        app.getSharedPreferences("sTracksPrefsFile", 0).edit().putBoolean("use_srtm3_altitude", false)
                .putString("bt_hrate_connect_address", "00:11:22:33:44:55").putBoolean("bt_hrate_auto_connect", false)
                .putString("bt_power_connect_address", "00:11:22:33:44:66").commit();
        Intent bind = new Intent(app, Bluetooth.PowerLeService.class);
        // Only the power LE service answers a bind; the heart rate service has no binder
        // registered.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, Bluetooth.PowerLeService.class),
                Robolectric.buildService(Bluetooth.PowerLeService.class, bind).create().get().onBind(bind));
        // Creating the service alone starts the connections to saved devices.
        DataService service = Robolectric.buildService(DataService.class).create().get();
        // Polls up to 50 × 100 ms = 5 s for the power session's serviceConnection.
        for (int i = 0; i < 50 && service.btPower.serviceConnection == null; i++) Thread.sleep(100);
        assertEquals(true, service.btPower.serviceConnection != null);
        // bt_power_auto_connect was never saved, yet that session binds. bt_hrate_auto_connect set
        // to false leaves the heart rate session unbound even though its address is saved.
        assertEquals(null, service.btHrate.serviceConnection);
    }

    @Test
    public void aConnectedStrapStaysSavedUntilTheSensorDialogDisconnectsIt() {
        Application app = RuntimeEnvironment.getApplication();
        sTracksActivity main = Robolectric.buildActivity(sTracksActivity.class).setup().get();
        // the service's messages once the strap picked in the paid sensor dialog is connected and sends data
        for (String msg : new String[] {"connected", "available"})
            app.sendBroadcast(new Intent("STRACKS_UPDATE_DEVICE_MESSAGE").putExtra("device", "bt_hrate")
                    .putExtra("name", "HRM").putExtra("msg", msg).putExtra("val", "00:11:22:33:44:55"));
        // Delivers both broadcasts on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        main.writeConfig(true);   // any settings write
        // After the connected and available messages, the settings write keeps the strap's
        // address.
        assertEquals("00:11:22:33:44:55", app.getSharedPreferences("sTracksPrefsFile", 0).getString("bt_hrate_connect_address", ""));

        shadowOf(main.bluetoothAdapter).setEnabled(true);
        main.scanSensors("hrt");   // the Bluetooth menu's Heart Rate entry, behind the purchase check
        shadowOf(Looper.getMainLooper()).idle();
        main.sensorHandler.viewHolder.secondButton.performClick();   // Disconnect
        // The default "?" tells a stored empty string apart from a removed key: the disconnect
        // writes "".
        assertEquals("", app.getSharedPreferences("sTracksPrefsFile", 0).getString("bt_hrate_connect_address", "?"));
    }
}
