/*
 * Builds and shows the app's settings dialogs for map, filters, web URL, sensor sources and
 * appearance, and redraws the four sensor rows of the device-status view. Each show method
 * inflates a layout and loads current field values into its widgets. It then hands those widgets
 * to listener objects that act when a button is pressed or the dialog is cancelled. The four
 * refresh methods look up their slot's views in deviceView and pass that slot's ANT fields to
 * updateDeviceStatusView, which turns a numeric state into texts, colours and button labels. All
 * settings and labels read here come from the superclass chain.
 */
package com.cyratia.stracks;

import app.dialog.DialogBuilder;
import app.dialog.SimpleDialogFragment;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import app.map.TileMapView;

import com.cyratia.share.activity.DeleteConfirmListener;
import com.cyratia.share.activity.DismissDialogListener;
import com.cyratia.share.activity.RenameConfirmListener;

import app.handlers.ThemedSpinnerAdapter;
import app.handlers.CancelListener;
import app.handlers.DialogCancelListener;
import app.handlers.DialogClickListener;
import app.handlers.TileClickListener;
import app.handlers.ZoomSeekListener;
import app.handlers.SpinnerSelectionListener2;
import app.handlers.DialogActionListener2;
import app.handlers.ConfigClickListener3;
import app.handlers.TextUtil;
import app.handlers.RestoreValuesListener;
import app.handlers.SpinnerSelectionListener3;
import app.handlers.SettingsSaveListener;
import app.handlers.DialogButtonListener;

import java.util.ArrayList;
import java.util.List;

abstract public class sTracksConfig extends sTracksDialog {

    public static String extractHost(String str) {
        String s = str.replace("http://", "").replace("https://", "");
        int i = s.indexOf("/");
        if (i != -1)
            return s.substring(0, i);
        return s;
    }

