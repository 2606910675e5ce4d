/*
 * Sets up everything the launcher needs before its screen is used, and serves the menus and
 * dialogs opened from it. onCreate in sTracksActivity calls initFolders first, since it sets
 * baseDir and the log writer that later steps use; then readSensorButtons, initSensors and
 * registerReceivers follow. onResume and onPause pair startListeners with stopListeners, and
 * onDestroy pairs unregisterReceivers with registerReceivers. Each settings page builds its dialog
 * from the helpers column and row and hands the created views to a listener object, which reads
 * them back when OK is pressed. buttonAction maps the numeric function codes of the remote keys,
 * the sensor buttons and the config button to actions.
 */
package com.cyratia.stracks;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import app.compat.ReceiverCompat;
import app.dialog.DialogBuilder;
import app.handlers.ActionMenuPopup;
import app.handlers.DialogClickListener2;
import app.handlers.DialogConfirmListener;
import app.handlers.DialogConfirmListener2;
import app.handlers.GnssStatusListener;
import app.handlers.GpsStatusListener;
import app.handlers.PermissionRequester;
import app.handlers.SeekBarChangeListener;
import app.handlers.SensorListener;
import app.handlers.SpinnerSelectionListener;
import app.handlers.ThemedSpinnerAdapter;
import app.handlers.TrackReceiver;
import app.track.Waypoint;

import com.cyratia.share.activity.AboutActivity;
import com.cyratia.share.activity.BackgroundTask;
import com.cyratia.share.activity.DeleteConfirmListener;
import com.cyratia.share.activity.FileExplorerActivity;
import com.cyratia.share.activity.RenameConfirmListener;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * What the launcher sets up before the screen is used: folders, settings, the service's broadcast
 * receivers, GPS status and compass listeners, the main menu and its screens (settings pages,
 * statistics, history, sensors, waypoints), the ANT+ dialog rows and the startup check.
 */
public abstract class sTracksInit extends sTracksTimer {

  /**
   * Set by registerReceivers and set back to null by unregisterReceivers, so a second unregister
   * call skips them instead of unregistering a receiver twice.
   */
  public TrackReceiver trackReceiver, messageReceiver;
  /**
   * Declared as Object and filled only on API 24 and later; otherwise gpsStatusListener is filled
   * instead. startListeners and stopListeners test this field first, so after initSensors exactly
   * one of the two is in use.
   */
  public Object gnssCallback;
  public GpsStatusListener gpsStatusListener;
  /**
   * Registered by startListeners only when mapOrientation is 2. stopListeners unregisters it every
   * time, whether or not it was registered.
   */
  public SensorListener compassListener;

  // sensor buttons: function of each button (sensor[]), chosen from these codes (sensorCodes)
  public static final String[] BUTTON_NAMES = {"Button 1", "Button 2", "Button 3", "Button 4", "Button 5"};
  /**
   * BUTTON_FUNCTIONS and BUTTON_CODES are parallel: the name at index i selects the code at index
   * i. For example, "Zoom -" at index 5 gives code 8, which buttonAction handles as zoom out, and
   * "Fixed" gives 99, which onKeyDown treats as no action for that key.
   */
  public static final String[] BUTTON_FUNCTIONS = {"---", "Lap", "Next Page", "Previous Page", "Zoom +", "Zoom -", "Fixed"};
  public static final int[] BUTTON_CODES = {0, 1, 3, 4, 5, 8, 99};
  /**
   * One default per sensor button. Button 2 defaults to 3 (next page) and button 4 to 4 (previous
   * page); buttons 1, 3 and 5 default to 99, and their keys use the fixed functions of
   * sTracksActivity.
   */
  public static final int[] BUTTON_DEFAULTS = {99, 3, 99, 4, 99};

  // sounds offered for the acoustic signals: names and the service's sound uris, in the same order
  public static final String[] SOUND_NAMES = {"Silent", "Speech", "Beep", "ECG", "Theetone", "Soft Bell", "Cowbell",
      "Hawkcall", "Jodel", "Arcturus"};
  /**
   * Index i of SOUND_URIS is the service's sound for SOUND_NAMES[i]. The ECG and tone spinners of
   * showSoundPage take indices 0, 3 and 4 from SOUND_NAMES.
   */
  public static final String[] SOUND_URIS = {"silent", "tts", "beep", "ecg", "theetone", "soft_bell", "cowbell",
      "hawkcall", "jodel", "arcturus"};

  // ******************** folders and settings ********************

  /**
   * The app's folders. Waypoints, logs, SRTM3 tiles, the current recording (gps/current_track.gps)
   * and the current course lie where DataService keeps them, in the app's files dir.
   */
  public final void initFolders() {
    // Must be set before any folder() call, because folder resolves each name against baseDir.
    baseDir = getFilesDir();
    trackFolder = folder("tracks");
    courseFolder = folder("Courses");
    backupFolder = folder("backup");
    waypointFolder = folder("WayPoints");
    photoDir = folder("Fotos");
    importDir = folder("import");
    logDir = folder("log");
    srtm3Folder = folder("srtm3");
    mapsFolder = folder("maps");
    wayPointFile = new File(waypointFolder, "waypoints.txt");
    stateFile = new File(baseDir, "state.txt");
    // The gps folder is made on demand here, so the recording file's parent folder exists even
    // though no field keeps it.
    trackFile = new File(folder("gps"), "current_track.gps");
    courseFile = new File(baseDir, "current_course.trk");
    logFile = new File(logDir, "logfile.txt");
    errorLogFile = new File(logDir, "error_log.txt");
    traceFile = new File(logDir, "service_log.txt");
    crashFile = new File(baseDir, "crash_report.txt");
    sentCrashFile = new File(logDir, "crash_sent.txt");
    sensorLogFile = new File(logDir, "sensor_log.txt");
    // Index 0 of getExternalFilesDirs is the primary storage and index 1 the first secondary
    // volume. An entry can be null while its volume is unavailable, so both the length and the
    // entry are checked before the map folder is placed there.
    final File[] ext = getExternalFilesDirs(null);
    if (ext != null && ext.length > 1 && ext[1] != null) {
      externalSdDir = ext[1];
      externalMapsFolder = new File(ext[1], "maps");
    }
    // FileWriter with append false empties the log at every start. When opening fails, logWriter
    // stays null; onDestroy checks for null before it closes the writer.
    try {
      logWriter = new java.io.BufferedWriter(new FileWriter(logFile, false));
    } catch (final IOException e) {
      logWriter = null;
    }
  }

