/*
 * Holds, as public fields of one abstract activity, the state shared by the activity classes that
 * extend it: static tables and flags, default values, persisted and dialog-edited settings,
 * recording and sensor readings, views and files. The helpers route through abstract hooks: the
 * message overloads end in showNotice or postTimedMessage, the save helpers in writeConfig, the
 * logging helpers in log, and the speech and sensor helpers in sendServiceCommand. Location data
 * enters through addTrackPoint, which stores three altitudes that getAltitude, getClimb and
 * getGradient later read through one shared index mapping. The label strings have no initializer
 * and stay null until a subclass assigns them.
 */
package com.cyratia.stracks;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import app.dialog.DialogBuilder;
import app.dialog.ListMenu;
import app.dialog.ProgressDialog;
import app.dialog.SimpleDialogFragment;
import app.filter.PeakDetector;
import app.handlers.DeviceEventHandler;
import app.handlers.MapLayer;
import app.handlers.PermissionRequester;
import app.handlers.StravaClient;
import app.handlers.TouchGestureListener;
import app.handlers.TrackOverlay;
import app.handlers.UpdateChecker;
import app.map.TileMapView;
import app.track.Waypoint;
import app.track2.TrackWriter;

import com.cyratia.share.chart.ChartView;
import com.cyratia.widgets.MyViewPager;

import java.io.BufferedWriter;
import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Top of the main activity chain: the state that all chain classes and their handlers share, the
 * tables and flags reached as sTracksRoot.X, small helpers, and the hooks that upper classes call
 * and lower classes implement.
 */
public abstract class sTracksRoot extends com.cyratia.share.compat.Activity {

  // ******************** versions, hosts and tables ********************

  // Purchase check of the paid version (Bluetooth, accounts, more than ten tracks, Strava list):
  // no setting, start or test sets these.
  public static final boolean PRO_VERSION = false;
  /**
   * Starts equal to the constant PRO_VERSION, so it is false at launch; unlike PRO_VERSION it is
   * not final, so code can change it at run time.
   */
  public static boolean fullVersion = PRO_VERSION;
  public static boolean playVersion = true;
  public static boolean developerBuild = false;
  public static boolean developerMode = false;
  public static boolean extendedMode = false;
  public static boolean experimentalFeatures = true;
  public static boolean playbackEnabled = true;

  // index 0 is the default host of each list
  public static String[] serverHosts = {"tracks.example", "tracks2.example", "tracks3.example"};
  /**
   * Follows the same rule as serverHosts: xserverHost below takes entry 0 as its start value.
   */
  public static String[] xserverHosts = {"xserver.example", "xserver2.example", "xserver3.example"};
  /**
   * developerHost below takes entry 0 as its start value.
   */
  public static String[] developerHosts = {"updates.example", "devel.example"};

  // sensor servers offered by the sensor dialog
  public static String[] pwrDevice = {"http://tracks.example/sensors/power", "http://xserver.example/sensors/power", "http://devel.example/sensors/power"};
  /**
   * As with pwrDevice, entry 0 is the start value of the matching selected field, here
   * selectedCadDevice; this list has two entries where the other two lists have three.
   */
  public static String[] cadDevice = {"http://tracks.example/sensors/cadence", "http://xserver.example/sensors/cadence"};
  public static String[] hrDevice = {"http://tracks.example/sensors/hrate", "http://xserver.example/sensors/hrate", "http://devel.example/sensors/hrate"};

  // altitude modes of the altitude dialog; map names offered by the option dialog
  public static String[] modes = {"GPS", "SRTM3", "Barometer"};
  /**
   * Assigns the TileMapView.MAP_NAMES array itself, not a copy, so writing into optionValues
   * changes the map names seen through that table as well.
   */
  public static String[] optionValues = TileMapView.MAP_NAMES;

  // The 16 acoustic signal slots: index = event, label spoken or shown for it, sound chosen for it.
  public static String[] soundLabels = {"Heart Rate Sensor", "Power Sensor", "Movement", "GPS Available", "GPS Lost",
      "Start", "Stop", "Lap", "Heart Rate Limit", "Distance", "Ascent", "Ascent Level 1", "Ascent Level 2",
      "Ascent Level 3", "Event", "Message"};
  /**
   * Entry i is the default sound of soundLabels[i] and lines up with defaultSoundUris, where each
   * "Speech" pairs with "tts" and "Silent" with "silent"; all three arrays hold 16 entries.
   */
  public static final String[] defaultSoundNames = {"ECG", "Theetone", "Beep", "Soft Bell", "Beep", "Speech", "Speech", "Cowbell",
      "Hawkcall", "Speech", "Speech", "Jodel", "Jodel", "Arcturus", "Speech", "Silent"};
  /**
   * A copy, so choosing a sound changes soundNames and leaves defaultSoundNames intact for a
   * reset; this array is static and shared by every instance, whereas soundUris below belongs to
   * each instance.
   */
  public static String[] soundNames = defaultSoundNames.clone();