    public final void showMapDialog() {

        int n;
        // Steps forward from the current page until pageType returns 3. The loop has no upper
        // bound, so it needs such a page at or after the current index.
        for (n = pager.getCurrentItem(); pageType(n) != 3; n++);
        pager.setCurrentItem(n, false);

        // create
        final DialogBuilder dialog = new DialogBuilder(this);

        // dialog
        dialog.animationRes = R.style.PopupAnimation;
        dialog.title = mapDialogTitle;
        dialog.iconRes = -1;
        dialog.tag = null;
        attachHelpPage(dialog, "map.html");

        // map-view
        View container = dialog.inflateView(R.layout.map_dialog);

        // restore values
        final int zoom0 = mapZoom;
        final int trans0 = mapColor;
        Color.alpha(trans0);
        final int offset0 = mapOffset;
        final int tileScale0 = tileScale;
        final TileMapView map = mapView;
        final int tileCols = map.tileCols;
        final int tileRows = map.tileRows;
        final int tileSize = map.tileSize;

        // get tile size
        final String tileDim = format("%d x %d x %d", tileRows, tileCols, tileSize);
        final TextView tileSizeText = (TextView) container.findViewById( R.id.dialogMapTileSize);
        tileSizeText.setText(tileDim);

        // zoom
        final TextView zoomText = (TextView) container.findViewById(R.id.dialogMapZoomText);
        // "%2d" pads to two columns, so zoom 7 shows as " 7" after the label.
        zoomText.setText(zoomLabel + format("  %2d", mapZoom));
        final SeekBar zoomBar = (SeekBar) container.findViewById(R.id.dialogMapZoom);
        // Progress 0..10 stands for zoom 5..15 through the offset of 5. Zoom 12, for example,
        // becomes progress 7, and SeekBar clamps zooms outside that range to the nearest end.
        zoomBar.setMax(10);
        zoomBar.setProgress(mapZoom - 5);
        zoomBar.setOnSeekBarChangeListener(new ZoomSeekListener(this, zoomText, 2));

        // scale
        final TextView scaleText = (TextView) container.findViewById(R.id.dialogMapTileScaleText);
        scaleText.setText(tileScaleLabel + format("  %2d", tileScale));
        final SeekBar scaleBar = (SeekBar) container.findViewById(R.id.dialogMapTileScale);
        // Progress 0..12 stands for tile scale 3..15 through the offset of 3, so a scale of 8 sets
        // progress 5.
        scaleBar.setMax(12);
        scaleBar.setProgress(tileScale - 3);
        scaleBar.setOnSeekBarChangeListener(new ZoomSeekListener(this, scaleText, 3));

        // maps on the external SD card
        final CheckBox highDpiCheck = dialog.findCheckBox(R.id.mapDpiCheck);
        highDpiCheck.setText("  " + highDpiLabel);
        // This check box shows and edits mapExternalSd, not a DPI setting.
        highDpiCheck.setChecked(mapExternalSd);
        // Without an external SD card the option is both disabled and removed from the layout, so
        // the user cannot toggle it.
        if (externalMapsFolder == null) {
            highDpiCheck.setEnabled(false);
            highDpiCheck.setVisibility(View.GONE);
        }

        // waypoints
        final CheckBox invertCheck = dialog.findCheckBox(R.id.mapInvertCheck);
        invertCheck.setText("  " + invertLabel);
        // Shows mapShowWaypoints even though the widget is looked up as the invert check.
        invertCheck.setChecked(mapShowWaypoints);

        // SRTM3 points
        final CheckBox expandCheck = dialog.findCheckBox(R.id.mapExpandCheck);
        expandCheck.setText("  " + expandLabel);
        // Shows mapSrtm3Points.
        expandCheck.setChecked(mapSrtm3Points);

        // calibration points
        final CheckBox tileCheck = dialog.findCheckBox(R.id.mapTileFramesCheck);
        tileCheck.setText("  Calibration Points");
        tileCheck.setChecked(mapCalibrationPoints);

        // tile provider label
        final TextView optLabel = (TextView) container.findViewById(R.id.mapTileOptLabel);
        optLabel.setText(tileProviderLabel);

        // get tile provider names
        final int n2 = tileProviderCount;
        // tileProviderCount must not exceed the length of TileMapView.MAP_NAMES, or the copy
        // loop throws.
        final String[] prov = new String[n2];
        // s stays 0 when mapTileSource matches no name. With duplicate names, the last match wins
        // because later hits overwrite s. tileProviderCount must be at least one, because prov[s]
        // is read when the prompt is set.
        int s = 0;
        for (int i = 0; i < n2; i++) {
            prov[i] = TileMapView.MAP_NAMES[i];
            if (prov[i].equals(mapTileSource)) s = i;
        }

        // spinner adapter
        final ThemedSpinnerAdapter adapter =
                new ThemedSpinnerAdapter(this, this, prov);
        // The spinner rows use dialogStyle as their colour mode, the same value the appearance
        // dialog selects.
        adapter.colorMode = dialogStyle;

        // fill tile source spinner
        final Spinner tileProvSpinner = (Spinner) container.findViewById(R.id.mapTileProvSpinner);
        tileProvSpinner.setAdapter(adapter);
        tileProvSpinner.setSelection(s);
        tileProvSpinner.setPrompt(prov[s]);
        tileProvSpinner.setOnItemSelectedListener(new SpinnerSelectionListener2(this, prov));

        // set click listener
        dialog.setPositiveButton(okLabel, new DialogActionListener2(
            this, highDpiCheck, invertCheck, expandCheck, tileCheck, 0));

        // set cancel
        dialog.setNegativeButton(cancelLabel,
            new ConfigClickListener3(this, zoom0, offset0, trans0, tileScale0));

        // set cancel click listener
        dialog.cancelListener = new RestoreValuesListener(this,
            zoom0, offset0, trans0, tileScale0);

        // show
        dialog.show(true);

        // prefetch button
        final Button prefetchButton = (Button) container.findViewById(R.id.mapTilePrefetchButton);
        // The prefetch listener receives the dialog builder itself. The extra button is hidden on
        // every opening of this dialog.
        prefetchButton.setOnClickListener(new TileClickListener(this, dialog, 1));
        ((Button) container.findViewById(R.id.mapExtraButton)).setVisibility(View.GONE);
    }


