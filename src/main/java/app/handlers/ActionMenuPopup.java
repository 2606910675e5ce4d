/*
 * Handles taps on two popup menus owned by the host activity. In mode 0 it serves the main-screen
 * menu, where each item id opens a dialog, an activity, a URL, a folder, statistics or an
 * alternate screen layout. In any other mode it serves the Bluetooth sensor sub menu, whose ids
 * start sensor scans or open a reset dialog. The main menu's id 14 builds that sub menu as a
 * second instance in mode 1 and stores it on the host, so the sub menu's taps and dismissal come
 * back through this class. The branches work on the shared host's fields, and several leave views
 * on it for later updates: the ANT+ dialog view, the Strava views and the highlighted menu row.
 */
package app.handlers;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import app.dialog.DialogBuilder;
import app.dialog.ItemAdapter;
import app.dialog.ListMenu;
import app.dialog.SimpleDialogFragment;

import com.cyratia.activity.FilePickerActivity;
import com.cyratia.activity.WayPointListActivity;
import com.cyratia.share.activity.BackgroundTask;
import com.cyratia.stracks.sTracksInit;
import com.cyratia.stracks.sTracksLanguage;
import com.cyratia.stracks.sTracksRoot;

import java.util.ArrayList;
import java.util.Timer;
import com.cyratia.stracks.R;

/*
 * Popup menu of the main screen (mode 0) and the Bluetooth sensor menu (mode 1).
 */
public final class ActionMenuPopup extends ListMenu {

    /**
     * 0 selects the main-menu branch of onItemClick and every other value selects the sensor
     * branch, while onDismiss acts only for 1.
     */
    public final int mode;
    /**
     * Activity used by every branch for labels, settings, the open menus and the dialogs it
     * builds.
     */
    public final sTracksInit host;

    /**
     * lang goes to ListMenu; the sub menu built for id 14 passes the host as both host and lang.
     */
    public ActionMenuPopup(sTracksInit host, sTracksLanguage lang, int mode) {
        super(lang);
        this.host = host;
        this.mode = mode;
    }