  // ******************** defaults ********************

  public final String country = Locale.getDefault().getCountry();
  /**
   * Any language code other than "de" yields "English"; a device set to French, for example,
   * starts with "English".
   */
  public final String defaultLanguage = Locale.getDefault().getLanguage().equals("de") ? "Deutsch" : "English";
  public final float defaultAccuracyFilter = 50.0f;
  public final float defaultAscentEps = 5.0f;
  public final float defaultPointMinDist = 5.0f;
  public final long defaultBreakLimit = 10000;
  public final float defaultTrackSimplifyEps = 5.0f;
  public final int defaultTrackSimplifyBound = 2000;
  public final float defaultSrtm3CalibrationDist = 1.0f;
  public final int defaultDialogStyle = 2;
  public final int defaultMenuStyle = 2;
  /**
   * First entry of the same map-name table that optionValues refers to.
   */
  public final String defaultMapTileSource = TileMapView.MAP_NAMES[0];
  public final int defaultMapTrackWidth = 6;
  public final int defaultMapCourseWidth = 8;
  public final int defaultMapPointWidth = 10;
  /**
   * Android ARGB colour ints: 0xFFD00000 is fully opaque red, while the course colour 0xA00000D0
   * is blue with alpha 0xA0, that is 160 of 255.
   */
  public final int defaultMapTrackColor = 0xFFD00000;
  public final int defaultMapCourseColor = 0xA00000D0;
  public final int defaultSoundVolume = 90;
  public final String defaultSound = "Beep";
  /**
   * Same slot order as soundLabels; soundUris below starts as a clone, so editing a slot there
   * leaves this default unchanged.
   */
  public final String[] defaultSoundUris = {"ecg", "theetone", "beep", "soft_bell", "beep", "tts", "tts", "cowbell",
      "hawkcall", "tts", "tts", "jodel", "jodel", "arcturus", "tts", "silent"};
  public final int[] defaultAscentLimits = {1000, 1500, 2000};
  public final int defaultAscentNotifyInterval = 100;
  public final int defaultDistanceNotifyInterval = 10;
  /**
   * Labels are joined with '@', so this default holds the three labels Training, Tour and Race;
   * the third default set is empty.
   */
  public final String defaultTrackLabels1 = "Training@Tour@Race";
  public final String defaultTrackLabels2 = "Road@Gravel@MTB";
  public final String defaultTrackLabels3 = "";
  public final String defaultUserName = "";
  public final int defaultUpperLimit = 170;
  public final int defaultLowerLimit = 160;

  // ******************** persisted settings (sTracksPrefsFile) ********************

  public String serverHost = serverHosts[0];
  public String xserverHost = xserverHosts[0];
  public String developerHost = developerHosts[0];
  public String userName = "";
  public String password = "";
  public String stravaUser = "";
  public String stravaAccessToken = "";
  public String stravaRefreshToken = "";
  public long stravaExpiresAt = 0;
  /**
   * Runs in parallel with gmapSessionExpiry: expiry entry i belongs to token i, and each array has
   * three entries.
   */
  public final String[] gmapSessionTokens = {"", "", ""};
  public final long[] gmapSessionExpiry = new long[3];
  public long buildTime = 0;
  public int versionCode = 0;
  public int versionCodeOld = 0;
  /**
   * Has no initializer, so it stays null until assigned; unlike most settings here it does not
   * start from its default field.
   */
  public String language;
  public float accuracyFilter = defaultAccuracyFilter;
  public float ascentEps = defaultAscentEps;
  public float pointMinDist = defaultPointMinDist;
  public long breakLimit = defaultBreakLimit;
  public float trackSimplifyEps = defaultTrackSimplifyEps;
  public int trackSimplifyBound = defaultTrackSimplifyBound;
  public long displayTimeout = 0;
  public int displayBrightness = 0;
  public boolean trackAutoStart = false;
  public float srtm3CalibrationDist = defaultSrtm3CalibrationDist;
  public int dialogStyle = defaultDialogStyle;
  public int menuStyle = defaultMenuStyle;
  public int unitSystem = 0;
  public boolean useBarometerAltitude = true;
  public boolean useSrtm3Altitude = true;
  public boolean liveTracking = true;
  public boolean showHelpButtons = true;
  public String mapTileSource = defaultMapTileSource;
  public boolean mapShowWaypoints = false;
  public boolean mapSrtm3Points = false;
  public boolean mapCalibrationPoints = false;
  public int mapTrackWidth = defaultMapTrackWidth;
  public int mapPointWidth = defaultMapPointWidth;
  public int mapTrackColor = defaultMapTrackColor;
  public int mapCourseWidth = defaultMapCourseWidth;
  public int mapCourseColor = defaultMapCourseColor;
  public boolean mapExternalSd = false;
  public int soundVolume = defaultSoundVolume;
  /**
   * A per-instance clone of defaultSoundUris; the field is final, so the array reference never
   * changes, but its slots can be replaced.
   */
  public final String[] soundUris = defaultSoundUris.clone();
  /**
   * Also a clone, but not final, so a whole new array may be assigned in its place.
   */
  public int[] ascentLimits = defaultAscentLimits.clone();
  public int ascentNotifyInterval = defaultAscentNotifyInterval;
  public int distanceNotifyInterval = defaultDistanceNotifyInterval;
  public int lapAutoMode = 0;
  public int lapAutoTime = 60;
  public int lapAutoDist = 10;
  public String trackLabels1 = defaultTrackLabels1;
  public String trackLabels2 = defaultTrackLabels2;
  public String trackLabels3 = defaultTrackLabels3;
  public boolean homeLocRemind = true;
  public boolean permissionsRemind = true;
  public boolean btHrateAutoConnect = true, btPowerAutoConnect = true, btCadenceAutoConnect = true, btTempAutoConnect = true, btFitnessAutoConnect = true;
  public String btHrateConnectName = "", btPowerConnectName = "", btCadenceConnectName = "", btTempConnectName = "", btFitnessConnectName = "";
  public String btHrateConnectAddress = "", btPowerConnectAddress = "", btCadenceConnectAddress = "", btTempConnectAddress = "", btFitnessConnectAddress = "";
  public String antHrateConnectName = "", antPowerConnectName = "", antCadenceConnectName = "", antTempConnectName = "";
  public String extraUrl = "";
  public long userBirthDate = 0;
  public float userBodyHeight = 180;
  public float userBodyWeight = 70;
  public int userHrateMax = 180;
  public int userHrateLimit = 160;
  public int hrvRecordingInterval = 120;
  public boolean openReleaseNotes = false;
  public boolean softwareUpdated = false;

