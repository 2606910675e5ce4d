/*
 * Sets up the Bluetooth sensor scan screen on top of ScanScreen. The constructor fills the
 * inherited state fields with defaults and English labels, and setupDefaultLabels can switch those
 * labels to German. showListDialog then builds the dialog views into the same inherited fields,
 * and refreshViewLabels fills them. Service callbacks send status text to the host's log and store
 * auto-connect toggles in the host's per-sensor flags, saving the settings. Label setup must come
 * before showListDialog, because the title and the second button read the labels while the dialog
 * is built.
 */
package app.handlers;

import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import app.ble.BleScanCallback;
import app.ble.DialogButtonListener;
import app.ble.DialogShowListener;
import app.ble.ItemClickListener;
import app.ble.ScanScreen;
import app.dialog.DialogBuilder;
import app.dialog.SimpleDialogFragment;

import com.cyratia.stracks.sTracksDialog;
import com.cyratia.stracks.sTracksInit;

import java.util.ArrayList;

/**
 * Bluetooth Screen Manager
 */
public final class DeviceEventHandler extends ScanScreen {

    /**
     * The host activity that receives log lines and auto-connect flags and whose settings are
     * saved. showListDialog also uses it as context and Bluetooth adapter source, and casts it to
     * sTracksConfig for the dismiss listener, so it must be an sTracksConfig instance.
     */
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
        this.connectingLabel = "Heartrate";
        this.connectedLabel = "Power";
        this.disconnectedLabel = "Cadence";
        this.warningLabel = "Temperature";

        this.hintLabel = "Connect";
        this.doneLabel = "Disconnect";
        this.readyLabel = "Not connected.";
        this.busyLabel = "Non-active / no data.";

        // hostActivity becomes dialog and targetActivity becomes activity; showListDialog later
        // replaces activity with dialog.
        dialog = hostActivity;
        activity = targetActivity;
        serviceFilter = "all";
        handler = new Handler();
        scanCallback = new BleScanCallback(this);
        devices = new ArrayList<>();
        results = new ArrayList<>();