    /**
     * No ids does nothing. Exactly one id connects to it through sendCommand with no dialog. Two
     * or more open a chooser.
     */
    public final void selectDevice(final String name, final TextView tv, final ArrayList<String> id) {

        if (id.size() == 0) return;

        if (id.size() == 1) {
            sendCommand("ant_connect", name, id.get(0));
            return;
        }

        // An unrecognised sensor name leaves the title empty. For example, name "power" with ids
        // "12" and "34" gives title "Select PWR-Device" and items "Device 12" and "Device 34".
        String hdr = "";
        if (name.equals("hrate")) hdr = "Select HR-Device";
        if (name.equals("power")) hdr = "Select PWR-Device";
        if (name.equals("cadence")) hdr = "Select CAD-Device";
        if (name.equals("temp")) hdr = "Select TEMP-Device";

        final SimpleDialogFragment dlg = new DialogBuilder(this, hdr);
        final String[] item = new String[id.size()];
        for (int i = 0; i < id.size(); i++)
            item[i] = "Device " + id.get(i);

        // The listener gets the target text view, the sensor name and the same id list, so a
        // chosen position maps back to id.get(position).
        dlg.setItems(item, new DialogClickListener(this, tv, name, id, 2));
        dlg.cancelListener = new CancelListener(9);
        dlg.show(false);
    }

    /**
     * Fills one name/spinner pair of the sensor layout for slot id. An id of -1 hides both views,
     * and slots 0, 2 and 4 are fixed rows whose spinners cannot be changed.
     */
    public final void setupSensorRow(int id, String name, View cont, String[] resp, int nameID, int selID) {

        final TextView text = (TextView) cont.findViewById(nameID);
        final Spinner spin = (Spinner) cont.findViewById(selID);

        // set visibility
        if (id == -1) {
            text.setVisibility(View.GONE);
            spin.setVisibility(View.GONE);
            return;
        }

        // find sensor id (falls back to the last entry)
        int s = 0;
        // Scans sensorCodes for sensor[id] but never moves past the last index. For example, with
        // four codes and no match, s ends at 3.
        while (s < sensorCodes.length - 1 && sensorCodes[s] != sensor[id])
            s++;

        // set text
        final ThemedSpinnerAdapter adapter =
                new ThemedSpinnerAdapter(this, this, resp);
        adapter.colorMode = dialogStyle;
        // The adapter gets the same index as the spinner selection so both agree on the current
        // entry.
        adapter.selectedIndex = s;
        text.setText(name);
        // Dark grey is the default for free slots. Slots 0, 2 and 4 override it with red, green
        // and blue and disable their spinner.
        text.setTextColor(0xFF111111);
        if (id == 0) {
            text.setTextColor(0xFFA00000);
            spin.setEnabled(false);
            adapter.footerText = "EXIT/LAP";
        }
        if (id == 2) {
            text.setTextColor(0xFF008020);
            spin.setEnabled(false);
            adapter.footerText = "START/STOP";
        }
        if (id == 4) {
            text.setTextColor(0xFF0000A0);
            spin.setEnabled(false);
            adapter.footerText = "CONFIG";
        }

        // fill spinner
        spin.setAdapter(adapter);
        spin.setSelection(s);
        spin.setPrompt(name);
        // Attached after setSelection, together with the slot id and the adapter whose
        // selectedIndex it can consult.
        spin.setOnItemSelectedListener(new SpinnerSelectionListener3(this, adapter, id));
    }

    public final void refreshFirstDeviceStatus() {
        // Nothing is drawn while the device view does not exist. The same guard appears in all
        // four refresh methods.
        if (deviceView == null)
            return;

        // get views
        final TextView devText1 = (TextView) deviceView.findViewById(R.id.deviceText1);
        final TextView devText3 = (TextView) deviceView.findViewById(R.id.deviceText3);
        final TextView devError1 = (TextView) deviceView.findViewById(R.id.deviceError1);
        final Button button1 = (Button) deviceView.findViewById(R.id.deviceButton1);

        // first slot
        devText1.setText(heartRateLabel);
        // The first slot has no extra buttons, so null is passed for both.
        updateDeviceStatusView(devText3, devError1, button1,
                null, null, antHrateState, antHrateStatus, antHrateName, antHrateDevices, antHrateBattery);
        // The main button is re-enabled after every refresh, whatever state was drawn.
        button1.setEnabled(true);
        button1.setClickable(true);
    }