  /**
   * Returns the folder under baseDir and creates it, including missing parents, when it does not
   * exist. The result of mkdirs is not checked.
   */
  private File folder(final String name) {
    final File f = new File(baseDir, name);
    if (!f.exists()) f.mkdirs();
    return f;
  }

  /** Settings that older versions stored differently; mode 2 resets the sensor buttons. */
  @Override
  public final void upgradeSettings(final int mode) {
    log("upgrade settings: " + mode);
    // Only mode 2 changes anything: the buttons go back to a fresh copy of BUTTON_DEFAULTS and are
    // stored at once, so readSensorButtons returns the defaults on the next start.
    if (mode == 2) {
      sensor = BUTTON_DEFAULTS.clone();
      applySensorButtons();
    }
  }

  /** A "key=value" setting of the developer's server dialog. */
  @Override
  public final void applySetting(final String setting) {
    // Splits at the first '=' only, so "server_host=a=b" gives the key server_host and the value
    // "a=b". Without any '=' the setting is ignored.
    final int i = setting.indexOf('=');
    if (i < 0) return;
    final String key = setting.substring(0, i).trim(), value = setting.substring(i + 1).trim();
    if (key.equals("server_host")) serverHost = value;
    else if (key.equals("xserver_host")) xserverHost = value;
    else if (key.equals("developer_host")) developerHost = value;
    else return;
    // Only one of the three known keys reaches this point. An unknown key returns above and writes
    // no config, so the stored settings stay untouched.
    writeConfig(true);
  }

  /** Stores the button functions (sensor[]). */
  @Override
  public final void applySensorButtons() {
    // Each button i is stored under "sensor_button" + i in the same preferences file that onCreate
    // opens, so readSensorButtons reads back what this writes.
    final android.content.SharedPreferences.Editor ed = getSharedPreferences("sTracksPrefsFile", MODE_PRIVATE).edit();
    for (int i = 0; i < sensor.length; i++) ed.putInt("sensor_button" + i, sensor[i]);
    ed.apply();
  }

  public final void readSensorButtons() {
    final android.content.SharedPreferences p = getSharedPreferences("sTracksPrefsFile", MODE_PRIVATE);
    // The array takes the length of BUTTON_DEFAULTS. A key that was never stored falls back to
    // that button's default.
    sensor = new int[BUTTON_DEFAULTS.length];
    for (int i = 0; i < sensor.length; i++) sensor[i] = p.getInt("sensor_button" + i, BUTTON_DEFAULTS[i]);
    // sensorCodes and listItems refer to the same static arrays, not copies, so writing into them
    // would change the constants for every user.
    sensorCodes = BUTTON_CODES;
    listItems = BUTTON_FUNCTIONS;
  }

  /**
   * Only forwards to writeConfig; send says whether the settings also go to the service.
   */
  public final void saveState(final boolean send) {
    writeConfig(send);
  }

  // ******************** service, GPS and sensors ********************

  /** The service's broadcasts: track points and device messages (kind 1), and outside START messages (kind 0). */
  public final void registerReceivers() {
    // The receivers take the concrete activity, so this cast requires the object to be an
    // sTracksActivity.
    final sTracksActivity a = (sTracksActivity) this;
    trackReceiver = new TrackReceiver(a, 1);
    final IntentFilter f = new IntentFilter();
    f.addAction("STRACKS_UPDATE_TRACKPOINT");
    f.addAction("STRACKS_UPDATE_DEVICE_MESSAGE");
    // the service's own broadcasts: no other app may send them
    ReceiverCompat.register(this, trackReceiver, f);
    // Kind 0 handles the outside START messages; it is registered with the plain registerReceiver,
    // unlike trackReceiver above.
    messageReceiver = new TrackReceiver(a, 0);
    registerReceiver(messageReceiver, new IntentFilter("STRACKS_MESSAGE"));
  }

  public final void unregisterReceivers() {
    // The null checks let this run before registerReceivers or after an earlier call without
    // unregistering a receiver that is not registered.
    if (trackReceiver != null) unregisterReceiver(trackReceiver);
    if (messageReceiver != null) unregisterReceiver(messageReceiver);
    trackReceiver = null;
    messageReceiver = null;
  }