        // A default theme of 1 sets darkTheme and switches the level colours to SECONDARY_COLORS;
        // any other value keeps PRIMARY_COLORS from above.
        int theme = SimpleDialogFragment.defaultTheme;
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
        // Only "auto_connect" events are handled, and any other status is ignored. The flag for
        // the matching sensor id is set, and settings are saved even when the id matches none of
        // the five.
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
            this.dialog.saveSettings(true);
        }
    }

    /** The screen's texts in the app's language; English stays for every other language. */
    public final void setupDefaultLabels(String language) {
        // Only the exact string "Deutsch" switches the labels. Call this before showListDialog so
        // the title (idleLabel) and the second button (doneLabel) pick up the German texts.
        if (!language.equals("Deutsch")) return;
        this.scanningLabel = "Suche nach Sensoren  ...";
        this.noDevicesLabel = "Keine Ger\u00e4te gefunden.";
        this.errorLabel = "Keine weiteren Ger\u00e4te gefunden.";
        this.idleLabel = "BT Ger\u00e4te";
        this.connectingLabel = "Herzfrequenz";
        this.connectedLabel = "Leistung";
        this.disconnectedLabel = "Trittfrequenz";
        this.warningLabel = "Temperatur";
        this.hintLabel = "Verbinden";
        this.doneLabel = "Trennen";
        this.readyLabel = "Nicht verbunden.";
        this.busyLabel = "Inaktiv / keine Daten.";
    }

    /**
     * Builds and shows the scan dialog: the connected (or chosen) device with its state, the
     * messages and the scan countdown, the list of found devices and the two options; the buttons
     * scan/stop, connect/disconnect/done and the list of earlier connections.
     */
    public final void showListDialog() {
        // idleLabel becomes the dialog title; the builder is also kept as viewHolder for the other
        // ScanScreen code.
        DialogBuilder db = new DialogBuilder(this.dialog, this.idleLabel);
        this.viewHolder = db;
        // activity is pointed at the host here, whatever was passed as targetActivity.
        this.activity = this.dialog;
        this.bluetoothAdapter = this.dialog.bluetoothAdapter;
        // Without an adapter, leScanner keeps its previous value.
        if (this.bluetoothAdapter != null) this.leScanner = this.bluetoothAdapter.getBluetoothLeScanner();
        LinearLayout root = new LinearLayout(db.themedContext);
        root.setOrientation(LinearLayout.VERTICAL);
        this.headerLayout = root;
        this.detailsLayout = new LinearLayout(db.themedContext);
        this.detailsLayout.setOrientation(LinearLayout.VERTICAL);
        // Tapping the title goes to ItemClickListener with id 1.
        this.titleView = db.createTextView();
        this.titleView.setTextSize(19);
        this.titleView.setOnClickListener(new ItemClickListener(this, 1));
        this.subtitleView = db.createTextView();
        this.infoView = db.createTextView();
        this.detailsLayout.addView(this.titleView);
        this.detailsLayout.addView(this.subtitleView);
        this.detailsLayout.addView(this.infoView);
        root.addView(this.detailsLayout);
        this.messageView = db.createTextView();
        this.messageView.setTextSize(17);
        this.messageView.setVisibility(View.GONE);
        root.addView(this.messageView);
        LinearLayout progressRow = new LinearLayout(db.themedContext);
        this.progressBar = new ProgressBar(db.themedContext, null, android.R.attr.progressBarStyleSmall);
        this.statusText = db.createTextView();
        progressRow.addView(this.progressBar);
        progressRow.addView(this.statusText);
        root.addView(progressRow);
        this.listLayout = new LinearLayout(db.themedContext);
        this.listLayout.setOrientation(LinearLayout.VERTICAL);
        this.scrollView = new ScrollView(db.themedContext);
        this.scrollView.addView(this.listLayout);
        // The device list scrolls inside a fixed height of 180 dp, however many devices are found.
        root.addView(this.scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(180)));
        this.autoScanBox = db.createCheckBox();
        this.autoScanBox.setText("  Auto Connect");
        // The Auto Connect box mirrors scanning, and the Filter box mirrors filterChecked, as they
        // are when the dialog is built.
        this.autoScanBox.setChecked(this.scanning);
        root.addView(this.autoScanBox);
        this.filterBox = db.createCheckBox();
        this.filterBox.setText("  Filter");
        this.filterBox.setChecked(this.filterChecked);
        root.addView(this.filterBox);
        db.setContentView(root);
        db.setContentPadding(10, 5, 10, 5);
        // Ids 0, 1 and 3 let one DialogButtonListener class tell the scan, second and "..."
        // buttons apart.
        db.setFirstButton("Scan", new DialogButtonListener(this, 0));
        // State 0 or below gives "Done"; state 1 or above gives doneLabel.
        db.setSecondButton(this.state < 1 ? "Done" : this.doneLabel, new DialogButtonListener(this, 1));
        db.setThirdButton("...", new DialogButtonListener(this, 3));
        db.showListener = new DialogShowListener(this);
        db.cancelListener = new OnCancelDispatcher(3, this);
        // This cast throws ClassCastException unless the host is an sTracksConfig.
        db.dismissListener = new DismissClearListener((com.cyratia.stracks.sTracksConfig) this.dialog);
        db.showDialog(false);
        // Runs after showDialog and fills the views created above with the current texts.
        refreshViewLabels();
    }

    /** The device texts as the screen shows them before the first refresh. */
    private void refreshViewLabels() {
        this.titleView.setText(this.titleText);
        this.subtitleView.setText(this.subtitleText);
        // An empty subtitle hides the title, subtitle and info together, because they share
        // detailsLayout.
        if (this.subtitleText.equals("")) this.detailsLayout.setVisibility(View.GONE);
        // A negative state skips updateInfo.
        if (this.state >= 0) updateInfo();
        this.progressBar.setVisibility(View.GONE);
        this.statusText.setVisibility(View.GONE);
    }
}
