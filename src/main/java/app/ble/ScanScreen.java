/*
 * Holds the state and views of a Bluetooth LE scan screen and runs a scan from start to stop.
 * startScan empties the device list, builds ScanFilters from serviceFilter, hands them with
 * low-latency settings to an ActivityTask and posts stopTask on handler. stopScan cancels
 * everything posted on handler, stops leScanner and reports when no devices were found.
 * refreshView and updateInfo redraw the title, info and message text with colors and typeface
 * picked by state. Subclasses supply onStatus and onServiceEvent.
 */
package app.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.ParcelUuid;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyratia.share.activity.ActivityTask;

import app.dialog.DialogBuilder;
import app.handlers.UiUpdateTask;

import java.io.File;
import java.util.ArrayList;

public abstract class ScanScreen {

    //////////////////////////////////////////////////////

    public static final String HRT_SRV = "0000180d-0000-1000-8000-00805f9b34fb";
    /**
     * Service UUIDs in the full 128-bit Bluetooth base form; startScan adds one ScanFilter for
     * each constant that serviceFilter selects.
     */
    public static final String PWR_SRV = "00001818-0000-1000-8000-00805f9b34fb";
    public static final String CAD_SRV = "00001816-0000-1000-8000-00805f9b34fb";
    public static final String TMP_SRV = "0000181a-0000-1000-8000-00805f9b34fb";
    public static final String FIT_SRV = "00001826-0000-1000-8000-00805f9b34fb";

    //////////////////////////////////////////////////////
    ////  Model
    //////////////////////////////////////////////////////

    public Activity activity;

    /**
     * Indexed by state in showColoredText, refreshView and updateInfo, so it needs an entry for
     * each state 0 to 2; both color tables below have exactly three.
     */
    public int levelColors[];
    public static final int PRIMARY_COLORS[] =
            {0xFFBBBBBB, 0xFF666666, 0xFF008015};
    public static final int SECONDARY_COLORS[] =
            {0xFF666666, 0xFFBBBBBB, 0xFF40A060};
    /**
     * Typeface per state, applied by refreshView to the title: plain for 0, bold for 1 and 2.
     */
    public static final int TYPEFACE_STYLES[] =
            {Typeface.NORMAL, Typeface.BOLD, Typeface.BOLD};

    public boolean darkTheme;
    /**
     * Used directly as an index into levelColors and TYPEFACE_STYLES. Those have three entries, so
     * any method indexing with -1 throws; only refreshView and updateInfo guard it.
     */
    public int state;            //  [-1 .. 2]
    public int maxDevices;
    public int retryCount;
    public boolean filterChecked, paused, active, connected, scanning;
    public int pendingColor;
    public String pendingMessage, infoText, titleText, subtitleText, detailText, extraInfo,
        readyLabel, busyLabel, idleLabel, connectingLabel, connectedLabel, disconnectedLabel,
        errorLabel, noDevicesLabel, scanningLabel, doneLabel, hintLabel, warningLabel;

    /**
     * Raw lists; startScan empties devices, and stopScan reports no devices when it is still
     * empty.
     */
    public ArrayList devices, results;

    /**
     * Expected to be "hrt", "pwr", "cad", "tmp", "fit" or "all"; any other value builds no
     * filters, and null throws in startScan.
     */
    public String serviceFilter;
    public CountdownRunnable stopTask;
    public File logFile;

    public BluetoothLeScanner leScanner;
    public BluetoothAdapter bluetoothAdapter;

    public BleScanCallback scanCallback;
    public Handler handler;
    public int scanCount;

    //////////////////////////////////////////////////////
    ////  View
    //////////////////////////////////////////////////////

    public DialogBuilder viewHolder;

    public LinearLayout headerLayout, detailsLayout, listLayout;
    public TextView infoView, titleView, subtitleView, messageView, statusText;
    public ScrollView scrollView;
    public ProgressBar progressBar;
    public CheckBox autoScanBox, filterBox;

    //////////////////////////////////////////////////////
    ////  Methods
    //////////////////////////////////////////////////////

    abstract public void onStatus(String text);
    abstract public void onServiceEvent(String act, String extra, boolean onOff);