  /** Location manager, satellite status, barometer, Bluetooth adapter and the permissions the app asks for. */
  public final void initSensors() {
    final sTracksActivity a = (sTracksActivity) this;
    locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    final SensorManager sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
    // Null on devices without a pressure sensor. showAltitudePage then disables the barometer box.
    barometerSensor = sm.getDefaultSensor(Sensor.TYPE_PRESSURE);
    compassListener = new SensorListener(this, 0);
    final android.bluetooth.BluetoothManager bm = (android.bluetooth.BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
    // A missing Bluetooth service leaves bluetoothAdapter null; scanSensors checks for that before
    // it scans.
    bluetoothAdapter = bm == null ? null : bm.getAdapter();
    permissionManager = new PermissionRequester();
    permissionManager.activity = this;
    permissionManager.packageManager = getPackageManager();
    // Four slots cover every call below: two location permissions always, plus up to two more that
    // depend on the API level.
    permissionManager.permissions = new String[4];
    permissionManager.results = new int[4];
    permissionManager.addPermission(Manifest.permission.ACCESS_FINE_LOCATION);
    permissionManager.addPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
    if (Build.VERSION.SDK_INT >= 33) permissionManager.addPermission(Manifest.permission.POST_NOTIFICATIONS);
    if (Build.VERSION.SDK_INT >= 31) permissionManager.addPermission(Manifest.permission.BLUETOOTH_CONNECT);
    // GnssStatus callbacks need API 24. Older devices get the GpsStatus listener instead, and the
    // fields tell start and stop which one to use.
    if (Build.VERSION.SDK_INT >= 24) gnssCallback = new GnssStatusListener(a);
    else gpsStatusListener = new GpsStatusListener(a);
    // Each version is null when the package is not installed. The ANT+ dialog lists them as the
    // state of the ANT+ services.
    antPluginsVersion = packageVersion("com.dsi.ant.plugins.antplus");
    antRadioVersion = packageVersion("com.dsi.ant.service.socket");
    antUsbVersion = packageVersion("com.dsi.ant.usbservice");
  }

  /** Version name of an installed package (the ANT+ services the ANT+ dialog lists), null when it is missing. */
  private String packageVersion(final String name) {
    // Any failure of the lookup, NameNotFoundException included, yields null rather than an
    // exception.
    try {
      return getPackageManager().getPackageInfo(name, 0).versionName;
    } catch (final Exception e) {
      return null;
    }
  }

  /** Starts the satellite status and compass listeners (when allowed), e.g. on resume. */
  @SuppressWarnings("MissingPermission")
  public final void startListeners() {
    // Without fine location nothing GPS-related is registered; the compass below can still start.
    if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == android.content.pm.PackageManager.PERMISSION_GRANTED) {
      final Location l = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
      // A null last fix keeps the earlier lastKnownLocation instead of clearing it.
      if (l != null) lastKnownLocation = l;
      // Status callbacks are delivered on the activity's handler.
      if (gnssCallback != null) locationManager.registerGnssStatusCallback((GnssStatusListener) gnssCallback, handler);
      else if (gpsStatusListener != null) locationManager.addGpsStatusListener(gpsStatusListener);
    }
    // The compass runs only in map orientation mode 2, which saves sensor updates in the other
    // modes.
    if (mapOrientation == 2) {
      final SensorManager sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
      final Sensor c = sm.getDefaultSensor(Sensor.TYPE_ORIENTATION);
      // Devices without this sensor get a null, and the compass is then left off.
      if (c != null) sm.registerListener(compassListener, c, SensorManager.SENSOR_DELAY_UI);
    }
  }

