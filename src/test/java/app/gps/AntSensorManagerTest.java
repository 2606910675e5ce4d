package app.gps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyratia.service.DataService;
import com.cyratia.service.DataServiceTest;
import com.cyratia.share.activity.DeleteConfirmListener;
import com.cyratia.stracks.sTracksActivity;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class AntSensorManagerTest {

    /**
     * Advances the paused main looper's clock, running the work posted for that span.
     */
    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    // the commands the screen sends reach the service, as startService would deliver them
    static void deliver(Application app, ServiceController<DataService> service) {
        // Idling a second lets the service's replies reach the activity.
        DataServiceTest.deliver(shadowOf(app), service, 0);
        idle(1);
    }

    static sTracksActivity openAntDialog(Application app) {
        sTracksActivity a = Robolectric.buildActivity(sTracksActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        idle(5);
        a.menuButton.performClick();
        idle(1);
        a.mainMenu.onItemClick(new LinearLayout(a), 8, 13);   // "ANT+ Sensors"
        idle(1);
        return a;
    }

    @Test
    public void heartRateMonitorPickedInTheAntDialogFeedsTheServiceAndTheMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // With these three packages installed, the service finds ANT+; the version name reappears
        // in the dialog text, after two spaces.
        for (String name : new String[] {"com.dsi.ant.plugins.antplus", "com.dsi.ant.service.socket", "com.dsi.ant.server"}) {
            PackageInfo p = new PackageInfo();
            p.packageName = name;
            p.versionName = "3.9";
            shadowOf(app.getPackageManager()).installPackage(p);
        }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        new File(app.getFilesDir(), "log").mkdirs();
        // settings of an earlier start of this version (no first-start reset), without SRTM3 altitudes
        app.getSharedPreferences("sTracksPrefsFile", 0).edit().putInt("version_code", 1800)
                .putBoolean("use_srtm3_altitude", false).commit();
        sTracksActivity a = openAntDialog(app);
        ServiceController<DataService> controller = Robolectric.buildService(DataService.class).create();
        idle(2);    // the service finds ANT+ installed and opens a search for each sensor type
        DataService service = controller.get();
        deliver(app, controller);
        // State values as the test sees them: 1 searching, 2 connected, 0 again after the sensor
        // is lost.
        assertEquals(1, a.antHrateState);
        assertEquals("ANT+ Plugins Service  3.9", ((TextView) a.antSensorView.findViewById(2131100033)).getText().toString());

        service.antManager.heartRateChannel.reportDevice(12345, "HRM");
        idle(1);
        // The device reported above is the only one, so this button connects it.
        a.antSensorView.findViewById(2131100011).performClick();   // one device found: connect it
        deliver(app, controller);
        assertEquals(2, a.antHrateState);
        // The saved connect name is the device number as text, not the device's name.
        assertEquals("12345", a.antHrateConnectName);
        assertEquals("12345", app.getSharedPreferences("sTracksPrefsFile", 0).getString("ant_hrate_connect_name", ""));

        service.antManager.heartRateSensor.receiveHeartRate(72);
        // The service takes the rate at once; the screen gets it only with the next track point.
        assertEquals(72, service.heartRate);
        // with a fix the service's next track point carries the heart rate to the main screen
        LocationManager manager = app.getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Start id 2, since this is the service's second start command.
        controller.withIntent(DataServiceTest.command(app, "gps", "enable")).startCommand(0, 2);
        shadowOf(manager).simulateLocation(DataServiceTest.fix(47.0, 8.0));
        idle(2);
        assertEquals(72, a.heartRate);
        assertEquals("72", a.cells[0][6].mainText);
        // a monitor that is lost is released by the service, and the dialog offers to scan again
        service.antManager.heartRateSensor.g("signal lost");
        idle(1);
        assertEquals(0, a.antHrateState);
        // the ANT+ Reset that disconnects the devices forgets it, so no later start connects it again
        CheckBox disconnect = new CheckBox(a);
        disconnect.setChecked(true);
        // With the checked box, the confirmation also disconnects the devices.
        new DeleteConfirmListener(a, disconnect, 6).onClick(new Dialog(a), 0);   // OK of its confirmation
        // With "?" as default, "" proves the key was written empty, not just missing.
        assertEquals("", app.getSharedPreferences("sTracksPrefsFile", 0).getString("ant_hrate_connect_name", "?"));
    }

    @Test
    public void withoutAntTheDialogsCommandsLeaveTheServiceRunning() {
        Application app = RuntimeEnvironment.getApplication();
        new File(app.getFilesDir(), "log").mkdirs();
        sTracksActivity a = openAntDialog(app);
        ServiceController<DataService> controller = Robolectric.buildService(DataService.class).create();
        idle(2);
        deliver(app, controller);
        // The listeners get null as view and dialog, so these paths must not touch them.
        new app.handlers.ConfigClickListener(a, 2).onClick(null);          // title: status update
        new app.handlers.ConfigDialogClickListener(a, 4).onClick(null, 0); // Reset: scan again
        deliver(app, controller);
        // Without the ANT+ packages no manager is made, and the commands do not stop the service.
        assertEquals(null, controller.get().antManager);
        assertEquals(false, a.antAvailable);
    }
}