  // ******************** settings edited in dialogs ********************

  public int intervalValue = 180;
  public int lowerLimit = defaultLowerLimit;
  public int restHeartRate = 60;
  public String selectedMode = "";
  public int selectedIndex = 0;
  public final int[] selectedValues = new int[8];
  public String selectedPwrDevice = pwrDevice[0];
  public String selectedCadDevice = cadDevice[0];
  public String selectedHrDevice = hrDevice[0];
  public int startMode = 0;
  public float startOffset = 0;
  public int locationMode = 0;
  public boolean unitsOption = false;
  public boolean gpsAltitudeEnabled = true;
  /**
   * The SDK level widened to float, so comparisons against it are made in float.
   */
  public final float apiLevel = android.os.Build.VERSION.SDK_INT;
  public double simplifyTolerance = 5.0;
  public float firstPreset = 1.0f;
  public float secondPreset = 2.0f;
  // reset options dialog: settings, main screen, track types, home position, speech
  public final boolean[] resetOptions = {true, false, false, false, false};
  /**
   * These arrays start empty rather than null, so length checks and loops over views and
   * viewEnabled run safely before any page setup replaces them.
   */
  public String[] views = new String[0];
  public boolean[] viewEnabled = new boolean[0];
  public int[][] fieldIds;
  public String[] fieldNames;
  public int[] sensor = {0, 0, 0, 0, 0};
  public int[] sensorCodes = {0};

  // ******************** labels (filled by setLanguage) ********************

  public String okLabel, cancelLabel, yesText, noText, allLabel, defaultLabel;
  public String settingsTitle, sensorsTitle, infoTitle, confirmTitle, confirmMessage, calibrationTitle, calibrationDialogTitle,
      calibrationMessage, mapDialogTitle, filterDialogTitle, sensorDialogTitle, appearanceTitle, geocodeTitle, movementTitle,
      loadTitle, resumeTitle, gpsWaitTitle, gpsWaitText, fieldMenuTitle;
  public CharSequence infoMessage, activeText, activeConfirmedText, inactiveText;
  public String configLabel0, configLabel1, configLabel2, configLabel3, configLabel4, configLabel5, configLabel6, configLabel7,
      configLabel9, configLabel10, configLabel11;
  public String firstGroupTitle, secondGroupTitle, thirdGroupTitle, fourthGroupTitle, fifthGroupTitle, sixthGroupTitle,
      seventhGroupTitle, eighthGroupTitle, ninthGroupTitle;
  public String heartRateLabel, powerLabel, cadenceLabel, temperatureLabel, bluetoothLabel, distanceLabel, brightnessLabel;
  public String heartRateSensorName, powerSensorName, cadenceSensorName, temperatureSensorName, noDeviceText;
  public String resetOptionLabel, secondResetOptionLabel, thirdResetOptionLabel;
  public String accountLabel, noAccountLabel, loginLabel, logoutLabel, loginText, loginButtonText, passwordLabel, statusText,
      passwordMessage, emptyEmailMessage, fullVersionText;
  public String stravaAccountText, stravaNoAccountText, stravaLoginText, stravaLogoutText;
  public String zoomLabel, tileScaleLabel, tileProviderLabel, highDpiLabel, invertLabel, expandLabel, placeLabel, regionLabel,
      dialogThemeLabel, displayThemeLabel;
  public String addWaypointText, dontShowAgainText, autoStartText, newTrackText, resumeTrackText, pauseText, distanceText,
      eventText, shortDistanceText, longDistanceText, recordingMessage, serviceStopMessage;