    public final void refreshSecondDeviceStatus() {
        if (deviceView == null)
            return;

        // get views
        final TextView devText4 = (TextView) deviceView.findViewById(R.id.deviceText4);
        final TextView devText136 = (TextView) deviceView.findViewById(R.id.deviceText136);
        final TextView devError4 = (TextView) deviceView.findViewById(R.id.deviceError4);
        final Button button4 = (Button) deviceView.findViewById(R.id.deviceButton4);

        // second slot
        devText4.setText(cadenceLabel);
        // The cadence slot writes its status into deviceText136 and its info into deviceError4.
        updateDeviceStatusView(devText136, devError4, button4,
                null, null, antCadenceState, antCadenceStatus, antCadenceName, antCadenceDevices, antCadenceBattery);
        button4.setEnabled(true);
        button4.setClickable(true);
    }

    public final void refreshThirdDeviceStatus() {
        if (deviceView == null)
            return;

        // get views
        final TextView devText123 = (TextView) deviceView.findViewById(R.id.deviceText123);
        final TextView devText120 = (TextView) deviceView.findViewById(R.id.deviceText120);
        final TextView devError123 = (TextView) deviceView.findViewById(R.id.deviceError123);
        final Button button123 = (Button) deviceView.findViewById(R.id.deviceButton123);
        final Button button121 = (Button) deviceView.findViewById(R.id.deviceButton121);
        final Button button122 = (Button) deviceView.findViewById(R.id.deviceButton122);

        // third slot
        devText123.setText(powerLabel);
        // Only the power slot passes the two extra buttons. updateDeviceStatusView shows them just
        // while the device is connected.
        updateDeviceStatusView(devText120, devError123, button123,
                button121, button122, antPowerState, antPowerStatus, antPowerName, antPowerDevices, antPowerBattery);
        button123.setEnabled(true);
        button123.setClickable(true);
    }

    /**
     * Maps devStatus to the row display: 2 is connected, 1 is scanning, 0 is stopped and -1 is
     * undefined. Any other value leaves the texts as they were, with only the extra buttons
     * hidden.
     */
    public final void updateDeviceStatusView(
            final TextView nameText, final TextView infoText, final Button button,
            final Button button1, final Button button2,
            int devStatus, String devProfile, String devId, List idlist, String battLevel) {
        if (nameText == null)
            return;

        // hide the extra buttons
        if (button1 != null) button1.setVisibility(View.GONE);
        if (button2 != null) button2.setVisibility(View.GONE);

        String dev = "";
        // Without device support the state arguments are ignored and the button only offers
        // "Info".
        if (!deviceSupport) {
            nameText.setText(noDeviceText);
            nameText.setTextColor(0xFF000000);
            infoText.setText("");
            button.setText("Info");
            return;
        }

        if (devStatus == 2) {
            final String idText = TextUtil.concatStrings("Device ID ", devId);
            // Semicolons in the battery text become line breaks, so "a;b" shows on two lines. A
            // null level leaves the info text empty because dev starts as "".
            if (battLevel != null)
                dev = "Battery: " + battLevel.replace(";", "\n");
            nameText.setText(idText);
            // devProfile must be non-null here. TRACKING is drawn green, SEARCHING blue, and any
            // other profile red.
            if (devProfile.equals("TRACKING"))
                nameText.setTextColor(0xFF008020);
            else if (devProfile.equals("SEARCHING"))
                nameText.setTextColor(0xFF0000A0);
            else
                nameText.setTextColor(0xFFA00000);
            infoText.setText(dev);
            button.setText("disconnect");

            // set button visible
            if (button1 != null) button1.setVisibility(View.VISIBLE);
            if (button2 != null) button2.setVisibility(View.VISIBLE);
        } else if (devStatus == 1) {
            nameText.setTextColor(0xFF0000FF);
            infoText.setText("");

            // In state 1 an empty id list means the scan is still running, so the button offers
            // "stop". Otherwise it offers "connect".
            if (idlist.size() == 0) {
                nameText.setText("scanning ...");
                button.setText("stop");
            } else {
                for (int i = 0; i < idlist.size(); i++) {
                    // Each list element is cast to String, so idlist may hold only strings. Each
                    // id is added to the running text with a newline through TextUtil.
                    String lv = (String) idlist.get(i);
                    dev = TextUtil.appendTwo(TextUtil.newBuilder(dev), lv, "\n");
                }
                nameText.setText(dev);
                button.setText("connect");
            }
        } else if (devStatus == 0) {
            nameText.setText("stopped");
            nameText.setTextColor(0xFFA00000);
            infoText.setText("");
            button.setText("scan");
        } else if (devStatus == -1) {
            nameText.setText("undefined");
            nameText.setTextColor(0xFF111111);
            infoText.setText("");
            button.setText("?");
        }
    }