  public final void stopListeners() {
    // Mirrors startListeners: it removes whichever status listener initSensors created.
    if (gnssCallback != null) locationManager.unregisterGnssStatusCallback((GnssStatusListener) gnssCallback);
    else if (gpsStatusListener != null) locationManager.removeGpsStatusListener(gpsStatusListener);
    ((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(compassListener);
  }

  /** The compass needle of the map page follows the heading (compass view mode). */
  public final void updateCompass() {
    // setRotation turns clockwise, so rotating by the negated azimuth turns the needle back by the
    // heading; for a heading of 90 the view turns 90 degrees counter-clockwise.
    compassView.setRotation(-azimuth);
  }

  /** Refreshes the device rows after a sensor connected: the ANT+ rows and the Bluetooth scan screen. */
  public final void refreshDevices(final boolean full) {
    // The four device rows are refreshed in a fixed order; updateAntHrate, updateAntCadence,
    // updateAntPower and updateAntTemp each refresh only their own row.
    refreshFirstDeviceStatus();
    refreshSecondDeviceStatus();
    refreshThirdDeviceStatus();
    refreshFourthDeviceStatus();
    // Only a full refresh also redraws the main display. updateAntButtons passes false.
    if (full) updateDisplay();
  }

  /** Bluetooth sensor scan for one kind (hrt, pwr, cad, tmp, fit) or all. */
  public final void scanSensors(final String kind) {
    // A device without Bluetooth has a null adapter; that case and a switched-off adapter both get
    // the same notice.
    if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
      showNotice("Bluetooth off", false);
      return;
    }
    // The panel is set up for the requested kind string.
    setupSensorPanel(kind);
  }

  // ******************** ANT+ dialog rows ********************

  /** The ANT+ dialog's rows are the device rows (deviceView) of sTracksConfig. */
  public final void updateAntLabels() {
    // Points the shared device rows at the ANT+ dialog's view, so the refresh methods write into
    // that dialog.
    deviceView = antSensorView;
  }

  public final void updateAntButtons() {
    refreshDevices(false);
  }

  public final void updateAntValues() {
    // ANT+ is active while a sensor is searched for or connected: the dialog's Reset then asks to restart
    antActive = antHrateState + antPowerState + antCadenceState + antTempState > 0;
    // The name labels need the dialog's view; the flag above does not.
    if (antSensorView == null) return;
    ((TextView) antSensorView.findViewById(R.id.deviceSensor1)).setText(antHrateName);
    ((TextView) antSensorView.findViewById(R.id.deviceSensor2)).setText(antPowerName);
    ((TextView) antSensorView.findViewById(R.id.deviceSensor3)).setText(antCadenceName);
    ((TextView) antSensorView.findViewById(R.id.deviceSensor4)).setText(antTempName);
  }

  /** Colours the service lines by whether ANT+ answered at all. */
  public final void updateAntServices() {
    if (antSensorView == null) return;
    final TextView t = (TextView) antSensorView.findViewById(R.id.antPluginsStatus);
    // Only the unavailable case sets a colour (dark red). Otherwise the text keeps the colour it
    // already has.
    if (!antAvailable) t.setTextColor(0xFFA00000);
  }

  /**
   * Heart rate uses the first device row, cadence the second, power the third and temperature the
   * fourth.
   */
  public final void updateAntHrate() {
    refreshFirstDeviceStatus();
    updateAntValues();
  }

  public final void updateAntPower() {
    refreshThirdDeviceStatus();
    updateAntValues();
  }

  public final void updateAntCadence() {
    refreshSecondDeviceStatus();
    updateAntValues();
  }

  public final void updateAntTemp() {
    refreshFourthDeviceStatus();
    updateAntValues();
  }

  public final void styleCheckBox(final CheckBox box, final int padding) {
    applyPadding(box, padding);
    // Dialog styles 1 and 3 get light grey text and all other styles near-black text, as each
    // style's background needs.
    box.setTextColor(dialogStyle == 1 || dialogStyle == 3 ? 0xFFDDDDDD : 0xFF111111);
  }

  public final void styleTextView(final TextView view, final int padding) {
    // Adds the padding on the left to what is already there, but replaces the top, right and
    // bottom padding.
    final int px = dpToPx(padding);
    view.setPadding(view.getPaddingLeft() + px, px, px, px);
  }

  // ******************** main menu ********************

  public final void createMainMenu() {
    // The third argument of addItem is the action id the popup reports. The ids are not in display
    // order, so a new item needs its own unused id rather than the next number.
    final ActionMenuPopup m = new ActionMenuPopup(this, this, 0);
    // Only "Deutsch" gives the German labels; any other language gets the English ones.
    final boolean de = language.equals("Deutsch");
    m.textSizeSp = 18;
    m.setWidth2(230);
    m.addItem(de ? "Wegpunkt setzen" : "Add Waypoint", R.drawable.menu_waypoint, 1);
    m.addItem(de ? "Home setzen" : "Set Home", R.drawable.menu_waypoint, 2);
    m.addItem(de ? "Wegpunkte" : "Waypoints", R.drawable.menu_waypoint, 12);
    m.addItem(de ? "Tracks" : "Tracks", R.drawable.menu_tracks, 16);
    m.addItem(de ? "Kurse" : "Courses", R.drawable.menu_tracks, 19);
    m.addItem(de ? "Track laden" : "Load Track", R.drawable.menu_tracks, 18);
    m.addItem(de ? "Statistik" : "Statistics", R.drawable.menu_info, 8);
    m.addItem(de ? "Verlauf" : "History", R.drawable.menu_info, 10);
    m.addItem(settingsTitle, R.drawable.menu_settings, 6);
    m.addItem("ANT+ " + sensorsTitle, R.drawable.menu_sensors, 13);
    m.addItem(bluetoothLabel + " " + sensorsTitle, R.drawable.menu_sensors, 14);
    m.addItem(de ? "Konten" : "Accounts", R.drawable.menu_settings, 15);
    m.addItem(de ? "Live-Tracking" : "Live Tracking", R.drawable.menu_info, 3);
    m.addItem(de ? "Meine Seite" : "My Page", R.drawable.menu_info, 7);
    m.addItem(de ? "Track-Ordner" : "Track Folder", R.drawable.menu_tracks, 4);
    m.addItem(de ? "Sicherungen" : "Backup Folder", R.drawable.menu_tracks, 5);
    m.addItem(de ? "Zweiter Bildschirm" : "Second Screen", R.drawable.menu_info, 9);
    m.addItem(de ? "App-Einstellungen" : "App Settings", R.drawable.menu_settings, 17);
    m.addItem(de ? "\u00dcber sTracks" : "About", R.drawable.menu_info, 11);
    m.anchor = findViewById(R.id.main_menu_anchor);
    m.animationStyle = R.style.PopupAnimation;
    mainMenu = m;
  }

  public final void showMainMenu() {
    // Builds the menu on first use when initControls has not built it yet; language changes
    // rebuild it through createMainMenu.
    if (mainMenu == null) createMainMenu();
    mainMenu.show2(0, 0, 0);
  }

  // ******************** settings pages ********************

  /** Opens one settings page: 0 language ... 10 sensor buttons, as the settings list names them. */
  public final void showConfigPage(final int page) {
    // Only one settings page is open at a time: a page still on screen is closed first.
    if (configDialog != null) configDialog.dismiss();
    configDialog = null;
    // Page 10 and any number without a case of its own open the buttons page through the default
    // branch.
    switch (page) {
      case 0: showLanguagePage(); break;
      case 1: showUnitsPage(); break;
      case 2: showProfilePage(); break;
      case 3: showDisplayPage(); break;
      case 4:
        // the map dialog works on the map page
        if (pageEnabled[3]) showMapDialog();
        else showNotice(views[3] + ": off", false);
        break;
      case 5: showAltitudePage(); break;
      case 6: showFilterDialog(); break;
      case 7: showSoundPage(); break;
      case 8: showAppearanceDialog(); break;
      case 9: showLimitsPage(); break;
      case 11: showServiceInfo(); break;
      default: showButtonsPage(); break;
    }
  }

  private void showLanguagePage() {
    final DialogBuilder db = new DialogBuilder(this, configLabel0);
    // choiceKind 2 makes onClick(DialogInterface, int) in sTracksActivity treat the chosen index
    // as a language: 0 gives Deutsch, anything else English.
    choiceKind = 2;
    db.setItems(new String[] {"Deutsch", "English"}, (android.content.DialogInterface.OnClickListener) this);
    db.showDialog(false);
  }

  private void showUnitsPage() {
    final DialogBuilder db = new DialogBuilder(this, configLabel1);
    final RadioGroup rg = new RadioGroup(db.themedContext);
    final String[] units = {"Metric (km, m)", "Imperial (mi, ft)"};
    for (int i = 0; i < 2; i++) {
      final RadioButton b = db.createRadioButton();
      b.setText("  " + units[i]);
      // Ids 2000 + i let the current unitSystem pick its button directly; unitSystem 1 checks
      // 2001, the imperial choice.
      b.setId(2000 + i);
      rg.addView(b);
    }
    rg.check(2000 + unitSystem);
    final CheckBox cb = db.createCheckBox();
    cb.setText("  " + (language.equals("Deutsch") ? "Einheiten in den Feldern" : "Units in the fields"));
    cb.setChecked(unitsOption);
    db.setContentView(rg);
    db.addContentView(cb);
    db.setContentPadding(10, 10, 10, 10);
    // RenameConfirmListener mode 3 reads the radio group and the check box back when OK is
    // pressed.
    db.setSecondButton(okLabel, new RenameConfirmListener(this, rg, cb, 3));
    db.setFirstButton(cancelLabel, null);
    db.showDialog(false);
  }

  /**
   * Adds a 16 sp label and a single-line field under it, and returns the field so a listener can
   * read it on OK.
   */
  private EditText row(final DialogBuilder db, final LinearLayout box, final String label, final String value) {
    final TextView t = db.createTextView();
    t.setText(label);
    t.setTextSize(16);
    box.addView(t);
    final EditText e = db.createEditText();
    e.setText(value);
    e.setSingleLine(true);
    box.addView(e);
    return e;
  }

  /**
   * The vertical box becomes the dialog's whole content; callers fill it with row and other views.
   */
  private LinearLayout column(final DialogBuilder db) {
    final LinearLayout box = new LinearLayout(db.themedContext);
    box.setOrientation(LinearLayout.VERTICAL);
    db.setContentView(box);
    db.setContentPadding(10, 5, 10, 5);
    return box;
  }

  private void showProfilePage() {
    final DialogBuilder db = new DialogBuilder(this, configLabel2);
    final LinearLayout box = column(db);
    // A stored birth date of 0 shows as an empty field. The same format object goes to the
    // listener, so what is shown is parsed back the same way.
    final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    final boolean de = language.equals("Deutsch");
    final EditText birth = row(db, box, de ? "Geburtsdatum (JJJJ-MM-TT)" : "Birth Date (yyyy-mm-dd)", userBirthDate == 0 ? "" : df.format(new Date(userBirthDate)));
    final EditText weight = row(db, box, de ? "Gewicht (kg)" : "Weight (kg)", format("%.1f", userBodyWeight));
    final EditText height = row(db, box, de ? "Gr\u00f6\u00dfe (cm)" : "Height (cm)", format("%.0f", userBodyHeight));
    final EditText hrMax = row(db, box, de ? "Max. Herzfrequenz" : "Max Heart Rate", format("%d", userHrateMax));
    final EditText hrRest = row(db, box, de ? "Ruhepuls" : "Rest Heart Rate", format("%d", restHeartRate));
    db.setSecondButton(okLabel, new DialogConfirmListener2(this, df, birth, weight, height, hrMax, hrRest, db, 0));
    db.setFirstButton(cancelLabel, null);
    db.showDialog(false);
  }

  private void showDisplayPage() {
    final DialogBuilder db = new DialogBuilder(this, configLabel3);
    final LinearLayout box = column(db);
    // One check box per view, in the order of views, so index i of boxes matches viewEnabled[i]
    // for the listener.
    final CheckBox[] boxes = new CheckBox[views.length];
    for (int i = 0; i < views.length; i++) {
      boxes[i] = db.createCheckBox();
      boxes[i].setText("  " + views[i]);
      boxes[i].setChecked(viewEnabled[i]);
      box.addView(boxes[i]);
    }
    final TextView label = db.createTextView();
    label.setTextSize(16);
    // A brightness of 0 or less means the system brightness; the label says so instead of showing
    // a percentage.
    label.setText(" " + brightnessLabel + (displayBrightness <= 0 ? ":  system" : format(": %d %% ", displayBrightness)));
    box.addView(label);
    final SeekBar bar = new SeekBar(db.themedContext);
    bar.setMax(100);
    // Negative brightness values start the bar at 0.
    bar.setProgress(Math.max(displayBrightness, 0));
    bar.setOnSeekBarChangeListener(new SeekBarChangeListener(this, label, db));
    box.addView(bar);
    db.setSecondButton(okLabel, new DeleteConfirmListener(this, boxes, 4));
    db.setFirstButton(cancelLabel, null);
    db.showDialog(false);
  }

  private void showAltitudePage() {
    final DialogBuilder db = new DialogBuilder(this, configLabel5);
    final LinearLayout box = column(db);
    final CheckBox baro = db.createCheckBox();
    baro.setText("  Barometer");
    baro.setChecked(useBarometerAltitude);
    baro.setEnabled(barometerSensor != null);
    box.addView(baro);
    final CheckBox gps = db.createCheckBox();
    gps.setText("  GPS");
    gps.setChecked(gpsAltitudeEnabled);
    box.addView(gps);
    final RadioGroup rg = new RadioGroup(db.themedContext);
    for (int i = 0; i < sTracksRoot.modes.length; i++) {
      final RadioButton b = db.createRadioButton();
      b.setText("  " + sTracksRoot.modes[i]);
      // Ids 3000 + i link each button to its mode. When no mode matches selectedMode, nothing is
      // checked and the first mode (3000) is chosen below.
      b.setId(3000 + i);
      rg.addView(b);
      if (sTracksRoot.modes[i].equals(selectedMode)) rg.check(3000 + i);
    }
    if (rg.getCheckedRadioButtonId() == -1) rg.check(3000);
    box.addView(rg);
    final EditText eps = row(db, box, "Ascent Filter", format("%.2f", ascentEps));
    final EditText cal = row(db, box, "Calibration Dist", format("%.1f", srtm3CalibrationDist));
    db.setSecondButton(okLabel, new DialogClickListener2(this, baro, gps, eps, cal, rg, 0));
    db.setFirstButton(cancelLabel, null);
    db.showDialog(false);
  }

  private void showSoundPage() {
    final DialogBuilder db = new DialogBuilder(this, configLabel7);
    final LinearLayout box = column(db);
    final ThemedSpinnerAdapter events = new ThemedSpinnerAdapter(this, this, sTracksRoot.soundLabels);
    final ThemedSpinnerAdapter sounds = new ThemedSpinnerAdapter(this, this, SOUND_NAMES);
    // The ECG and tone lists offer only Silent and their own sound: indices 0 and 3, and 0 and 4,
    // of SOUND_NAMES.
    final ThemedSpinnerAdapter ecg = new ThemedSpinnerAdapter(this, this, new String[] {SOUND_NAMES[0], SOUND_NAMES[3]});
    final ThemedSpinnerAdapter tone = new ThemedSpinnerAdapter(this, this, new String[] {SOUND_NAMES[0], SOUND_NAMES[4]});
    for (final ThemedSpinnerAdapter a : new ThemedSpinnerAdapter[] {events, sounds, ecg, tone}) a.colorMode = dialogStyle;
    final Spinner event = new Spinner(db.themedContext);
    event.setAdapter(events);
    final Spinner sound = new Spinner(db.themedContext);
    sound.setAdapter(sounds);
    // The event spinner's listener gets all four adapters, so a chosen event can put one of the
    // sound lists into the sound spinner.
    event.setOnItemSelectedListener(new SpinnerSelectionListener(this, events, sound, sounds, ecg, tone, SOUND_NAMES));
    sound.setOnItemSelectedListener(new SpinnerSelectionListener(this, event, ecg, tone, sounds, new ArrayList<>(Arrays.asList(SOUND_URIS)), SOUND_NAMES));
    box.addView(event);
    box.addView(sound);
    final TextView label = db.createTextView();
    label.setTextSize(16);
    label.setText(soundVolume <= 0 ? defaultLabel : format("%d %%", soundVolume));
    box.addView(label);
    final SeekBar volume = new SeekBar(db.themedContext);
    volume.setMax(50);
    // The bar covers volumes 50 to 100: a soundVolume of 80 sets progress 30, and any volume of 50
    // or less starts at 0.
    volume.setProgress(soundVolume <= 50 ? 0 : soundVolume - 50);
    volume.setOnSeekBarChangeListener(new SeekBarChangeListener(this, sound, label, 0));
    box.addView(volume);
    // This page has no cancel button; OK goes to ConfigDialogClickListener mode 1.
    db.setSecondButton(okLabel, new app.handlers.ConfigDialogClickListener(this, 1));
    db.showDialog(false);
  }

  private void showLimitsPage() {
    final DialogBuilder db = new DialogBuilder(this, configLabel9);
    final LinearLayout box = column(db);
    final boolean de = language.equals("Deutsch");
    final EditText interval = row(db, box, de ? "HRV-Intervall (s)" : "HRV Interval (s)", format("%d", intervalValue));
    final EditText upper = row(db, box, de ? "Obere Herzfrequenz" : "Upper Heart Rate", format("%d", userHrateLimit));
    final EditText lower = row(db, box, de ? "Untere Herzfrequenz" : "Lower Heart Rate", format("%d", lowerLimit));
    final EditText a0 = row(db, box, de ? "H\u00f6he 1 (m)" : "Altitude 1 (m)", format("%d", ascentLimits[0]));
    final EditText a1 = row(db, box, de ? "H\u00f6he 2 (m)" : "Altitude 2 (m)", format("%d", ascentLimits[1]));
    final EditText a2 = row(db, box, de ? "H\u00f6he 3 (m)" : "Altitude 3 (m)", format("%d", ascentLimits[2]));
    db.setSecondButton(okLabel, new DialogConfirmListener(this, interval, upper, lower, a0, a1, a2, 0));
    db.setFirstButton(cancelLabel, null);
    db.showDialog(false);
  }

  private void showButtonsPage() {
    final DialogBuilder db = new DialogBuilder(this, configLabel10);
    final LinearLayout box = column(db);
    for (int i = 0; i < BUTTON_NAMES.length; i++) {
      final TextView t = db.createTextView();
      // Generated ids let setupSensorRow find the label and the spinner of each row again.
      t.setId(View.generateViewId());
      t.setTextSize(16);
      final Spinner s = new Spinner(db.themedContext);
      s.setId(View.generateViewId());
      box.addView(t);
      box.addView(s);
      // One row per button, all with the same list of functions.
      setupSensorRow(i, BUTTON_NAMES[i], box, BUTTON_FUNCTIONS, t.getId(), s.getId());
    }
    db.setSecondButton(okLabel, null);
    db.showDialog(false);
  }

  // ******************** menu screens ********************

  /** Opens the waypoint editor on the current position; its result is saved as a waypoint (9003). */
  public final void addWayPoint(final String name, final boolean isNew) {
    openWaypointEditor(name, isNew);
  }

  /** The waypoint dialog, filled with a position: OK writes the .wpt file (DialogClickListener2 3). */
  public final void showWaypointDialog(final String name, final Location loc) {
    final DialogBuilder db = new DialogBuilder(this, addWaypointText);
    final LinearLayout box = column(db);
    final EditText n = row(db, box, "Name", name);
    final EditText lon = row(db, box, "Longitude", format("%.6f", loc.getLongitude()));
    final EditText lat = row(db, box, "Latitude", format("%.6f", loc.getLatitude()));
    final EditText alt = row(db, box, "Altitude (m)", format("%.0f", loc.getAltitude()));
    // The same listener object serves OK and the Foto button below, so both save the waypoint the
    // same way.
    final DialogClickListener2 save = new DialogClickListener2(this, n, lon, lat, alt, db);
    db.setSecondButton(okLabel, save);
    db.setFirstButton(cancelLabel, null);
    // Foto saves the waypoint; once saved (the dialog is gone), RenameConfirmListener 5 takes its photo
    final RenameConfirmListener photo = new RenameConfirmListener(this, n, db, 5);
    // When saving leaves the dialog open, the photo step is skipped.
    db.setThirdButton("Foto", (d, w) -> { save.onClick(d, w); if (db.getDialog() == null || !db.getDialog().isShowing()) photo.onClick(d, w); });
    db.showDialog(false);
  }

  /** The GPS player's settings for a track of the list: OK replays it as GPS locations through GpsService (DialogClickListener2 2). */
  public final void showPlayerDialog(final String path) {
    final DialogBuilder db = new DialogBuilder(this, "GPS Player");
    final LinearLayout box = column(db);
    // The player starts at normal speed from point 0 with 5 m accuracy, and breaks are skipped
    // unless the box is cleared.
    final EditText speed = row(db, box, "Speed", "1.0");
    final EditText start = row(db, box, "Start Point", "0");
    final EditText accuracy = row(db, box, "Accuracy (m)", "5.0");
    final CheckBox skip = db.createCheckBox();
    skip.setText("  Skip Breaks");
    skip.setChecked(true);
    box.addView(skip);
    db.setSecondButton(okLabel, new DialogClickListener2(this, speed, accuracy, start, skip, path));
    db.setFirstButton(cancelLabel, null);
    db.showDialog(false);
  }

  public final void openFolder(final File dir) {
    log("Start File Explorer: " + dir.getPath());
    final Intent i = new Intent(this, FileExplorerActivity.class);
    i.putExtra("file_path", dir.getPath());
    // The explorer gets the secondary volume's path only when initFolders found one.
    if (externalSdDir != null) i.putExtra("sd_external_path", externalSdDir.getPath());
    startActivity(i);
  }

  public final void showTrackList(final String name) {
    openTrackList();
  }

  public final void showInfo(final String title, final String text) {
    final DialogBuilder db = new DialogBuilder(this, title);
    db.message = text;
    db.setSecondButton(okLabel, null);
    db.showDialog(false);
  }

  /** Figures of the current (or last) track. */
  public final void showStatistics() {
    final StringBuilder sb = new StringBuilder();
    final String[] f = new String[3];
    // fieldValue fills the three slots, and each line is written as the first slot, a colon, then
    // the second and third slots.
    for (final int id : new int[] {1, 2, 3, 7, 8, 10, 11, 14, 15, 17, 23, 24, 31, 34}) {
      fieldValue(id, f);
      sb.append(f[0]).append(":  ").append(f[1]).append(' ').append(f[2]).append('\n');
    }
    // With no track name the dialog is titled "Statistics".
    final DialogBuilder db = new DialogBuilder(this, trackName.equals("") ? "Statistics" : trackName);
    db.message = sb.toString();
    db.setSecondButton(okLabel, null);
    db.setFirstButton("Reset", new app.handlers.DialogActionListener(this, 6));
    db.showDialog(false);
  }

  /** The recorded tracks, newest first, with their size. */
  public final void showHistory() {
    final File[] files = trackFolder.listFiles();
    final ArrayList<String> lines = new ArrayList<>();
    if (files != null) {
      // Comparing y to x sorts by last change, newest first.
      Arrays.sort(files, (x, y) -> Long.compare(y.lastModified(), x.lastModified()));
      for (final File f : files) {
        // Only .trk files are listed. Sizes are whole kB, rounded down, so a 1500-byte file shows
        // as 1 kB.
        if (f.getName().endsWith(".trk")) lines.add(f.getName().replace(".trk", "") + format("   %d kB", f.length() / 1024));
      }
    }
    // An empty or unreadable folder still gives the dialog one line.
    if (lines.isEmpty()) lines.add(language.equals("Deutsch") ? "Keine Tracks" : "No tracks");
    final DialogBuilder db = new DialogBuilder(this, language.equals("Deutsch") ? "Verlauf" : "History");
    // With no listener, choosing a line has no effect.
    db.setItems(lines.toArray(new String[0]), null);
    db.showDialog(false);
  }

  /** The about screen shows a text file with the version and the folders. */
  public final void showAbout() {
    // The text is written fresh on every call, so the version and paths shown are always the
    // current ones.
    final File about = new File(logDir, "about.txt");
    try {
      final FileWriter w = new FileWriter(about);
      w.write(format("sTracks %.2f\n\nDevice: %s\nAndroid: %d\n\nTracks: %s\nWaypoints: %s\nLog: %s\n", clientVersion, deviceName,
          Build.VERSION.SDK_INT, trackFolder.getPath(), waypointFolder.getPath(), logFile.getPath()));
      w.close();
    } catch (final IOException e) {
      log(e.toString());
    }
    final Intent i = new Intent(this, AboutActivity.class);
    i.putExtra("file_name", about.getPath());
    i.putExtra("title", "About");
    // The result, request 9005, goes back to sTracksActivity: "update" reruns startupCheck and
    // "uninstall" opens the system uninstall screen.
    startActivityForResult(i, 9005);
  }

  /**
   * Functions of the sensor/remote buttons and of the config button: 1 lap (or the exit dialog when
   * not recording), 2 start/stop, 3 and 4 next/previous page, 5 and 8 zoom, 6 config click (edit
   * mode), 7 config long click (main menu).
   */
  public final void buttonAction(final int code) {
    lastInteractionTime = System.currentTimeMillis();
    switch (code) {
      case 1:
        // The lap key only makes laps while recording; a paused active track gets the info dialog,
        // and with no track the exit confirmation opens.
        if (trackRunning) showLapSummary(0);
        else if (trackActive) showInfoDialog();
        else showConfirmDialog();
        break;
      case 2:
        // One code toggles recording, depending on trackRunning.
        if (trackRunning) stopTracking();
        else startTracking();
        break;
      case 3:
        pager.setCurrentItem(pager.getCurrentItem() + 1, true);
        break;
      case 4:
        pager.setCurrentItem(pager.getCurrentItem() - 1, true);
        break;
      // Codes 5 and 8 zoom the map by one level.
      case 5:
        mapView.setZoomAndRefresh(mapView.zoomLevel + 1);
        break;
      case 8:
        mapView.setZoomAndRefresh(mapView.zoomLevel - 1);
        break;
      case 6:
        // Each press toggles edit mode; hint 2 is shown when entering it and hint 7 when leaving
        // it.
        editMode = !editMode;
        refreshFields();
        showHint(editMode ? 2 : 7);
        break;
      case 7:
        showMainMenu();
        break;
      // Codes 0 and 99 and any unknown code do nothing, apart from the interaction time set above.
      default:
        break;
    }
  }

  /** After a long press on Config the panels stay shown (autoHide off) and a locked display is unlocked. */
  public final void updateButtons() {
    trackPanel.setVisibility(View.VISIBLE);
    topPanel.setVisibility(View.VISIBLE);
    if (displayLocked) {
      displayLocked = false;
      // Unlocking also enables the map's touch handler again.
      touchHandler.enabled = true;
      showStatusText(language.equals("Deutsch") ? "Anzeige entsperrt." : "Display unlocked.");
    }
  }

  /** A touch on the dark screen (display timeout) brings the display back. */
  public final void handleScreenTouch() {
    lastInteractionTime = System.currentTimeMillis();
    // The overlay is hidden and its colour reset to a quarter-opaque black (ARGB alpha 0x40) for
    // the next time it is shown.
    overlayView.setVisibility(View.GONE);
    overlayView.setBackgroundColor(0x40000000);
    // While the display is locked, the touch brings up hint 1 as well.
    if (displayLocked) showHint(1);
  }

  public final void onTouchStateChanged() {
    // Copies the touch state and counts the touch as interaction, so the display timeout starts
    // again.
    screenTouched = touchActive;
    lastInteractionTime = System.currentTimeMillis();
  }

  /** Starts a track; autoStart starts the pending (resumed) track's timer. */
  public final void startTrack(final String pending) {
    // A track is begun only when none is active; beginTrack gets true as its second argument only
    // when no pending name is given.
    if (!trackActive) beginTrack(pending, pending == null);
    startTracking();
  }

  /** The track-info dialog before a track is finished: labels, comment and where to upload it. */
  public final void showTrackInfoDialog() {
    final DialogBuilder db = new DialogBuilder(this, trackName);
    final LinearLayout box = column(db);
    final boolean de = language.equals("Deutsch");
    // The stored labels are split at '@' and only their first part is shown in each field.
    final EditText l1 = row(db, box, "Label 1", trackLabels1.split("@")[0]);
    l1.setOnClickListener(new app.handlers.DialogFieldClickListener(this, l1, 0));
    final EditText l2 = row(db, box, "Label 2", trackLabels2.split("@")[0]);
    l2.setOnClickListener(new app.handlers.DialogFieldClickListener(this, l2, 1));
    final EditText left = row(db, box, de ? "Start" : "From", "");
    final EditText right = row(db, box, de ? "Ziel" : "To", "");
    final CheckBox server = db.createCheckBox();
    server.setText("  Upload sTracks");
    // The server upload is preselected only when a user name is set.
    server.setChecked(!userName.equals(""));
    box.addView(server);
    final CheckBox strava = db.createCheckBox();
    strava.setText("  Upload Strava");
    strava.setChecked(false);
    box.addView(strava);
    db.setSecondButton(okLabel, new DialogConfirmListener(this, server, strava, l1, l2, left, right));
    db.setFirstButton(cancelLabel, null);
    // The third button deletes the track through DialogActionListener mode 2 instead of finishing
    // it.
    db.setThirdButton(de ? "L\u00f6schen" : "Delete", new app.handlers.DialogActionListener(this, 2));
    db.showDialog(false);
  }

  /** Finishes the current track with the given upload flags, labels and comment (null: none). */
  @Override
  public final void setTrackInfo(final int flags, final String labels, final String comment) {
    // Without an active track nothing is finished and the name is kept.
    if (!trackActive) return;
    // Null labels fall back to the track name and a null comment to an empty one.
    finishTrack(flags, labels == null ? trackName : labels, comment == null ? "" : comment);
    // The names are cleared only after finishTrack has used them.
    trackName = "";
    trackFullName = "";
    updateState();
    updateDisplay();
  }

  /** The settings list's track choice (TrackSelectListener): opens the chosen track in the track list. */
  @Override
  public final void selectTrack() {
    final File[] files = trackFolder.listFiles();
    // An index outside the current listing opens nothing.
    if (files == null || currentTrackIndex < 0 || currentTrackIndex >= files.length) return;
    final Intent intent = new Intent(this, com.cyratia.activity.TrackListActivity.class);
    intent.putExtra("extra_selected_track", files[currentTrackIndex].getName());
    intent.putExtra("extra_track_folder", trackFolder.getPath());
    intent.putExtra("extra_language", language);
    // Request 9002 is handled by trackListResult in sTracksActivity, as is 9008.
    startActivityForResult(intent, 9002);
  }

  // ******************** developer menu ********************

  /** "Server Settings": a host list; the chosen host is confirmed and applied (DeleteConfirmListener 3). */
  @Override
  public final void showDeviceInfo() {
    final DialogBuilder db = new DialogBuilder(this, "Server Settings");
    // choiceKind 3 takes the default branch of the item listener, which calls confirmSetting with
    // the chosen entry of serverChoices.
    choiceKind = 3;
    db.setItems(serverChoices(), (android.content.DialogInterface.OnClickListener) this);
    db.showDialog(false);
  }

  /** The settings "server_host=..." and "xserver_host=..." that the server list offers. */
  public final String[] serverChoices() {
    // Server hosts come first and xserver hosts after them; with two of the first and one of the
    // second, indices 0 and 1 set server_host and index 2 sets xserver_host.
    final String[] c = new String[sTracksRoot.serverHosts.length + sTracksRoot.xserverHosts.length];
    for (int i = 0; i < sTracksRoot.serverHosts.length; i++) c[i] = "server_host=" + sTracksRoot.serverHosts[i];
    for (int i = 0; i < sTracksRoot.xserverHosts.length; i++)
      c[sTracksRoot.serverHosts.length + i] = "xserver_host=" + sTracksRoot.xserverHosts[i];
    return c;
  }

  public final void confirmSetting(final String setting) {
    final DialogBuilder db = new DialogBuilder(this, "Server Settings");
    db.message = setting;
    // OK hands the whole "key=value" string to DeleteConfirmListener mode 3.
    db.setSecondButton(okLabel, new DeleteConfirmListener(this, setting, 3));
    db.setFirstButton(cancelLabel, null);
    db.showDialog(false);
  }

  /** "Style Settings": the appearance dialog. */
  @Override
  public final void showStorageInfo() {
    showAppearanceDialog();
  }

  /** "Expert Settings": the extended options and the sensor servers. */
  @Override
  public final void showServiceInfo() {
    // Toggles the shared static flag, so calling it again switches expert mode off; the sensor
    // dialog opens only when it is switched on.
    sTracksRoot.extendedMode = !sTracksRoot.extendedMode;
    advancedMode = sTracksRoot.extendedMode;
    showNotice("Expert Settings " + (advancedMode ? "on" : "off"), false);
    if (advancedMode) showSensorDialog();
  }

  /** The startup check (updates, auto start, power save), in the background. */
  public final void startupCheck() {
    // The check runs as BackgroundTask mode 10, off the main thread.
    new BackgroundTask(10, this).start();
  }

  public final void finishDialog() {
    // Does nothing when no progress dialog was created.
    if (progressDialog != null) progressDialog.dismiss();
  }

  public final void applySelection() {
    updateDisplay(true);
  }
}