  // ******************** track recording ********************

  public boolean trackActive = false;
  public boolean trackRunning = false;
  public boolean timerEnabled = true;
  public boolean simulationMode = false;
  public int indoorMode = 0;
  public float simulatedSpeed = 0;
  public String trackName = "";
  public String trackFullName = "";
  public String pendingTrack = null;
  public String resumeInfo = null;
  public int runState = 0;
  public TrackWriter trackWriter;
  public TrackWriter currentTrack;
  public TrackWriter loadedTrack;
  public boolean trackLoading = false;
  public boolean importing = false;
  public float replayProgress = 0;
  public long currentTrackId = 0;
  public int currentTrackIndex = 0;
  public long trackBeginTime = 0, trackEndTime = 0, currentTime = 0, lastTimerTime = 0;
  public long trackTime = 0, pauseTime = 0, breakTime = 0, lastPauseTime = 0;
  public long lastInteractionTime = 0, cancelTime = 0, lastCancelTime = 0;
  public int interactionTimeout = 0;
  public int trackPointCount = 0;
  public double trackDistance = 0, gpsDistance = 0;
  public double speed = 0, speedAvg = 0, speedMax = 0;
  public int heartRate = 0, heartRateSum = 0, heartRateAvg = 0, heartRateMin = 0, heartRateMax = 0;
  public int minHeartRate = 0, maxHeartRate = 0;
  public float cadence = 0, cadenceSum = 0, cadenceAvg = 0, cadenceMax = 0, maxCadence = 0;
  public int power = 0, maxPower = 0;
  public double powerSum = 0, powerAvg = 0;
  /**
   * -100 is the start value of all three temperatures, and resetStats puts the same value back.
   */
  public float temperature = -100, minTemperature = -100, maxTemperature = -100;
  public float pitch = 0, maxPitch = 0;
  public double energy = 0;
  public int gradientMin = 0, gradientMax = 0;
  public double startAltitude = 0;
  public int lapCount = 0;
  public long lapStartTime = 0;
  public double lapStartDistance = 0, lapStartClimb = 0;
  public int lapHeartRateSum = 0;
  public float lapCadenceSum = 0;
  public double lapPowerSum = 0;
  public int calibrationCount = 0;
  // altitude sources: index 0 GPS, 1 SRTM3, 2 barometer (as in the charts and the ascent detector)
  public final double[] altitudeValues = {-9999.0, -9999.0, -9999.0};
  /**
   * Supplies the ascent and slopes arrays that getClimb and getGradient read, indexed in the same
   * way as altitudeValues.
   */
  public final PeakDetector altitudeStats = new PeakDetector();
  /**
   * Read through altitudeIndex, which maps 1 to the GPS slot 0, 0 to the SRTM3 slot 1 and 2 to the
   * barometer slot 2; the start value 1 therefore selects GPS.
   */
  public int altitudeSource = 1;
  public int altitudeMode = 0;
  public final double[] distClimbFall = new double[3];
  public double secondaryClimb = 0, currentElevation = 0, raceDist = 0, raceTime = 0, challengeDist = 0;

  // ******************** course ********************

  public File courseFile;
  public String courseName;
  public int coursePauseTime = 0;
  public double courseLat = 0, courseLon = 0, courseDistance = 0, courseLength = 0, courseDistanceLeft = 0;
  public double courseAscent = 0, courseAscentLeft = 0, courseClosestDistance = -9999.0;
  public Location coursePoint;

  // ******************** location and GPS ********************

  public Location currentLocation, lastLocation, restLocation, lastFixLocation, lastKnownLocation, homeLocation, selectedLocation;
  public int locationCount = 0;
  public LocationManager locationManager;
  public boolean gpsAvailable = false;
  /**
   * Capacity of every satellite array below; entry i of each array describes the same satellite.
   */
  public final int maxSatellites = 64;
  public int satelliteCount = 0, satellitesInFix = 0;
  public final int[] satId = new int[maxSatellites], satConstellation = new int[maxSatellites];
  public final float[] satSnr = new float[maxSatellites], satAzimuth = new float[maxSatellites], satElevation = new float[maxSatellites];
  public final boolean[] satUsedInFix = new boolean[maxSatellites], satHasAlmanac = new boolean[maxSatellites],
      satHasEphemeris = new boolean[maxSatellites];
  public float azimuth = 0;
  public int mapOrientation = 0;