    public final void refreshFourthDeviceStatus() {
        if (deviceView == null)
            return;

        // get views
        final TextView devText125 = (TextView) deviceView.findViewById(R.id.deviceText125);
        final TextView devText130 = (TextView) deviceView.findViewById(R.id.deviceText130);
        final TextView devError125 = (TextView) deviceView.findViewById(R.id.deviceError125);
        final Button button125 = (Button) deviceView.findViewById(R.id.deviceButton125);

        // fourth slot
        devText125.setText(temperatureLabel);
        // The temperature slot writes its status into deviceText130 and its info into
        // deviceError125.
        updateDeviceStatusView(devText130, devError125, button125,
                null, null, antTempState, antTempStatus, antTempName, antTempDevices, antTempBattery);
        button125.setEnabled(true);
        button125.setClickable(true);
    }


    // ******************** FILTER DIALOG ********************

    @Override
    public final void showFilterDialog() {

        // dialog
        final DialogBuilder dialog = new DialogBuilder(this);

        // dialog
        dialog.title = filterDialogTitle;

        // content view
        final View view = dialog.inflateView(R.layout.filter_dialog);

        // ascent filter
        final TextView filterText0 = (TextView) view.findViewById(R.id.dialogFilterText0);
        filterText0.setText("Ascent Filter");
        final EditText editText0 = (EditText) view.findViewById(R.id.dialogFilterInput0);
        editText0.setText(format("%.2f", ascentEps));

        // acc limit
        final TextView filterText1 = (TextView) view.findViewById(R.id.dialogFilterText1);
        filterText1.setText("GPS Accuracy Filter");
        final EditText editText1 = (EditText) view.findViewById(R.id.dialogFilterInput1);
        editText1.setText(format("%.1f", accuracyFilter));

        // break limit
        final TextView filterText2 = (TextView) view.findViewById(R.id.dialogFilterText2);
        filterText2.setText("Break Limit");
        final EditText editText2 = (EditText) view.findViewById(R.id.dialogFilterInput2);
        // breakLimit is shown divided by 1000, so 90000 appears as "90.0".
        editText2.setText(format("%.1f", breakLimit / 1000.0f));

        // point min dist
        final TextView filterText3 = (TextView) view.findViewById(R.id.dialogFilterText3);
        filterText3.setText("Point Min-Dist");
        final EditText editText3 = (EditText) view.findViewById(R.id.dialogFilterInput3);
        editText3.setText(format("%.1f", pointMinDist));

        // calibration dist
        final TextView filterText4 = (TextView) view.findViewById(R.id.dialogFilterText4);
        filterText4.setText("Calibration Dist");
        final EditText editText4 = (EditText) view.findViewById(R.id.dialogFilterInput4);
        editText4.setText(format("%.1f", srtm3CalibrationDist));

        // simplify eps
        final TextView filterText5 = (TextView) view.findViewById(R.id.dialogFilterText5);
        filterText5.setText("Simplify Eps");
        final EditText editText5 = (EditText) view.findViewById(R.id.dialogFilterInput5);
        editText5.setText(format("%.1f", trackSimplifyEps));

        // simplify bound
        final TextView filterText6 = (TextView) view.findViewById(R.id.dialogFilterText6);
        filterText6.setText("Simplify Bound");
        final EditText editText6 = (EditText) view.findViewById(R.id.dialogFilterInput6);
        // Simplify Bound is the only field formatted as an integer.
        editText6.setText(format("%d", trackSimplifyBound));

        // set click
        dialog.setPositiveButton(okLabel,
                new SettingsSaveListener(this,
                        editText0, editText3,
                        editText1, editText2,
                        editText4, editText5,
                        editText6, dialog));

        // add cancel
        dialog.setNegativeButton(cancelLabel, new DialogButtonListener(dialog, 3));
        // Cancel and the negative button get separate listeners over the same dialog, with
        // different codes.
        dialog.cancelListener = new DialogCancelListener(dialog, 1);

        // show
        dialog.show(true);
    }