    /**
     * Scales by densityDpi over 160 and rounds by adding 0.5 before truncating, e.g. 10 dp at 480
     * dpi gives 10 * 3 + 0.5 = 30.5, returned as 30.
     */
    public int dpToPx(float dp) {
        float density = activity.getResources().getDisplayMetrics().densityDpi;
        float px = dp * (density / 160) + 0.5f;
        return (int)px;
    }
    /**
     * Builds the text updateInfo shows in state 2, e.g. "85" becomes "Battery  85 %" with two
     * spaces; an empty string clears it, so updateInfo falls back to detailText.
     */
    public void setBatteryText(String text) {
        if (text.equals(""))
            infoText = "";
        else
            infoText = "Battery" + "  " + text + " %";
    }
    /**
     * Empty text hides the view entirely instead of showing a blank line; otherwise the text is
     * colored for the current state.
     */
    public void showColoredText(TextView view, String text) {
        if (text.equals(""))
            view.setVisibility(View.GONE);
        else {
            view.setVisibility(View.VISIBLE);
            view.setTextColor(levelColors[state]);
            view.setText(text);
        }
    }
    /**
     * The state parameter hides the field and is only passed on to UiUpdateTask. A positive
     * duration shows the progress bar and schedules that task on handler after duration
     * milliseconds; with 0, which every call in this class passes, the message simply stays up.
     */
    public void showMessage(String mesg, int color, String arg, int state, int duration) {
        messageView.setText(mesg);
        messageView.setTextColor(color);
        messageView.setVisibility(ScrollView.VISIBLE);
        if (duration > 0) {
            setProgressVisible(true);
            handler.postDelayed(new UiUpdateTask(this, arg, state, 2), duration);
        }
    }
    public void setProgressVisible(boolean onOff) {
        if (onOff) {
            progressBar.setVisibility(ProgressBar.VISIBLE);
            statusText.setVisibility(ProgressBar.VISIBLE);
        } else {
            progressBar.setVisibility(ProgressBar.GONE);
            statusText.setText("");
            statusText.setVisibility(ProgressBar.GONE);
        }
    }

    /**
     * A fresh stopTask replaces any earlier one and is posted 1000 ms after the scan task is
     * launched; stopScan and refreshView cancel it along with everything else on handler.
     */
    public void startScan() {
        stopTask = new CountdownRunnable(0, this);
        pendingMessage = "";
        if (darkTheme)
            showMessage(scanningLabel, 0xFFEEEEEE, "", 0, 0);
        else
            showMessage(scanningLabel, 0xFF555555, "", 0, 0);

        setProgressVisible(true);

        // Clears both the model list and its views, so entries from an earlier scan do not remain.
        devices.clear();
        listLayout.removeAllViews();
        ArrayList<ScanFilter> filters = new ArrayList<ScanFilter>();

        // One builder is reused: each setServiceUuid replaces the previous UUID and build takes a
        // snapshot, so each filter holds only its own service.
        ScanFilter.Builder builder = new ScanFilter.Builder();
        ParcelUuid uuid;
        // Mask bits set to 1 are compared and 0 bits ignored, so with this mask a filter matches
        // any UUID whose hex digits 5 to 8 equal the constant's, e.g. 180d for HRT_SRV, whatever
        // the other digits are.
        ParcelUuid mask = ParcelUuid.fromString("0000ffff-0000-0000-0000-000000000000");

        // With "all" the list gets five filters; the scanner reports a device that matches any one
        // of them.
        if (serviceFilter.equals("hrt") || serviceFilter.equals("all")) {
            uuid = ParcelUuid.fromString(HRT_SRV);
            builder.setServiceUuid(uuid, mask);
            filters.add(builder.build());
        }
        if (serviceFilter.equals("pwr") || serviceFilter.equals("all")) {
            uuid = ParcelUuid.fromString(PWR_SRV);
            builder.setServiceUuid(uuid, mask);
            filters.add(builder.build());
        }
        if (serviceFilter.equals("cad") || serviceFilter.equals("all")) {
            uuid = ParcelUuid.fromString(CAD_SRV);
            builder.setServiceUuid(uuid, mask);
            filters.add(builder.build());
        }
        if (serviceFilter.equals("tmp") || serviceFilter.equals("all")) {
            uuid = ParcelUuid.fromString(TMP_SRV);
            // The one-argument form is used for tmp and fit, so those filters compare the full
            // UUID with no mask.
            builder.setServiceUuid(uuid);
            filters.add(builder.build());
        }
        if (serviceFilter.equals("fit") || serviceFilter.equals("all")) {
            uuid = ParcelUuid.fromString(FIT_SRV);
            builder.setServiceUuid(uuid);
            filters.add(builder.build());
        }

        ScanSettings.Builder settings = new ScanSettings.Builder();
        settings.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
        ScanSettings ss = settings.build();
        // The checkbox is read once per scan, so changing it mid-scan does not affect
        // filterChecked until the next start.
        filterChecked = filterBox.isChecked();

        // The number 12 is only shown in statusText here; the countdown task itself is built with
        // 0.
        int max = 12;
        statusText.setText(String.format("%d", max));
        setProgressVisible(true);
        TextView btn = viewHolder.scanButton;
        btn.setText("Stop");
        btn.setTextColor(0xFFff0000);

        new ActivityTask(this, filters, ss, 7).execute();
        // stopTask runs once, 1000 ms from now, unless stopScan or refreshView clears handler
        // first.
        handler.postDelayed(stopTask, 1000);
    }

