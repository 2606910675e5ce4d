package app.handlers;

import android.graphics.Color;
import android.os.Handler;

import app.ble.ScanScreen;
import app.dialog.SimpleDialogFragment;

import com.cyratia.stracks.sTracksDialog;
import com.cyratia.stracks.sTracksInit;

import java.util.ArrayList;

/**
 * Bluetooth Screen Manager
 */
public final class DeviceEventHandler extends ScanScreen {

    public final sTracksDialog dialog;

    public DeviceEventHandler(sTracksInit hostActivity, sTracksInit targetActivity) {
        this.darkTheme = false;
        this.levelColors = PRIMARY_COLORS;
        this.scanCount = 0;
        this.maxDevices = 0;
        this.retryCount = 0;
        this.titleText = "";
        this.subtitleText = "";
        this.pendingMessage = "";
        this.pendingColor = Color.BLACK;
        this.infoText = "";
        this.detailText = "";
        this.extraInfo = "";
        this.scanning = false;
        this.connected = false;
        this.filterChecked = false;
        this.paused = false;
        this.active = false;
        this.state = 0;

        this.scanningLabel = "Scanning for sensors  ...";
        this.noDevicesLabel = "No devices detected.";
        this.errorLabel = "No other devices detected.";

        this.idleLabel = "BT Devices";
        // These label fields hold sensor type names despite their field names; the screen shows
        // them as section captions.
        this.connectingLabel = "Heartrate";
        this.connectedLabel = "Power";
        this.disconnectedLabel = "Cadence";
        this.warningLabel = "Temperature";

        this.hintLabel = "Connect";
        this.doneLabel = "Disconnect";
        this.readyLabel = "Not connected.";
        this.busyLabel = "Non-active / no data.";

        dialog = hostActivity;
        activity = targetActivity;
        serviceFilter = "all";
        handler = new Handler();
        devices = new ArrayList<>();
        results = new ArrayList<>();

        int theme = SimpleDialogFragment.defaultTheme;
        // Theme 1 switches to the dark theme and the secondary level colors; any other theme keeps
        // the light defaults set above.
        if (theme == 1 || theme == 1) {
            this.darkTheme = true;
            this.levelColors = SECONDARY_COLORS;
        }
    }

    @Override
    public final void onStatus(String status) {
        this.dialog.writeLog(status);
    }

    @Override
    public final void onServiceEvent(String serviceId, String status, boolean enabled) {
        // Only auto_connect events are handled; unknown service ids change nothing but still
        // trigger a save.
        if (status.equals("auto_connect")) {
            if (serviceId.equals("hrt")) {
                this.dialog.btHrateAutoConnect = enabled;
            }
            if (serviceId.equals("pwr")) {
                this.dialog.btPowerAutoConnect = enabled;
            }
            if (serviceId.equals("cad")) {
                this.dialog.btCadenceAutoConnect = enabled;
            }
            if (serviceId.equals("tmp")) {
                this.dialog.btTempAutoConnect = enabled;
            }
            if (serviceId.equals("fit")) {
                this.dialog.btFitnessAutoConnect = enabled;
            }
            // Settings are saved after every auto_connect event so the choice survives a restart.
            this.dialog.saveSettings(true);
        }
    }
}