    // ******************** WEB URL DIALOG ********************

    @Override
    public final void showWebUrlDialog() {

        // dialog
        final SimpleDialogFragment dlg = new DialogBuilder(this, "WEB Extra URL");

        // edit text.
        final TextView text = dlg.createEditText();
        text.setTextSize(16);
        text.setText(extraUrl);
        dlg.setContentView(text);

        // set click
        dlg.setPositiveButton(okLabel, new DeleteConfirmListener(this, text, 5));
        dlg.setNegativeButton(cancelLabel, new DismissDialogListener(1));
        dlg.show(false);
    }


    // ******************** SENSOR DIALOG ********************

    @Override
    public final void showSensorDialog() {

        // default
        int i;
        // Each search keeps the index of the last matching entry and falls back to 0. cadId is
        // looked up in pwrDevice and powId in cadDevice, and the groups below follow the same
        // pairing.
        int cadId = 0;
        for (i = 0; i < 3; i++)
            if (selectedPwrDevice.equals(sTracksRoot.pwrDevice[i])) cadId = i;
        int powId = 0;
        for (i = 0; i < 2; i++)
            if (selectedCadDevice.equals(sTracksRoot.cadDevice[i])) powId = i;
        int hrateId = 0;
        for (i = 0; i < 3; i++)
            if (selectedHrDevice.equals(sTracksRoot.hrDevice[i])) hrateId = i;

        // create
        final SimpleDialogFragment dialog = new DialogBuilder(this, sensorDialogTitle);

        // content view
        final View view = dialog.inflateView(R.layout.sensor_dialog);

        // first group
        final RadioGroup cadRadioGroup = (RadioGroup) view.findViewById(R.id.sensor_radio_group1);
        for (i = 0; i < 3; i++) {
            RadioButton button = dialog.createRadioButton();
            // Only the host part of each entry is shown, by way of extractHost.
            button.setText("  " + extractHost(sTracksRoot.pwrDevice[i]));
            // Button ids are list index plus 1000, 3000 or 4000, so check(index + offset) selects
            // a saved choice. For example, a selectedCadDevice equal to cadDevice[1] gives powId 1
            // and checks id 3001.
            button.setId(i + 1000);
            cadRadioGroup.addView(button);
            adjustTextSize(button, -3);
        }
        cadRadioGroup.check(cadId + 1000);

        // second group
        final RadioGroup powRadioGroup = (RadioGroup) view.findViewById(R.id.sensor_radio_group2);
        for (i = 0; i < 2; i++) {
            RadioButton button = dialog.createRadioButton();
            button.setText("  " + extractHost(sTracksRoot.cadDevice[i]));
            button.setId(i + 3000);
            powRadioGroup.addView(button);
            adjustTextSize(button, -3);
        }
        powRadioGroup.check(powId + 3000);

        // third group
        final RadioGroup hrateRadioGroup = (RadioGroup) view.findViewById(R.id.sensor_radio_group3);
        for (i = 0; i < 3; i++) {
            RadioButton button = dialog.createRadioButton();
            button.setText("  " + extractHost(sTracksRoot.hrDevice[i]));
            button.setId(i + 4000);
            hrateRadioGroup.addView(button);
            adjustTextSize(button, -3);
        }
        hrateRadioGroup.check(hrateId + 4000);

        // set click
        dialog.setPositiveButton(okLabel,
                new DialogClickListener(this, cadRadioGroup, powRadioGroup, hrateRadioGroup, 1)
        );
        // A null listener means the negative button applies nothing, and cancelling gets
        // CancelListener with code 2.
        dialog.setNegativeButton(cancelLabel, null);
        dialog.cancelListener = new CancelListener(2);

        // show
        dialog.show(true);
    }