    @Override
    public final void onItemClick(View itemView, int position, int itemId) {
        switch (mode) {
        case 0: {
        sTracksInit obj = host;

        // A null row view only produces a diagnostic toast, and handling goes on with the item id.
        if (itemView == null) {
            obj.showToast("view = null", false);
        }

        // the Bluetooth entry keeps the main menu open while its sub menu is shown
        if (itemId != 14)
            ((ListPopupWindow) obj.mainMenu.popup).dismiss();

        // Items are selected by their id; position is only used by id 14 on Android versions below
        // 11.
        switch (itemId) {
            case 1: {
                // The current waypoint count becomes the name suffix, e.g. with 3 waypoints the
                // new one is named "Waypoint 3".
                int number = obj.numWaypoints;
                obj.addWayPoint("Waypoint " + number, true);
                break;
            }
            case 6: {
                // Builds the settings dialog as a list of config pages, and item taps go to
                // ConfigPageClickListener.
                DialogBuilder settingsDialog = new DialogBuilder(obj);
                settingsDialog.title = obj.settingsTitle;
                DialogButtonListener closeListener = new DialogButtonListener(settingsDialog, 1);
                settingsDialog.iconRes = R.drawable.settings_icon;
                settingsDialog.itemListener = closeListener;
                ArrayList list = new ArrayList<>();
                // The list order (3 to 7, an unnumbered page, 9, 10, 0, 1, 2, 11) differs from the
                // page numbers, so a list position is not a page number.
                list.add(new ConfigPageItem(obj, obj.configLabel3, 3));
                list.add(new ConfigPageItem(obj, obj.configLabel4, 4));
                list.add(new ConfigPageItem(obj, obj.configLabel5, 5));
                list.add(new ConfigPageItem(obj, obj.configLabel6, 6));
                list.add(new ConfigPageItem(obj, obj.configLabel7, 7));
                // This page is built with the constructor that takes no label and no number.
                list.add(new ConfigPageItem(obj));
                list.add(new ConfigPageItem(obj, obj.configLabel9, 9));
                list.add(new ConfigPageItem(obj, obj.configLabel10, 10));
                list.add(new ConfigPageItem(obj, obj.configLabel0, 0));
                list.add(new ConfigPageItem(obj, obj.configLabel1, 1));
                list.add(new ConfigPageItem(obj, obj.configLabel2, 2));
                list.add(new ConfigPageItem(obj, obj.configLabel11, 11));
                ItemAdapter adapter = new ItemAdapter(obj, obj, list);
                ListView listView = new ListView(settingsDialog.themedContext);
                listView.setDivider(new ColorDrawable(settingsDialog.dividerColor));
                listView.setDividerHeight(settingsDialog.dividerHeight);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new ConfigPageClickListener());
                settingsDialog.setContentView(listView);
                // Kept on the host while the dialog is open; OnCancelDispatcher kind 0 sets it
                // back to null when the dialog is cancelled.
                obj.configDialog = settingsDialog;
                settingsDialog.showDialog(true);
                settingsDialog.cancelListener = new OnCancelDispatcher(0, obj);
                break;
            }
            case 2:
                obj.addWayPoint("Home", false);
                break;
            case 3:
                obj.openUrl(TextUtil.newBuilder(TextUtil.appendTwo(new StringBuilder("http://"), obj.serverHost, "/biking/")).append(obj.userName).toString() + "/create_page.cgi?cmd=prof2&trk=live");
                break;
            case 4:
                obj.openFolder(obj.trackFolder);
                break;
            case 5:
                obj.openFolder(obj.backupFolder);
                break;
            case 7:
                // Same base address as id 3, without the page suffix.
                obj.openUrl(TextUtil.newBuilder(TextUtil.appendTwo(new StringBuilder("http://"), obj.serverHost, "/biking/")).append(obj.userName).toString());
                break;
            case 8:
                obj.showStatistics();
                break;
            case 9: {
                // 8 and 0 are View.GONE and View.VISIBLE, so the main panels are swapped for the
                // second layout.
                obj.mainPanel.setVisibility(8);
                obj.bottomPanel.setVisibility(8);
                obj.topPanel.setVisibility(8);
                obj.secondPanel.setVisibility(0);
                obj.secondTopPanel.setVisibility(0);
                obj.secondBottomPanel.setVisibility(0);
                // The second image is made square at 45% of the screen width, e.g. 1080 px wide
                // gives 486 × 486 px.
                int size = (int) (obj.screenWidth * 0.45F);
                obj.secondImage.getLayoutParams().width = size;
                obj.secondImage.getLayoutParams().height = size;
                obj.secondLayout.setVisibility(0);
                break;
            }
            case 10:
                obj.showHistory();
                break;
            case 11:
                obj.showAbout();
                break;
            case 12: {
                obj.log("Start Waypoint List");
                // The server host, a fixed port 9667, the waypoint folder path, the credentials,
                // the language and the dialog style go to the list activity as extras.
                Intent intent = new Intent(obj.appContext, WayPointListActivity.class);
                String path1 = obj.waypointFolder.getPath();
                intent.putExtra("extra_server_host", obj.serverHost);
                intent.putExtra("extra_server_port", 9667);
                intent.putExtra("extra_file_path", path1);
                intent.putExtra("extra_user_name", obj.userName);
                intent.putExtra("extra_password", obj.password);
                intent.putExtra("extra_language", obj.language);
                intent.putExtra("extra_dialog_style", obj.dialogStyle);
                // The result comes back to the host's onActivityResult under request code 9004.
                obj.startActivityForResult(intent, 9004);
                break;
            }
            case 13: {
                // A non-null antSensorView means an ANT+ dialog is already showing, so the tap
                // does nothing.
                if (obj.antSensorView != null)
                    break;
                // DialogBuilder is used through its SimpleDialogFragment type here.
                SimpleDialogFragment antDialog = new DialogBuilder(obj);
                antDialog.cancelable = false;
                // Tapping the title is handled by ConfigClickListener kind 2.
                antDialog.title = "ANT+ " + obj.sensorsTitle;
                antDialog.titleClickListener = new ConfigClickListener(obj, 2);
                // Only advanced mode adds the help title icon and a third button.
                if (obj.advancedMode) {
                    ConfigDialogClickListener moreListener = new ConfigDialogClickListener(obj, 2);
                    antDialog.titleIconRes = R.drawable.help_icon;
                    antDialog.thirdButtonListener = moreListener;
                }
                View view1 = antDialog.inflateView(R.layout.ant_dialog);
                TextView pluginsStatus = (TextView) view1.findViewById(R.id.antPluginsStatus);
                pluginsStatus.setText("ANT+ Plugins Service  ");
                // A known service version is shown in one text colour, and "not installed." is
                // shown in a second colour.
                if (obj.antPluginsVersion != null) {
                    pluginsStatus.setTextColor(-15658735);
                    pluginsStatus.append(obj.antPluginsVersion);
                } else {
                    pluginsStatus.setTextColor(-6291456);
                    pluginsStatus.append("not installed.");
                }
                TextView radioStatus = (TextView) view1.findViewById(R.id.antRadioStatus);
                radioStatus.setText("ANT+ Radio Service  ");
                if (obj.antRadioVersion != null) {
                    radioStatus.setTextColor(-15658735);
                    radioStatus.append(obj.antRadioVersion);
                } else {
                    radioStatus.setTextColor(-6291456);
                    radioStatus.append("not installed.");
                }
                TextView usbStatus = (TextView) view1.findViewById(R.id.antUsbStatus);
                usbStatus.setText("ANT+ USB Service  ");
                usbStatus.setTextColor(-15658735);
                // The USB row always keeps the first colour. Without a version it reads "not
                // installed.", or it is hidden completely when hideAntUsbStatus is set.
                String usbVersion = obj.antUsbVersion;
                if (usbVersion != null) {
                    usbStatus.append(usbVersion);
                } else
                if ( ! obj.hideAntUsbStatus) {
                    usbStatus.append("not installed.");
                } else {
                    usbStatus.setVisibility(8);
                }
                TextView heartName = (TextView) view1.findViewById(R.id.deviceText1);
                TextView heartSensor = (TextView) view1.findViewById(R.id.deviceSensor1);
                TextView heartStatus = (TextView) view1.findViewById(R.id.deviceText3);
                TextView heartInfo = (TextView) view1.findViewById(R.id.deviceError1);
                Button heartButton = (Button) view1.findViewById(R.id.deviceButton1);
                TextView powerName = (TextView) view1.findViewById(R.id.deviceText123);
                TextView powerSensor = (TextView) view1.findViewById(R.id.deviceSensor2);
                TextView powerStatus = (TextView) view1.findViewById(R.id.deviceText120);
                TextView powerInfo = (TextView) view1.findViewById(R.id.deviceError123);
                Button powerButton = (Button) view1.findViewById(R.id.deviceButton123);
                Button powerOptionButton = (Button) view1.findViewById(R.id.deviceButton121);
                Button powerSecondOptionButton = (Button) view1.findViewById(R.id.deviceButton122);
                TextView cadenceName = (TextView) view1.findViewById(R.id.deviceText4);
                TextView cadenceSensor = (TextView) view1.findViewById(R.id.deviceSensor3);
                TextView cadenceStatus = (TextView) view1.findViewById(R.id.deviceText136);
                TextView cadenceInfo = (TextView) view1.findViewById(R.id.deviceError4);
                Button cadenceButton = (Button) view1.findViewById(R.id.deviceButton4);
                TextView temperatureName = (TextView) view1.findViewById(R.id.deviceText125);
                TextView temperatureSensor = (TextView) view1.findViewById(R.id.deviceSensor4);
                TextView temperatureStatus = (TextView) view1.findViewById(R.id.deviceText130);
                TextView temperatureInfo = (TextView) view1.findViewById(R.id.deviceError125);
                Button temperatureButton = (Button) view1.findViewById(R.id.deviceButton125);
                // A single Timer is shared by all six button listeners of this dialog.
                Timer timer = new Timer();
                heartName.setText(obj.heartRateLabel);
                heartSensor.setText(obj.heartRateSensorName);
                powerName.setText(obj.powerLabel);
                powerSensor.setText(obj.powerSensorName);
                cadenceName.setText(obj.cadenceLabel);
                cadenceSensor.setText(obj.cadenceSensorName);
                temperatureName.setText(obj.temperatureLabel);
                temperatureSensor.setText(obj.temperatureSensorName);
                // Indexes 0 to 3 pick heart rate, power, cadence and temperature, and each
                // listener gets the status view of its own row.
                heartButton.setOnClickListener(new AntSensorClickListener(obj, timer, heartStatus, 0));
                powerButton.setOnClickListener(new AntSensorClickListener(obj, timer, powerStatus, 1));
                cadenceButton.setOnClickListener(new AntSensorClickListener(obj, timer, cadenceStatus, 2));
                temperatureButton.setOnClickListener(new AntSensorClickListener(obj, timer, temperatureStatus, 3));
                // The two power option buttons share ConfigClickListener4 with indexes 0 and 1.
                powerOptionButton.setOnClickListener(new ConfigClickListener4(obj, timer, 0));
                powerSecondOptionButton.setOnClickListener(new ConfigClickListener4(obj, timer, 1));
                antDialog.setSecondButton(obj.okLabel, new ConfigDialogClickListener(obj, 3));
                antDialog.setFirstButton("Reset", new ConfigDialogClickListener(obj, 4));
                // DismissClearListener receives the host for when the dialog is dismissed.
                antDialog.dismissListener = new DismissClearListener(obj);
                antDialog.showDialog(true);
                // The view is stored on the host after the dialog is shown and before the four
                // update calls, which are run on the host.
                obj.antSensorView = view1;
                obj.updateAntLabels();
                obj.updateAntButtons();
                obj.updateAntValues();
                obj.updateAntServices();
                break;
            }
            case 14: {
                // The free version only shows an info text about Bluetooth support.
                if ( ! sTracksRoot.fullVersion) {
                    obj.showInfo("Bluetooth Support", obj.fullVersionText);
                    break;
                }
                // Each tap builds a new sub menu in mode 1 that replaces the host's previous one,
                // and its taps are handled by the sensor branch below.
                ActionMenuPopup sensorMenu = new ActionMenuPopup(obj, obj, 1);
                obj.bluetoothMenu = sensorMenu;
                sensorMenu.textSizeSp = 17;
                sensorMenu.setWidth2(170);
                ListMenu menu = obj.bluetoothMenu;
                // -2 is ViewGroup.LayoutParams.WRAP_CONTENT, so the menu height follows its rows.
                menu.height = -2;
                // Ids 1, 2, 3 and 5, plus 4 when experimental, match the cases of the sensor
                // branch; ids 6 and 7 there are not added by this menu.
                menu.addCheckableItem(obj.heartRateLabel, -16777088, 1);
                obj.bluetoothMenu.addCheckableItem(obj.powerLabel, -16777088, 2);
                obj.bluetoothMenu.addCheckableItem(obj.cadenceLabel, -16777088, 3);
                obj.bluetoothMenu.addCheckableItem(TextUtil.appendTwo(new StringBuilder(), obj.bluetoothLabel, "/Reset"), -65536, 5);
                if (sTracksRoot.experimentalFeatures) {
                    obj.bluetoothMenu.addCheckableItem(obj.temperatureLabel, -7829368, 4);
                }
                // from Android 11 on the sub menu is anchored at the touched row, whose text is shown bold
                if (Build.VERSION.SDK_INT >= 30) {
                    obj.bluetoothMenu.anchor = itemView;
                    ViewGroup vg = (LinearLayout) itemView;
                    // Every TextView child is made bold, and the last one found stays in
                    // selectedMenuText for onDismiss in mode 1 to restore.
                    for (int i = 0; i < vg.getChildCount(); ++i) {
                        View child = vg.getChildAt(i);
                        if (child instanceof TextView) {
                            TextView textView = (TextView) child;
                            obj.selectedMenuText = textView;
                            textView.setTypeface(null, Typeface.BOLD);
                        }
                    }
                    // The sub menu is shown at x 10 and 12 dp above the row, with the dp value
                    // converted to pixels by the host.
                    int offset = obj.dpToPx(12.0f);
                    obj.bluetoothMenu.show2(10, - offset, R.style.PopupAnimation);
                    break;
                }
                // Below Android 11 it is anchored at a fixed view and shifted down 50 dp per row,
                // e.g. position 3 gives 150 dp.
                obj.bluetoothMenu.anchor = obj.findViewById(R.id.main_menu_anchor);
                int anchorTop = obj.dpToPx(50.0f) * position;
                obj.bluetoothMenu.show2(1, anchorTop, R.style.PopupAnimation);
                break;
            }
            case 15: {
                // Builds the accounts dialog with the accounts help page attached; its item
                // listener is DialogButtonListener kind 0.
                DialogBuilder accountDialog = new DialogBuilder(obj);
                obj.attachHelpPage(accountDialog, "accounts.html");
                accountDialog.title = "Accounts";
                DialogButtonListener closeListener = new DialogButtonListener(accountDialog, 0);
                accountDialog.iconRes = R.drawable.settings_icon;
                accountDialog.itemListener = closeListener;
                View account_view = accountDialog.inflateView(R.layout.accounts_dialog);
                LinearLayout layout = (LinearLayout) account_view.findViewById(R.id.accountFullLayout);
                // The free version hides the account layout section.
                if ( ! sTracksRoot.fullVersion) {
                    layout.setVisibility(8);
                }
                TextView labelTv = (TextView) account_view.findViewById(R.id.accountLabel);
                CheckBox liveCb = accountDialog.findCheckBox(R.id.liveTrackingCheck);
                liveCb.setText("  Live Tracking");
                liveCb.setChecked(obj.liveTracking);
                liveCb.setOnCheckedChangeListener(new CheckChangeHandler(0, obj));
                // An empty user name means no account is set, so the live tracking box is hidden;
                // the name must not be null here.
                if (obj.userName.equals("")) {
                    labelTv.setText(obj.noAccountLabel);
                    liveCb.setVisibility(8);
                } else {
                    labelTv.setText(obj.accountLabel);
                    liveCb.setVisibility(0);
                }
                TextView nameView = (TextView) account_view.findViewById(R.id.accountName);
                nameView.setText(obj.userName);
                // The Strava views and buttons are kept on host fields, and the task started below
                // is given the host.
                obj.stravaStatusView = (TextView) account_view.findViewById(R.id.linkLabel);
                obj.stravaStatusView.setText(obj.accountLabel);
                obj.stravaUserView = (TextView) account_view.findViewById(R.id.scoreLabel);
                obj.stravaUserView.setText(" ... ");
                obj.stravaExpiryView = (TextView) account_view.findViewById(R.id.pointsValue);
                obj.stravaExpiryView.setText("");
                obj.stravaLoginButton = (Button) account_view.findViewById(R.id.openScoreButton);
                obj.stravaActionButton = (Button) account_view.findViewById(R.id.resetScoreButton);
                // The background task is started only while the Strava status view was found in the
                // inflated layout.
                if (obj.stravaStatusView != null) {
                    BackgroundTask task = new BackgroundTask(5, obj);
                    task.start();
                }
                // The link button is grey and disabled in the free version; otherwise it offers
                // login without an account and logout with one.
                Button linkButton = (Button) account_view.findViewById(R.id.linkButton);
                if ( ! sTracksRoot.fullVersion) {
                    linkButton.setTextColor(-3355444);
                    linkButton.setEnabled(false);
                } else
                if (obj.userName.equals("")) {
                    linkButton.setText(obj.loginLabel);
                    linkButton.setTextColor(-16744416);
                } else {
                    linkButton.setText(obj.logoutLabel);
                    linkButton.setTextColor(-6291456);
                }
                accountDialog.showDialog(true);
                // The button listeners are attached after the dialog has been shown.
                linkButton.setOnClickListener(new ButtonClickListener(obj, accountDialog, linkButton, labelTv, nameView, 0));
                obj.stravaLoginButton.setOnClickListener(new ConfigClickListener(obj, 0));
                obj.stravaActionButton.setOnClickListener(new ConfigClickListener(obj, 1));
                break;
            }
            case 16:
                obj.showTrackList(null);
                break;
            case 19:
                obj.openCourseList(null);
                break;
            case 17: {
                // Opens the system app details settings page for this app's package.
                Uri uri = Uri.parse("package:" + obj.appPackageName);
                Intent intent2 = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri);
                obj.startActivity(intent2);
                break;
            }
            case 18: {
                Intent intent3 = new Intent(obj, FilePickerActivity.class);
                intent3.putExtra("select_name1", "Load Track");
                // The picked file is returned to the host under request code 9009.
                obj.startActivityForResult(intent3, 9009);
                break;
            }
            default:
                break;
        }
        return;
        }
        default: {
                // The sensor branch also dismisses the main menu, which id 14 left open.
                sTracksInit myA = host;
                ((ListPopupWindow) myA.mainMenu.popup).dismiss();
                switch (itemId) {
                    case 1:
                        // Each id maps to a scan code passed to scanSensors: "hrt", "pwr", "cad",
                        // "tmp", "fit" or "all".
                        myA.scanSensors("hrt");
                        break;
                    case 2:
                        myA.scanSensors("pwr");
                        break;
                    case 3:
                        myA.scanSensors("cad");
                        break;
                    case 4:
                        myA.scanSensors("tmp");
                        break;
                    case 5: {
                        // The reset dialog offers three options, with only the first checked at
                        // start, followed by a restart hint.
                        String dialogTitle = TextUtil.appendTwo(new StringBuilder(), myA.bluetoothLabel, " / Reset");
                        DialogBuilder config = new DialogBuilder(myA, dialogTitle);
                        config.cancelable = false;

                        CheckBox cb0 = config.createCheckBox();
                        cb0.setTextSize(18.0f);
                        cb0.setText(" " + myA.resetOptionLabel);
                        cb0.setChecked(true);

                        CheckBox cb1 = config.createCheckBox();
                        cb1.setTextSize(18.0f);
                        cb1.setText(" " + myA.secondResetOptionLabel);
                        cb1.setChecked(false);

                        CheckBox cb2 = config.createCheckBox();
                        cb2.setTextSize(18.0f);
                        cb2.setText(" " + myA.thirdResetOptionLabel);
                        cb2.setChecked(false);

                        // The German hint is chosen only when the language is exactly "Deutsch".
                        String text = myA.language.equals("Deutsch")
                                ? "Ein Neustart des Bluetooth\nService kann m\u00f6glicherweise\nVerbindungsprobleme beheben."
                                : "A restart of the Bluetooth\nservice might fix connection\nor scanning problems.";

                        TextView restartInstructions = config.createTextView();
                        restartInstructions.setTextSize(17.0f);
                        restartInstructions.setTextColor(-13421773);
                        restartInstructions.setText(text);

                        config.addContentView(cb0);
                        myA.styleCheckBox(cb0, 5);
                        config.addContentView(cb1);
                        myA.styleCheckBox(cb1, 5);
                        config.addContentView(cb2);
                        myA.styleCheckBox(cb2, 5);
                        config.addContentView(restartInstructions);
                        myA.styleTextView(restartInstructions, 5);

                        int padding = 10;

                        config.setContentPadding(padding, padding, padding, padding);

                        String restart = myA.okLabel;
                        // The restart listener receives the boxes as second, first, third, with
                        // kind 1.
                        DialogActionListener2 restartListener = new DialogActionListener2(myA, cb1, cb0, cb2, config, 1);
                        config.setSecondButton(restart, restartListener);

                        String cancel = myA.cancelLabel;
                        // Cancel uses DialogButtonListener kind 5, which only dismisses the
                        // dialog.
                        DialogButtonListener cancelListener = new DialogButtonListener(config, 5);
                        config.setFirstButton(cancel, cancelListener);

                        config.showDialog(false);
                        break;
                    }
                    case 6:
                        myA.scanSensors("fit");
                        break;
                    case 7:
                        myA.scanSensors("all");
                        break;
                    default:
                        break;
                }

                return;
            }
        }
    }

    @Override
    public void onDismiss() {
        switch (mode) {
            case 1: { // remove the highlight of the menu row that opened this menu
                sTracksRoot root = host;
                TextView textView = root.selectedMenuText;
                if (textView != null) {
                    textView.setTypeface(null, Typeface.NORMAL);
                    // Restores normal weight and black text and drops the reference, so a later
                    // dismiss finds nothing to undo.
                    root.selectedMenuText.setTextColor(Color.BLACK);
                    root.selectedMenuText = null;
                }
                return;
            }
            default: {
                return;
            }
        }
    }
}