    public void stopScan() {
        TextView btn = viewHolder.scanButton;
        btn.setText("Scan");
      if (darkTheme)
        btn.setTextColor(0xFFEEEEEE);
      else
        btn.setTextColor(0xFF333333);

        // Removes every pending runnable and message on handler, including stopTask and any
        // UiUpdateTask from showMessage, so none of them fires after the scan is stopped.
        handler.removeCallbacksAndMessages(null);
        // The platform stops only a scan started with this same callback object.
        leScanner.stopScan(scanCallback);
        setProgressVisible(false);

        // With no devices, state 2 shows errorLabel in red; otherwise noDevicesLabel, pale yellow
        // on the dark theme and red on the light one.
        if (devices.size() == 0) {
            if (state == 2)
                showMessage(errorLabel, 0xFFff0000, "", 0, 0);
            else if (darkTheme)
                showMessage(noDevicesLabel, 0xFFffffaa, "", 0, 0);
            else
                showMessage(noDevicesLabel, 0xFFff0000, "", 0, 0);
        }
    }

    /**
     * Redraws the screen from the model fields. A pending message is shown once and then cleared,
     * so the next refresh hides the message view unless a new one was set.
     */
    public void refreshView() {
        if (pendingMessage.equals(""))
            messageView.setVisibility(ScrollView.GONE);
        else {
            messageView.setVisibility(ScrollView.VISIBLE);
            messageView.setText(pendingMessage);
            messageView.setTextColor(pendingColor);
            pendingMessage = "";
        }
        titleView.setText(titleText);
        subtitleView.setText(subtitleText);

        updateInfo();

        TextView btn1 = viewHolder.doneButton;
        if (subtitleText.equals(""))
            detailsLayout.setVisibility(View.GONE);
        else
            detailsLayout.setVisibility(View.VISIBLE);

        // States -1 and 0 both label the button "Done"; states 1 and 2 use doneLabel.
        if (state < 1)
            btn1.setText("Done");
        else
            btn1.setText(doneLabel);

        if (state != -1) {
            titleView.setTextColor(levelColors[state]);
            subtitleView.setTextColor(levelColors[state]);
            titleView.setTypeface(null, TYPEFACE_STYLES[state]);
        }
        // Like stopScan, this drops everything posted on handler, so refreshing during a scan also
        // cancels stopTask and hides the progress bar.
        handler.removeCallbacksAndMessages(null);
        setProgressVisible(false);
    }

    /**
     * State -1 keeps the view's color and text but still makes it visible; states 0 and 1 show
     * fixed labels.
     */
    public void updateInfo() {
        if (state != -1)
            infoView.setTextColor(levelColors[state]);
        infoView.setVisibility(View.VISIBLE);

        if (state == 0)
            infoView.setText(readyLabel);
        else if (state == 1)    // BUSY
            infoView.setText(busyLabel);
        else if (state == 2) {
            // In state 2 the battery text wins over detailText; if the chosen text is empty,
            // showColoredText hides the view.
            if (infoText != "")
                showColoredText(infoView, infoText);
            else
                showColoredText(infoView, detailText);
        }
    }

}