    // ******************** APPEARANCE DIALOG ********************

    @Override
    public final void showAppearanceDialog() {

        // create
        final DialogBuilder dlg = new DialogBuilder(this);

        // dialog
        dlg.title = appearanceTitle;
        attachHelpPage(dlg, "appearance.html");

        // content view
        final View view = dlg.inflateView(R.layout.appearance_dialog);

        // themes
        final TextView theme1 = (TextView) view.findViewById(R.id.appearance_theme_check1);
        theme1.setText(dialogThemeLabel);
        final RadioGroup radioGroup1 = (RadioGroup) view.findViewById(R.id.theme_radio_group1);
        final RadioButton holoLight = dlg.createRadioButton();
        holoLight.setText("   Holo Light");
        int[] themeIds = SimpleDialogFragment.THEMES;
        // Ids are 3000 plus the style value rather than the insertion order. Holo Dark is 1, Holo
        // Light 2, Material Dark 3 and Material Light 4.
        holoLight.setId(3002);
        radioGroup1.addView(holoLight);
        final RadioButton holoDark = dlg.createRadioButton();
        holoDark.setText("   Holo Dark");
        holoDark.setId(3001);
        radioGroup1.addView(holoDark);
        final RadioButton materialLight = dlg.createRadioButton();
        materialLight.setText("   Material Light");
        materialLight.setId(3004);
        radioGroup1.addView(materialLight);
        final RadioButton materialDark = dlg.createRadioButton();
        materialDark.setText("   Material Dark");
        materialDark.setId(3003);
        radioGroup1.addView(materialDark);
        // A dialogStyle outside 1..4 matches no button, so none of the buttons appears checked.
        radioGroup1.check(3000 + dialogStyle);

        // themes
        final TextView theme2 = (TextView) view.findViewById(R.id.appearance_theme_check2);
        theme2.setText(displayThemeLabel);
        final RadioGroup radioGroup2 = (RadioGroup) view.findViewById(R.id.theme_radio_group2);
        final RadioButton holoLight2 = dlg.createRadioButton();
        holoLight2.setText("   Holo Light");
        // The second group uses the same style numbering offset by 4000.
        holoLight2.setId(4002);
        radioGroup2.addView(holoLight2);
        final RadioButton holoDark2 = dlg.createRadioButton();
        holoDark2.setText("   Holo Dark");
        holoDark2.setId(4001);
        radioGroup2.addView(holoDark2);
        final RadioButton materialLight2 = dlg.createRadioButton();
        materialLight2.setText("   Material Light");
        materialLight2.setId(4004);
        radioGroup2.addView(materialLight2);
        final RadioButton materialDark2 = dlg.createRadioButton();
        materialDark2.setText("   Material Dark");
        materialDark2.setId(4003);
        radioGroup2.addView(materialDark2);
        // Checked from menuStyle, the value this second group edits.
        radioGroup2.check(4000 + menuStyle);

        // set click
        dlg.setPositiveButton(
                okLabel,
                new RenameConfirmListener(this, radioGroup1, radioGroup2, 2)
        );
        dlg.setNegativeButton(cancelLabel, null);
        dlg.cancelListener = new CancelListener(3);

        // show
        dlg.show(true);
    }
}