  // ******************** sensors ********************

  public Sensor barometerSensor;
  /**
   * 1013.25 hPa is the sea-level pressure of the international standard atmosphere and serves as
   * the start value here.
   */
  public float pressure = 0, pressureSeaLevel = 1013.25f;
  public int calibration = 0;
  public final double[] calibrationValues = {-9999.0};
  public String deviceName = android.os.Build.MODEL;
  public BluetoothAdapter bluetoothAdapter;
  public DeviceEventHandler sensorHandler;
  public File sensorLogFile;
  public ListMenu bluetoothMenu;
  public int sensorMode = 0;
  public boolean deviceSupport = true;
  public View deviceView;
  public int btHrateState = 0, btPowerState = 0, btCadenceState = 0, btTempState = 0, btFitnessState = 0;
  public String btHrateName = "", btPowerName = "", btCadenceName = "", btTempName = "", btFitnessName = "";
  public String btHrateLastName = "", btPowerLastName = "";
  public String btHrateAddress = "", btPowerAddress = "", btCadenceAddress = "", btTempAddress = "", btFitnessAddress = "";
  public String btHrateBattery = "", btPowerBattery = "", btCadenceBattery = "", btTempBattery = "", btFitnessBattery = "";
  public String hrtId = "", pwrId = "", hrtInfo = "", pwrInfo = "", cadInfo = "", tmpInfo = "", fitInfo = "";
  public int hrtType = 0, pwrType = 0, cadType = 0, tmpType = 0, fitType = 0;
  public boolean antAvailable = false, antActive = false, hasAntParam = false, hideAntUsbStatus = true;
  public String antPluginsVersion, antRadioVersion, antUsbVersion, antValue;
  public View antSensorView;
  public int newAntDeviceCount = 0;
  public int antHrateState = 0, antPowerState = 0, antCadenceState = 0, antTempState = 0;
  public String antHrateName = "", antPowerName = "", antCadenceName = "", antTempName = "";
  public String antHrateStatus = "", antPowerStatus = "", antCadenceStatus = "", antTempStatus = "";
  public String antHrateBattery = "", antPowerBattery = "", antCadenceBattery = "", antTempBattery = "";
  public final ArrayList<String> antHrateDevices = new ArrayList<>(), antPowerDevices = new ArrayList<>(),
      antCadenceDevices = new ArrayList<>(), antTempDevices = new ArrayList<>();
  public String antHeartRateId = "", antSpeedId = "", antCadenceId = "", antPowerId = "", antSpeedName = "";
  public float wheelSpeed = 0, wheelDistance = 0, torque = 0;
  public int hrvt = 0, artefacts = 0;
  public float hrr = 0, minHrr = 0, maxHrr = 0, sdnn = 0, pnn50 = 0;
  public float rmssd = 0, lnRmssd = 0, rmssdScore = 0, minRmssd = 0, maxRmssd = 0;
  public boolean hrvEnabled = false;
  public int hrvMode = 0, hrvMin = 0, hrvMax = 100, hrvValue = 0;

  // ******************** map, overlay, pages ********************

  public MapLayer mapView;
  public TrackOverlay trackOverlay;
  public String mapName = "";
  public int mapCount = 0, mapMode = 0;
  public int mapZoom = 12, mapOffset = 0, mapColor = 0, tileScale = 8;
  /**
   * Because PRO_VERSION is false, this evaluates to 3.
   */
  public int tileProviderCount = PRO_VERSION ? TileMapView.MAP_NAMES.length : 3;  // the free version offers the OSM maps
  public boolean srtmEnabled = true;
  public String hereKey = "";
  public int homeHintCount = 0;
  public boolean ignoreRotate = false;
  public int infoMode = 0, viewIndex = 0;
  public View anchorView;
  /**
   * A fixed array of 256 slots; numWaypoints starts at 0.
   */
  public Waypoint[] waypoints = new Waypoint[256];
  public int numWaypoints = 0;
  public MyViewPager pager;
  public int currentPage = 0, pageState = 0, viewPagerHeight = 0;
  public boolean[] pageEnabled = new boolean[0];
  public String[] pageTitles = new String[0];
  public View[] pageViews = new View[0];
  public int[][] pageColors = new int[0][2];
  public int[][] presetColors = new int[0][2];

  // ******************** views, panels, dialogs ********************

  public View mainView, rootView, mainPanel, topPanel, bottomPanel, trackPanel, menuPanel, statusPanel, statusView, overlayView,
      popupView, loadingProgress, compassView;
  public View secondPanel, secondTopPanel, secondBottomPanel, secondLayout, secondImage;
  public View progressPanel, progressRing, progressLogo, progressLabel;
  public ProgressBar progressBar;
  public TextView topLabel, bottomLabel;
  public ImageView logoView, foldButton;
  public ScrollView scrollView;
  public ChartView altitudeChart, speedChart, heartRateChart, cadenceChart;
  public ListMenu mainMenu;
  public TextView selectedMenuText;
  public DialogBuilder configDialog, pendingDialog;
  public SimpleDialogFragment dialog;
  public android.app.Dialog openDialog;
  public ProgressDialog progressDialog;
  public View stravaActionButton;
  public TextView stravaStatusView, stravaUserView, stravaLoginButton, stravaExpiryView;
  public TouchGestureListener touchHandler;

  // ******************** accounts, Strava, updates ********************

  public float clientVersion = 0;
  public int serverTimeout = 10000;
  public String serverFolder = "";
  public final StravaClient stravaClient = new StravaClient(this, 0);
  public UpdateChecker updateChecker;
  public String localBuildTime = "";
  public String messageText = "";
  public boolean developerUpdateShown = false;

  // ******************** folders and files ********************

  public File baseDir, trackFolder, courseFolder, backupFolder, waypointFolder, wayPointFile, photoDir, importDir, logDir,
      srtm3Folder, mapsFolder, externalMapsFolder, externalSdDir, stateFile, trackFile;
  public File logFile, errorLogFile, traceFile, crashFile, sentCrashFile;
  public BufferedWriter logWriter;
  public String fileProviderAuthority;
  /** The waypoint whose photo the camera takes (RenameConfirmListener 5); the result keeps it as Fotos/<name>.jpg. */
  public String photoName;

  // ******************** app state and platform handles ********************

  public final Handler handler = new Handler(Looper.getMainLooper());
  public Context appContext;
  public SharedPreferences preferences;
  public PermissionRequester permissionManager;
  public String appPackageName;
  public String startPage = "index.html";
  public int state = 0;
  public int screenSize = 0, displayScale = 4;
  public float screenWidth = 0;
  public boolean visible = false, animating = false, animationFinished = false, screenTouched = false, touchActive = false;
  public boolean displayLocked = false, editMode = false, helpMode = false, advancedMode = false, autoHide = true;
  public boolean exiting = false, exitService = true;
  public boolean stateConfirmed = false, noticesDisabled = false;
  public int disclosureCount = 0;
  public int serviceLock = 0;
  public String[] listItems = new String[0];
  public Object savedState;

  // ******************** helpers ********************

  /** String.format with fixed decimal points, so numbers round-trip through config strings. */
  public final String format(final String format, final Object... args) {
    // Locale.US keeps '.' as the decimal separator: format("%.1f", 2.5) gives "2.5" even where the
    // device locale would print "2,5".
    return String.format(Locale.US, format, args);
  }

  /**
   * writeLog and appendLog behave the same; both pass the text straight to the log hook.
   */
  public final void writeLog(final String msg) {
    log(msg);
  }

  public final void appendLog(final String msg) {
    log(msg);
  }

  /**
   * Each one-argument notice helper passes false for the duration, so showMessage(msg),
   * showToast(msg) and showStatus(msg) behave alike.
   */
  public final void showMessage(final String msg) {
    showNotice(msg, false);
  }

  public final void showMessage(final String msg, final boolean longDuration) {
    showNotice(msg, longDuration);
  }

  public final void showToast(final String msg) {
    showNotice(msg, false);
  }

  public final void showToast(final String msg, final boolean longDuration) {
    showNotice(msg, longDuration);
  }

  public final void showStatus(final String msg) {
    showNotice(msg, false);
  }

  public final void showStatus(final String msg, final boolean longDuration) {
    showNotice(msg, longDuration);
  }

  /** A message box titled title; a negative timeout closes it without an OK button. */
  public final void showMessage(final String title, final String msg, final long timeout) {
    // Passes title, text and timeout unchanged to postTimedMessage; how the timeout is applied is
    // left to that hook.
    postTimedMessage(title, msg, timeout);
  }

  public final void sendCommand(final String cmd, final String param1, final String param2) {
    sendServiceCommand(cmd, param1, param2);
  }

  /** The service speaks the text in the configured language. */
  public final void announce(final String text) {
    sendServiceCommand("speak", text, "");
  }

  public final void saveConfig(final boolean send) {
    writeConfig(send);
  }

  public final void saveSettings(final boolean send) {
    writeConfig(send);
  }

  /**
   * The no-argument form always passes true for send, while saveConfig and saveSettings(send)
   * forward the caller's flag unchanged.
   */
  public final void saveSettings() {
    writeConfig(true);
  }

  /**
   * Writes runState, not the field named state: the parameter state shadows that field, so this
   * method leaves the field unchanged.
   */
  public final void setServiceState(final int state) {
    runState = state;
  }

  /** Altitude of the chosen source (altitudeSource 0 SRTM3, 1 GPS, 2 barometer), else the GPS one; -9999 is unknown. */
  public final double getAltitude() {
    // altitudeIndex chooses the slot; for example, altitudeSource 0 reads altitudeValues[1], the
    // SRTM3 value.
    final double alt = altitudeValues[altitudeIndex()];
    // If that slot holds -9999.0, the GPS slot is returned instead, so the result is still -9999.0
    // when GPS is unknown too; for example, source 2 with the barometer at -9999.0 and GPS at
    // 512.0 gives 512.0.
    return alt != -9999.0 ? alt : altitudeValues[0];
  }

  /** Ascent recorded so far from the chosen altitude source. */
  public final double getClimb() {
    // Reads the ascent array of altitudeStats at the same slot that getAltitude uses, so both
    // follow one source; unlike getAltitude, there is no fallback to GPS.
    return altitudeStats.ascent[altitudeIndex()];
  }

  /**
   * Maps altitudeSource to an array slot: 2 gives 2, 1 gives 0, and 0 or any other value gives 1,
   * so an out-of-range source falls back to the SRTM3 slot rather than failing.
   */
  private int altitudeIndex() {
    return altitudeSource == 2 ? 2 : altitudeSource == 1 ? 0 : 1;
  }

  /** Gradient in percent over the last recorded section. */
  public final int getGradient() {
    final double[] s = altitudeStats.slopes;
    // The slope is multiplied by 100 and rounded to the nearest whole number: 0.054 gives 5.4 and
    // then 5, and -0.056 gives -6; Math.round returns a long, which is narrowed to int.
    return (int) Math.round(100.0 * s[altitudeIndex()]);
  }

  /**
   * Takes one location with its three altitudes (GPS, SRTM3, barometer, -9999 when unknown), the
   * distances to the SRTM3 grid point and to home, the distance travelled, speed and bearing.
   */
  public final void addTrackPoint(final Location loc, final double gpsAlt, final double srtm3Alt, final double baroAlt,
      final double srtm3Dist, final double homeDist, final double dist, final double speed, final double bearing) {
    // The same Location becomes both the current and the last fix location, and each call counts
    // one more location.
    currentLocation = loc;
    lastFixLocation = loc;
    locationCount++;
    // Stored in the order GPS, SRTM3, barometer that altitudeIndex and getAltitude rely on; pass
    // -9999.0 for a value that is unknown.
    altitudeValues[0] = gpsAlt;
    altitudeValues[1] = srtm3Alt;
    altitudeValues[2] = baroAlt;
    // The travelled distance goes to gpsDistance; trackDistance is not changed here.
    gpsDistance = dist;
    // this. is needed because the parameter speed shadows the field of the same name.
    this.speed = speed;
  }

  /**
   * Restores all three label sets, including the empty third one.
   */
  public final void resetTrackLabels() {
    trackLabels1 = defaultTrackLabels1;
    trackLabels2 = defaultTrackLabels2;
    trackLabels3 = defaultTrackLabels3;
  }

  /** Clears the minimum and maximum readings, e.g. before a track is replayed. */
  public final void resetStats() {
    // Clears only the current, minimum and maximum readings; sums, averages, lap sums and
    // heartRateMin or heartRateMax keep their values.
    heartRate = 0; minHeartRate = 0; maxHeartRate = 0;
    power = 0; maxPower = 0;
    cadence = 0; maxCadence = 0;
    pitch = 0; maxPitch = 0;
    temperature = -100; minTemperature = -100; maxTemperature = -100;
    hrr = 0; minHrr = 0; maxHrr = 0;
    rmssd = 0; minRmssd = 0; maxRmssd = 0;
  }

  /**
   * getTextSize returns pixels, so the delta, given in scaled pixels, is multiplied by
   * scaledDensity before the sum is set back as pixels; for example, 30 px text with delta 2 and
   * scaledDensity 3 gives 36 px. A negative delta shrinks the text, and no lower bound is applied.
   */
  public final void adjustTextSize(final TextView view, final int delta) {
    view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getTextSize() + delta * getResources().getDisplayMetrics().scaledDensity);
  }

  public final void applyPadding(final CheckBox box, final int padding) {
    // Converts dp to px, rounding by adding 0.5: padding 3 at density 1.5 gives 4.5 + 0.5 = 5 px.
    final int px = (int) (padding * getResources().getDisplayMetrics().density + 0.5f);
    // The left side adds to the padding already present, while the other three sides are replaced,
    // so calling this twice on one box widens the left padding twice.
    box.setPadding(box.getPaddingLeft() + px, px, px, px);
  }

  /** ANT+: scan for all sensor kinds. */
  public final void startScanning() {
    // Passes null as the last service parameter, where announce and restartSensors pass null or an
    // empty string in their own places.
    sendServiceCommand("ant_start", "all", null);
  }

  /** ANT+: restart the radio service; with disconnect the service also forgets its last devices. */
  public final void restartSensors(final boolean disconnect) {
    // Without disconnect, the first parameter is an empty string, not null.
    sendServiceCommand("ant_restart", disconnect ? "disconnect" : "", null);
  }

  /** ANT+: forget the sensors to connect to, so the next scan offers every device again. */
  public final void resetDefaults() {
    // Clears only the ANT+ connect names; the Bluetooth connect names and addresses are kept.
    antHrateConnectName = "";
    antPowerConnectName = "";
    antCadenceConnectName = "";
    antTempConnectName = "";
  }

  /** Keeps the address and name of a connected Bluetooth sensor (kind hrt, pwr, cad, tmp or fit). */
  public static void saveDevice(final SharedPreferences prefs, final String kind, final String address, final String name) {
    // Any kind other than hrt, pwr, cad or tmp maps to fitness, so an unknown kind overwrites the
    // fitness entry; a null kind throws NullPointerException at the first equals call.
    final String key = kind.equals("hrt") ? "hrate" : kind.equals("pwr") ? "power" : kind.equals("cad") ? "cadence"
        : kind.equals("tmp") ? "temp" : "fitness";
    // For example, kind "pwr" writes bt_power_connect_address and bt_power_connect_name in one
    // edit; apply stores the pair asynchronously without blocking the caller, and because the
    // method is static, any preferences object can be passed without an activity.
    prefs.edit().putString("bt_" + key + "_connect_address", address).putString("bt_" + key + "_connect_name", name).apply();
  }

  // ******************** hooks: implemented by the chain classes below ********************

  public abstract void log(String msg);

  /**
   * Target of saveConfig and both saveSettings forms; send carries the flag they pass.
   */
  public abstract void writeConfig(boolean send);

  /**
   * Target of sendCommand, announce, startScanning and restartSensors; the commands issued here
   * are speak, ant_start and ant_restart.
   */
  public abstract void sendServiceCommand(String cmd, String param1, String param2);

  /**
   * Target of the six showMessage, showToast and showStatus overloads that take a message and an
   * optional duration flag.
   */
  public abstract void showNotice(String message, boolean longDuration);

  /**
   * Target of the three-argument showMessage, which passes its timeout through unchanged.
   */
  public abstract void postTimedMessage(String title, String message, long timeout);

  public abstract void showStatusText(String message);

  public abstract void showWarning(String message);

  public abstract void setLanguage(String language);

  public abstract void initWindow();

  public abstract void vibrate();

  public abstract void loadGpsTrack(File gpsFile, File trackFile, boolean resume);

  public abstract void updateTimer(long time);

  public abstract void showFilterDialog();

  public abstract void showWebUrlDialog();

  public abstract void showSensorDialog();

  public abstract void showAppearanceDialog();

  public abstract void showLoginDialog(String userName);

  // display, pages and fields (sTracksLayout)

  public abstract void updateDisplay();

  public abstract void updateDisplay(boolean full);

  public abstract void updateState();

  public abstract void updateStatus();

  public abstract void updatePage();

  public abstract void updatePage(int page);

  public abstract void updateViews();

  public abstract void setupViews();

  public abstract void refreshViews();

  public abstract void refreshViews(boolean full);

  public abstract void refreshView();

  public abstract void refreshTrack();

  public abstract void updateTrackView();

  public abstract void updateTrackStats();

  public abstract void refreshCell(int row, int column);

  public abstract void refreshFields();

  public abstract void saveFieldLayout();

  public abstract void selectSpecialField();

  public abstract void performAction(int action);

  public abstract void handleLongPress();

  public abstract void applyBrightness();

  public abstract void applyTheme();

  public abstract void applyTheme(String theme);

  public abstract void applyChoice(int page);

  public abstract void applySelection();

  public abstract int pageType(int page);

  public abstract void resetLapStats();

  public abstract void setMapMode(int mode);

  public abstract void refreshOverlays();

  public abstract void refreshStatus();

  public abstract void finishDialog();

  // settings, sensors and tracks (sTracksInit, sTracksActivity)

  public abstract void upgradeSettings(int mode);

  public abstract void applySetting(String setting);

  public abstract void applySensorButtons();

  public abstract void refreshDevices(boolean changed);

  public abstract void selectTrack();

  public abstract void setTrackInfo(int flags, String labels, String comment);

  public abstract void showDeviceInfo();

  public abstract void showStorageInfo();

  public abstract void showServiceInfo();

  public abstract void resetPages();
}
