/*
 * Runs as a foreground Android service that records a GPS track and merges barometer,
 * elevation-model and Bluetooth or ANT+ sensor readings into it, talking to the app through start
 * intents and broadcasts. onCreate sets up logs, notifications, sensors, listeners and a
 * TrackRecordTimer background thread, and reloads current_track.gps when a track was in progress.
 * onStartCommand then dispatches string commands such as begin, start, stop, finish and the
 * Bluetooth and ANT+ controls. The public fields are shared state read and written by the
 * listener, task and timer classes that receive this service, so those callers depend on their
 * names and on sentinels such as -9999 for an unknown altitude. Track points go line by line
 * through gpsWriter into current_track.gps, which finish renames and which a restart reads back.
 */
package com.cyratia.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.core.widget.AppHelper;

import com.dsi.ant.plugins.antplus.pcc.AntPlusBikePowerPcc;

import com.cyratia.share.activity.FileSortComparator;
import com.cyratia.share.activity.TrackRecordTimer;
import com.cyratia.share1.ant.AntDataListener;
import com.cyratia.share1.ant.AssetHolder;
import com.cyratia.share1.ant.CalibrationNotifier;
import com.cyratia.share1.ant.PowerReporter;
import com.cyratia.share1.ant.TrackElevation;
import com.cyratia.stracks.sTracksActivity;
import com.cyratia.stracks.sTracksRoot;

import compat.LocationSink;

import app.compat.PlatformApiHelper;
import app.dialog.BackgroundTask;
import app.dialog.ToastBuilder;

import app.filter.PeakDetector;

import app.gps.AntSensorManager;
import app.gps.BleSensorSession;
import app.gps.DistanceFilterRecorder;
import app.gps.GpsLocationListener;
import app.gps.GpsNmeaListener;
import app.gps.LocationBatch;
import app.gps.LocationRecorder;
import app.gps.LocationUpdateListener;
import app.gps.NmeaForwarder;
import app.gps.ProcessKillTask;
import app.gps.SpeechInitListener;
import app.gps.StartupTask;
import app.gps.StatusReceiver;
import app.gps.TrackPoint;
import app.gps.TrackingSendTask;
import app.gps.VolumeRestoreListener;

import app.handlers.CompatUtil;
import app.handlers.SensorListener;
import app.handlers.Srtm3Loader;
import app.handlers.UiActionTask;
import app.handlers.TextUtil;

import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;
import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController;

import app.track.Waypoint;

import app.track2.TrackFileReader;


import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;
import com.cyratia.stracks.R;

/**
 * Keeps tracking state in public fields so the helper classes handed this service can read and
 * update it directly; the synchronized (this) blocks here group related log lines and, in
 * readConfig, the settings reads.
 */
public class DataService extends Service
{
	////////////////////////////////////////////
	//  Ascent Calculation
	////////////////////////////////////////////
	public static final float GPS_ASCENT_SCALE;     // GPS elevation
	public static final float SRTM3_ASCENT_SCALE;   // reference elevation
	public static final float BARO_ASCENT_SCALE;    // barometric elevation

	/**
	 * Copies the three ascent scale factors out of PeakDetector.scales once at class load; their
	 * order GPS, SRTM3, barometer matches the index order of peakDetector.ascent, which finish
	 * logs side by side with these values.
	 */
	static
	{
		float[] scales = PeakDetector.scales;
		GPS_ASCENT_SCALE   = scales[0];
		SRTM3_ASCENT_SCALE = scales[1];
		BARO_ASCENT_SCALE  = scales[2];
	}

	//////////////////////////////////
	//  System Services
	//////////////////////////////////
	public NotificationManager   notificationManager;
	/**
	 * Built once in onCreate and reused by showNotification and notifyText, so each update changes
	 * the same ongoing notification posted under id 9661, the id also passed to startForeground
	 * below Android 10.
	 */
	public Notification.Builder  notificationBuilder;
	public PowerManager.WakeLock wakeLock;
	public AudioManager          audioManager;
	public MediaPlayer           mediaPlayer;
	public LocationManager       locationManager;
	public SharedPreferences     prefs;
	/**
	 * Posts work to the main thread; onCreate uses it to open the location settings two seconds
	 * after finding the GPS provider disabled.
	 */
	public final Handler         uiHandler = new Handler(Looper.getMainLooper());

	/**
	 * Last memory-trim level seen, so onTrimMemory logs only when the level changes.
	 */
	public int     trimLevel           = 0;
	/**
	 * Status texts shown by showStatusNotification and onCreate; readConfig replaces all three
	 * with German texts when the language setting is Deutsch.
	 */
	public String  msgGpsAvailable     = "GPS signal available.";
	public String  msgWaitingForGps    = "Waiting for GPS signal.";
	public String  msgLocationDisabled = "Location is disabled.\nPlease activate it.";
	/**
	 * Starts as the first entry of sTracksRoot.serverHosts and is replaced by the server_host
	 * preference or an update_config command; showStatusNotification shows it as the title once a
	 * user is logged in.
	 */
	public String  serverHost          = sTracksRoot.serverHosts[0];
	public final int serverPort        = 8888;
	public String  language;

	/**
	 * GPS state icons tinted in onCreate and shown only in the full notification layout used below
	 * Android 7.
	 */
	public Bitmap logoUnavailable;
	public Bitmap logoAvailable;

	//////////////////////////////////
	//  Background Thread
	//////////////////////////////////
	public TrackRecordTimer recordTimer = null;
	/**
	 * Cleared while the track file is re-read, during recalibration in calibrate and during the
	 * restart reload in onCreate, and set back to true afterwards.
	 */
	public boolean backgroundActive     = true;
	public int     timerCount           = 0;

	//////////////////////////////////
	//  Sound
	//////////////////////////////////
	public int          playCount     = 0;
	/**
	 * Stream whose volume playSound changes; onCreate sets it to STREAM_MUSIC and keeps that
	 * stream's starting volume in defaultVolume.
	 */
	public int          audioStream   = 0;
	public int          defaultVolume = 0;
	public TextToSpeech tts           = null;
	/**
	 * Sixteen sound URIs indexed by signal number, filled by readConfig with silent as default and
	 * changeable one by one through update_config keys sound_uri0 to sound_uri15; playSignal looks
	 * its index up here.
	 */
	public String[]     soundUris;
	/**
	 * Volume in percent, capped at 100 by readConfig and update_config; playSound turns it into a
	 * stream volume by square root, so 25 gives half and 100 the full stream maximum.
	 */
	public int          soundVolume   = 85;

	//////////////////////////////////
	//  Listeners and Receivers
	//////////////////////////////////
	public LocationUpdateListener locationListener;
	/**
	 * Only one of the two NMEA listeners is created: NmeaForwarder from Android 7 on,
	 * GpsNmeaListener through reflection on older versions; onDestroy removes whichever exists.
	 */
	public NmeaForwarder          nmeaListener;
	public GpsNmeaListener        legacyNmeaListener;
	public StatusReceiver         batteryReceiver;
	public StatusReceiver         connectivityReceiver;
	/**
	 * Minimum time in milliseconds between GPS updates, passed with a minimum distance of 0 to
	 * requestLocationUpdates in onCreate and by the gps enable command.
	 */
	public final long             locationInterval = 1000L;

	//////////////////////////////////
	//  Locations
	//////////////////////////////////
	public Location currentLocation;
	/**
	 * Set in onCreate from the newer last known fix, else restoredLocation, else a fixed fallback
	 * position; updateIndoorLocation places its circle around it when no course is loaded.
	 */
	public Location lastLocation;
	public Location lastTrackLocation;
	/**
	 * Last position sent by sendPosition, with lastSentTime; null means the next position is sent
	 * regardless of distance or time.
	 */
	public Location lastSentLocation;
	public long     lastSentTime;
	/**
	 * Start location that onCreate falls back on only when neither the GPS nor the network
	 * provider has a last known fix.
	 */
	public Location restoredLocation = null;
	public Location referenceLocation = null;
	public long     currentTime;
	public long     stopTime;
	/**
	 * Batch with 32 location slots created in onCreate; the start command empties it and sets its
	 * speed back to the -9999 sentinel.
	 */
	public LocationBatch locationBatch;

	//////////////////////////////////
	//  Sensor Values
	//////////////////////////////////
	public float speed          = 0.0F;
	public float heading        = 0.0F;   // smoothed bearing in degrees (TrackRecordTimer)
	public float averageSpeed   = 0.0F;
	public int   heartRate      = 0;
	/**
	 * Running sum to which updateStatus adds the current heart rate on each call; the start
	 * command resets it to 0.
	 */
	public int   heartRateSum   = 0;
	/**
	 * Moving average over the last seven samples from addPower, rounded to an integer.
	 */
	public int   power          = 0;
	// counter baselines of the Bluetooth power and cadence sensors (BleSensorSession)
	public int   lastCadence    = -1;
	public int   ticks          = 0;
	public int   hrtCount       = 0;
	public long  lastGpsTime    = -1L;
	public long  lastHrtTime    = 0L;
	public int   distanceUnused = 0;
	public int   lastAscent     = -1;
	/**
	 * Unrounded moving average of the last five addSmoothedSample values.
	 */
	public float smoothedValue  = 0.0F;
	public float sensorSpeed    = 0.0F;
	public float cadence        = 0.0F;
	public float sensorDistance = 0.0F;
	public float temperature    = 0.0F;

	////////////////////////////////////////////
	//  ANT+ and Bluetooth connections
	////////////////////////////////////////////
	public AntSensorManager antManager;
	/**
	 * Counts restartAnt calls for its log line.
	 */
	public int     antRestartCount = 0;

	/**
	 * Saved Bluetooth connect targets per sensor type, loaded from preferences in readConfig.
	 */
	public String  btHrateAddress       = "";
	public String  btHrateName          = "";
	/**
	 * Copied into the matching session's closed flag in onCreate and by update_config, so flag and
	 * setting are equal after each change.
	 */
	public boolean btHrateAutoConnect   = true;
	public BleSensorSession btHrate     = null;

	public String  btPowerAddress       = "";
	public String  btPowerName          = "";
	public boolean btPowerAutoConnect   = true;
	public BleSensorSession btPower     = null;

	public String  btCadenceAddress     = "";
	public boolean btCadenceAutoConnect = true;
	public BleSensorSession btCadence   = null;

	public String  btTempAddress        = "";
	public boolean btTempAutoConnect    = true;
	public BleSensorSession btTemp      = null;

	public String  btFitnessAddress     = "";
	public boolean btFitnessAutoConnect = true;
	public BleSensorSession btFitness   = null;

	/**
	 * Session created with type 0 that serves the any target of bt_connect, bt_status and
	 * bt_disconnect; its closed flag starts false whatever the settings.
	 */
	public BleSensorSession btAny       = null;

	public String  antHrateName   = "";  // last used ANT heart rate connect device name
	public String  antPowerName   = "";  // last used ANT power connect device name
	public String  antCadenceName = "";  // last used ANT cadence connect device name
	public String  antTempName    = "";  // last used ANT temp connect device name
	public int     antHrateRetries = 0;
	public int     antPowerRetries = 0;

	public boolean batteryLow         = false;
	public boolean batteryCharging    = false;
	/**
	 * Gates sendTracking and the sending inside sendPosition; nothing goes to the tracking server
	 * while it is false.
	 */
	public boolean networkAvailable   = false;
	public boolean wifiAvailable      = false;
	public boolean mobileAvailable    = false;
	/**
	 * Fine location permission as checked once in onCreate; without it no last known locations are
	 * read and the status notification reports the missing permission.
	 */
	public boolean locationPermission = false;

	////////////////////////////////////////////
	//  User Settings
	////////////////////////////////////////////
	public float    geoidCorrection         = 48.0F;
	public float    accuracyFilter          = 50.0F;   // (meters) GPS-Accuracy filter
	public float    ascentEps               = 1.0F;
	public float    pointMinDist            = 5.0F;
	/**
	 * Three ascent limits from readConfig or update_config plus a fourth entry of 100000 that the
	 * shown code never overwrites; it ends the ascentLimitIndex search in onCreate at index 3 for
	 * any ascent below 100000 m.
	 */
	public final double[] ascentLimits      = {1000.0, 1500.0, 2000.0, 100000.0};
	public int      ascentLimitIndex        = 0;
	/**
	 * Ascent in meters at which the next ascent notification is due; set to one interval by
	 * readConfig and begin, and moved past the reloaded ascent on restart.
	 */
	public int      nextAscentNotify        = 0;
	public int      ascentNotifyInterval    = 100;
	/**
	 * Distance in kilometers at which the next distance notification is due, kept the same way as
	 * nextAscentNotify.
	 */
	public int      nextDistanceNotify      = 0;
	public int      distanceNotifyInterval  = 10;
	public boolean  useSrtm3                = true;
	public boolean  useBarometer            = true;
	/**
	 * Set by the start indoor command; currentAltitude then reports no altitude, and positions can
	 * come from the sensor distance through updateIndoorLocation.
	 */
	public boolean  indoorMode              = false;
	public float    indoorSpeed             = 0.0F;

	public String   userName                = "";
	public String   trackingName            = "";   // is set equal to user_name
	public boolean  liveTracking            = false;
	public boolean  useGpsAltitude          = false;
	/**
	 * Minutes per automatic lap when lapAutoMode is 1.
	 */
	public int      lapAutoTime             = 60;
	/**
	 * Kilometers per automatic lap when lapAutoMode is 2.
	 */
	public int      lapAutoDist             = 10;
	/**
	 * The restart reload counts laps already passed by time when this is 1 and by distance when it
	 * is 2; other values count none there.
	 */
	public int      lapAutoMode             = 0;
	public int      lapCount;
	public long     lapTime;
	public double   lapDistance;
	/**
	 * Heart rate limit; readConfig and update_config set hrateUpperLimit to it and hrateLowerLimit
	 * 10 below, so 170 gives the band 160 to 170.
	 */
	public int      userHrateLimit          = 180;
	public int      hrateLowerLimit         = 170;
	public int      hrateUpperLimit         = 180;
	/**
	 * Maximum heart rate reported as max_hrt by updateStatus; -1 until set.
	 */
	public int      maxHeartRate            = -1;
	/**
	 * Pause length in milliseconds from which a pause counts as a break: currentBreak joins the
	 * break totals and leaves trackTime only once it reaches this value.
	 */
	public long     breakLimit              = 10000L;

	////////////////////////////////////////////
	//  Barometer
	////////////////////////////////////////////
	public Sensor        pressureSensor     = null;
	public final float   standardPressure   = 1013.25F;
	/**
	 * Reference pressure for barometric altitude; calibrate solves for it so that currentAltitude
	 * returns the calibrated altitude at the present pressure.
	 */
	public float         seaLevelPressure   = 1013.25F;
	/**
	 * Latest pressure reading; 0 means none yet, which currentAltitude treats as an unknown
	 * altitude.
	 */
	public float         pressure           = 0.0F;
	/**
	 * Start pressure and altitude, used here only for the differences logged by finish.
	 */
	public float         startPressure      = 0.0F;
	public double        startAltitude      = 0.0;

	// moving averages
	public final float[] pressureBuffer     = new float[80];
	public float         pressureSum        = 0.0F;
	public int           pressureCount      = 0;
	/**
	 * Ring buffers for moving averages: each keeps a running sum and a sample count, and the
	 * newest value overwrites slot count modulo the buffer length.
	 */
	public final float[] powerBuffer        = new float[7];
	public float         powerSum           = 0.0F;
	public int           powerCount         = 0;
	public final float[] cadenceBuffer      = new float[5];
	public float         cadenceSum         = 0.0F;
	public int           cadenceCount       = 0;
	public final float[] smoothBuffer       = new float[5];
	public float         smoothSum          = 0.0F;
	public int           smoothCount        = 0;

	////////////////////////////////////////////
	//  Folders and Files
	////////////////////////////////////////////
	public File filesDir    = null;
	/**
	 * Folders under the app's private files directory: gps holds the current and the finished
	 * tracks, tmp the built-in sounds copied for playback.
	 */
	public File gpsDir      = null;
	public File waypointDir = null;
	public File logDir      = null;
	public File tmpDir      = null;    // folder tmp
	public File srtm3Dir    = null;    // folder srtm3
	public final String defaultXServerHost = "xserver.example";
	/**
	 * Server for elevation data; onCreate joins it with srtm3Path into the URL handed to
	 * Srtm3Loader.
	 */
	public String       xServerHost        = "xserver.example";
	public final String srtm3Path          = "/local/data/SRTM3/all";
	public Srtm3Loader  srtm3 = null;
	public int          srtm3Retries = 0;  // ticks spent waiting for the first SRTM3 altitude

	/**
	 * current_track.gps holds the track in progress; its existence at onCreate marks a restart,
	 * and finish renames it after the track's name.
	 */
	public File trackFile            = null;   // current track
	/**
	 * Read by the load_current_course command into course.
	 */
	public File courseFile           = null;   // current course
	/**
	 * Service and Bluetooth logs are rewritten each time the service is created, after the
	 * previous file is renamed to its _save name; finish copies the service log beside the
	 * finished track.
	 */
	public File serviceLogFile       = null;
	public File serviceLogSaveFile   = null;
	public File bluetoothLogFile     = null;
	public File bluetoothLogSaveFile = null;

	/**
	 * Open only while a track is recorded: begin creates it, start and resumeTrack reopen it in
	 * append mode, stop closes it; null makes writeGpsLine do nothing and updateStatus report
	 * stopped.
	 */
	public FileWriter gpsWriter;
	public FileWriter logWriter;
	public FileWriter bluetoothLogWriter;

	public AssetHolder assets;
	/**
	 * Version code divided by 1000, logged at start and sent in each tracking line.
	 */
	public float       appVersion;

	//////////////////////////////////
	//  Track specific values and objects
	//////////////////////////////////
	public String  trackShortName = "";
	public String  trackName      = "";
	/**
	 * Track start in epoch milliseconds, set by begin or parsed from the track name on restart;
	 * also the date in the notification title.
	 */
	public long    beginTime      = 0L;    // begin time current track
	public int     pointCount     = 0;     // number of written GPS points
	public double  totalDistance;          // distance along current track
	public float   lastPointDelta;
	/**
	 * Sum of the breaks already ended; the running pause is held in currentBreak.
	 */
	public long    breakTime      = 0L;
	/**
	 * Length of the running pause in milliseconds; it counts as a break only from breakLimit on.
	 */
	public long    currentBreak   = 0L;
	/**
	 * Keeps three ascent totals indexed GPS 0, SRTM3 1 and barometer 2; it is reset before each
	 * re-read of the track file.
	 */
	public final PeakDetector peakDetector = new PeakDetector();
	public int     gpsCount          = 0;
	/**
	 * Consecutive NMEA RMC sentences without a valid fix; reset by a valid RMC or GGA fix.
	 */
	public int     invalidFixCount   = 0;
	public int     satelliteCount    = 0;

	/**
	 * Set by the gps enable and disable commands; begin records the state in the track header.
	 */
	public boolean gpsEnabled     = true;
	/**
	 * Changed through setGpsAvailable so signals and the notification follow each change; onCreate
	 * and the gps enable command set it straight to false.
	 */
	public boolean gpsAvailable   = false;
	/**
	 * Cleared by sendTracking; while false, sendPosition sends a trk_begin message instead of a
	 * position.
	 */
	public boolean trackingActive = false;

	////////////////////////////////////////////
	//  Barometer Calibration
	////////////////////////////////////////////
	public Location lastCalibrationLocation = null;
	/**
	 * Number of accepted calibrations; while 0, currentAltitude reports no barometric altitude.
	 */
	public int      calibrationCount        = 0;
	/**
	 * Sum of the non-GPS calibration corrections applied after recording began, logged by finish.
	 */
	public double   calibrationDelta        = 0.0;
	public double   srtm3CalibrationDist    = 1.0;

	////////////////////////////////////////////
	//  Waypoints
	////////////////////////////////////////////
	public Waypoint[]   waypoints           = null;
	public final double waypointRadius      = 30.0;
	/**
	 * Result of the last findWaypoint search: the nearest waypoint within the given distance, or
	 * null.
	 */
	public Location     nearestWaypoint     = null;
	/**
	 * Title of that waypoint, or the text null when none was close enough.
	 */
	public String       nearestWaypointName = null;
	public int          waypointSearchCount = 0;

	////////////////////////////////////////////
	//  Course
	////////////////////////////////////////////
	public TrackElevation course            = null;
	/**
	 * Interpolated course position from updateIndoorLocation, reported with courseIndex by
	 * updateStatus.
	 */
	public Location       courseLocation    = null;
	public boolean        onCourse          = false;
	/**
	 * -9999 marks an unknown distance to the course; updateIndoorLocation sets 0 because it places
	 * the position on the course itself.
	 */
	public double         courseClosestDist = -9999.0;
	/**
	 * Index of the course point at or before the current position; -1 means unknown, and
	 * updateStatus then leaves out every course field. Reset when a course is loaded and when an
	 * indoor start begins.
	 */
	public int            courseIndex       = -1;
	public int            courseMisses      = 0;
	public final int      courseSearchRange = 5;
	public final double   courseMaxDistance = 50.0;
	public final double   courseOnTrackDistance = 20.0;


	/**
	 * Writes the line and a newline, then flushes so the file holds every line even if the process
	 * dies; a null writer or an IOException is silently ignored.
	 */
	public static void writeLine(FileWriter writer, String line)
	{
		if (writer == null)
			return;
		try
		{
			writer.write(line, 0, line.length());
			writer.write(10);
			writer.flush();
		}
		catch (IOException e)
		{
		}
	}

	/**
	 * Current wall-clock time in epoch milliseconds.
	 */
	public static long now()
	{
		return Calendar.getInstance().getTimeInMillis();
	}

	/**
	 * Formats a duration as HH:MM:SS with hours not wrapped at 24; for example 3,725,000 ms gives
	 * 3725 s, 1 hour and 125 s left, 2 minutes and 5 seconds, so 01:02:05.
	 */
	public static String formatDuration(long millis)
	{
		int seconds = (int) (millis / 1000L);
		int hours   = seconds / 3600;
		int rest    = seconds - hours * 3600;
		int minutes = rest / 60;
		return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, rest - minutes * 60);
	}

	/**
	 * Reacts only to a change of state: logs and broadcasts it, plays signal 3 for available or 4
	 * for lost, and stores the state before refreshing the notification so it already shows the
	 * new colour or icon.
	 */
	public final void setGpsAvailable(String aReason, boolean aState)
	{
		if( aState == gpsAvailable) return;

		if( aState) {
			deviceMessage("gps", "", "available", aReason);
			playSignal(3);
		} else {
			deviceMessage("gps", "", "unavailable", aReason);
			playSignal(4);
		}
		gpsAvailable = aState;
		updateNotification();
	}

	/**
	 * Shows the track summary when current_track.gps exists, otherwise the plain status text.
	 * Average speed here is km/h, 3600 times meters over milliseconds, so 10000 m in 3,600,000 ms
	 * gives 10. updateStatus follows.
	 */
	public final void updateNotification()
	{
		if (!trackFile.exists())
		{
			showStatusNotification();
			return;
		}
		long time = trackTime();
		long breakTotal = breakTime;
		// The running pause joins the break total only once it reaches breakLimit.
		if (currentBreak >= breakLimit)
			breakTotal += currentBreak;
		double avgSpeed = 0.0D;
		if (time > 0L)
			avgSpeed = 3600.0D * totalDistance / time;
		double ascent = currentAscent();
		String name = new SimpleDateFormat("yyyy-MM-dd-HH:mm").format(Long.valueOf(beginTime));
		StringBuilder builder = new StringBuilder().append(formatDuration(time)).append(" / ");
		int seconds = (int)(breakTotal / 1000L);
		int hours   = seconds / 3600;
		int rest    = seconds - 3600 * hours;
		int minutes = rest / 60;
		String breakText;
		// Breaks under an hour drop the hour field, so 754 s shows 12:34 and 3754 s shows 1:02:34.
		if (hours == 0)
			breakText = String.format(Locale.US, "%02d:%02d", minutes, rest - minutes * 60);
		else
			breakText = String.format(Locale.US, "%d:%02d:%02d", hours, minutes, rest - minutes * 60);
		String times = builder.append(breakText).toString();
		double dist = totalDistance;
		String distText;
		// Meters below 1 km, two decimals below 10 km and one above, so 12345 m shows 12.3 km.
		if (dist < 1000.0D)
			distText = String.format(Locale.US, "%.0f m ", dist);
		else if (dist < 10000.0D)
			distText = String.format(Locale.US, "%.2f km", dist / 1000.0D);
		else
			distText = String.format(Locale.US, "%.1f km", dist / 1000.0D);
		showNotification(name, times,
				TextUtil.newBuilder(distText.concat(String.format(Locale.US, "    %4.0f\u2191m", ascent)))
				.append(String.format(Locale.US, "     %4.1f km/h", Double.valueOf(avgSpeed))).toString());
		updateStatus();
	}

	/**
	 * Adds a sample to the seven-slot ring: the sum loses the value being overwritten and gains
	 * the new one, and the mean divides by the samples seen so far until the ring is full. For
	 * example 100, 200 and 300 give a sum of 600 over 3, so power 200; the eighth sample replaces
	 * the first. Adding 0.5 before truncating rounds the result.
	 */
	public final void addPower(float value)
	{
		now();
		int count = powerCount;
		float[] buffer = powerBuffer;
		int index = count % buffer.length;
		float sum = powerSum = powerSum + value - buffer[index];
		buffer[index] = value;
		int newCount = count + 1;
		powerCount = newCount;
		power = (int) (sum / (newCount >= buffer.length ? buffer.length : newCount) + 0.5F);
	}

	/**
	 * Logs each temperature reading with the time before storing it for the tracking lines.
	 */
	public final void setTemperature(float value)
	{
		now();
		logTime(String.format(Locale.US, "TEMPERATURE: %.2f", value));
		temperature = value;
	}

	/**
	 * Same ring-buffer mean as addPower over five slots, kept as a float without rounding.
	 */
	public final void addSmoothedSample(float value)
	{
		int count = smoothCount;
		float[] buffer = smoothBuffer;
		int index = count % buffer.length;
		float sum = smoothSum = smoothSum + value - buffer[index];
		buffer[index] = value;
		int newCount = count + 1;
		smoothCount = newCount;
		smoothedValue = sum / (newCount >= buffer.length ? buffer.length : newCount);
	}

	/**
	 * Collects track state, average speed in m/s (1000 times meters over milliseconds), the
	 * current altitude with the unknown value shown as 0, and course progress into a JSON object.
	 * Each call also adds the present heart rate to heartRateSum.
	 */
	public final void updateStatus()
	{
		long time = trackTime();
		long breakTotal = breakTime;
		if (currentBreak >= breakLimit)
			breakTotal += currentBreak;
		double avgSpeed = 0.0D;
		if (time > 0L)
			avgSpeed = 1000.0D * totalDistance / time;
		double ascent = currentAscent();
		String name = new SimpleDateFormat("yyyy-MM-dd-HH:mm").format(Long.valueOf(beginTime));
		// stopped while no track writer is open, break once the running pause exceeds breakLimit,
		// moving otherwise.
		String state = "moving";
		if (gpsWriter == null)
			state = "stopped";
		else if (currentBreak > breakLimit)
			state = "break";
		int sum = heartRateSum += heartRate;
		double avgHeartRate = time > 0L ? sum / time : 0.0D;
		double altitude = currentAltitude();
		if (altitude == -9999.0D)
			altitude = 0.0D;
		JSONObject status = new JSONObject();
		try
		{
			status.put("state", state);
			status.put("name", name);
			status.put("time", time);
			status.put("brk", breakTotal);
			status.put("dst", totalDistance);
			status.put("alt", altitude);
			status.put("asc", ascent);
			status.put("spd", speed);
			status.put("avg_spd", avgSpeed);
			status.put("hrt", heartRate);
			status.put("avg_hrt", avgHeartRate);
			status.put("max_hrt", maxHeartRate);
			status.put("pwr", power);
			TrackElevation crs = course;
			// Course fields appear only for a loaded course with a known index; its distance and
			// ascent come from the course point at that index.
			if (crs != null)
			{
				int index = courseIndex;
				if (index != -1)
				{
					double crsDist = crs.getDistance(index);
					int current = courseIndex;
					double crsAscent = ((TrackPoint[]) course.data)[current].ascent;
					status.put("crs_index", current);
					status.put("crs_lon", courseLocation.getLongitude());
					status.put("crs_lat", courseLocation.getLatitude());
					status.put("crs_dst", crsDist);
					status.put("crs_asc", crsAscent);
					status.put("crs_closest_dst", courseClosestDist);
					status.put("crs_on_track", onCourse);
				}
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Derives a position from the sensor distance; readings not beyond the last distance are
	 * ignored. Without a course the point runs round a circle of 1000 m circumference, radius
	 * 1000/(2 pi) or about 159.15 m, centred on lastLocation: 250 m puts it a quarter turn on,
	 * 159.15 m north of the centre. With a course it is placed along the course at that distance.
	 */
	public final void updateIndoorLocation(float aDistance, float aSpeed)
	{
		if (aDistance <= sensorDistance)
			return;
		sensorDistance = aDistance;
		sensorSpeed = aSpeed;
		TrackElevation crs = course;
		double latitude = 0.0D;
		if (crs == null)
		{
			Location last = lastLocation;
			double longitude;
			double altitude;
			if (last != null)
			{
				longitude = last.getLongitude();
				latitude  = lastLocation.getLatitude();
				altitude  = lastLocation.getAltitude();
			}
			else
			{
				longitude = 0.0D;
				altitude  = 0.0D;
			}
			// position on a circle of 1000 m circumference around the last location
			double angle = aDistance * 6.283185307179586D / 1000.0D;
			double dx = Math.cos(angle) * 159.15494309189535D;
			// Meters become degrees by taking 2.0015e7 m as 180 degrees; east-west offsets are
			// also divided by the cosine of the latitude because meridians converge.
			double lat = Math.sin(angle) * 159.15494309189535D * 180.0D / 2.001508679602057E07D + latitude;
			double lon = dx * 180.0D / (Math.cos(3.141592653589793D * lat / 180.0D) * 2.001508679602057E07D) + longitude;
			currentLocation = new Location("stracks");
			currentLocation.setLatitude(lat);
			currentLocation.setLongitude(lon);
			currentLocation.setAltitude(altitude);
			currentLocation.setAccuracy(5.0F);
			currentLocation.setSpeed(sensorSpeed);
			currentLocation.setTime(now());
			return;
		}
		double dist = aDistance;
		int j;
		// Finds the first course point j whose cumulative distance exceeds the sensor distance; n
		// = j - 1 is then the last point already passed.
		for (j = 0; j < ((TrackPoint[]) crs.data).length && dist >= crs.getDistance(j); j++)
		{
		}
		int n = j - 1;
		TrackElevation current = course;
		// Between points n and j the position is interpolated by the share d1/d2 of the segment:
		// 1250 m between points at 1000 m and 1500 m takes half the step in longitude, latitude
		// and altitude. Past the last point currentLocation is left as it was.
		if (n < ((TrackPoint[]) current.data).length - 1)
		{
			// interpolate between the two course points
			double d1 = dist - current.getDistance(n);
			double d2 = course.getDistance(j) - course.getDistance(n);
			Location from = course.getLocation(n);
			double lon0 = from.getLongitude();
			double lat0 = from.getLatitude();
			double alt0 = from.getAltitude();
			Location to = course.getLocation(j);
			double lon1 = to.getLongitude();
			double lat1 = to.getLatitude();
			double alt1 = to.getAltitude();
			currentLocation = new Location("stracks");
			currentLocation.setLongitude((lon1 - lon0) * d1 / d2 + lon0);
			currentLocation.setLatitude((lat1 - lat0) * d1 / d2 + lat0);
			currentLocation.setAltitude((alt1 - alt0) * d1 / d2 + alt0);
			currentLocation.setAccuracy(5.0F);
			currentLocation.setSpeed(sensorSpeed);
			currentLocation.setTime(now());
		}
		// The indoor position counts as lying exactly on the course.
		courseIndex = n;
		courseLocation = currentLocation;
		onCourse = true;
		courseClosestDist = 0.0D;
	}

	/**
	 * Like writeLine but for the track file, with IOExceptions logged instead of dropped.
	 */
	public final void writeGpsLine(String line)
	{
		Writer writer = gpsWriter;
		if (writer == null)
			return;
		try
		{
			writer.write(line, 0, line.length());
			gpsWriter.write(10);
			gpsWriter.flush();
		}
		catch (IOException e)
		{
			log("write_gps_line: " + e.toString());
		}
	}

	/**
	 * Stops all ANT+ scans and restarts them through StartupTask mode 5, counting restarts for the
	 * log.
	 */
	public final void restartAnt(String reason)
	{
		antRestartCount++;
		logTime("ANT:Restart " + antRestartCount + " " + reason);
		antManager.stopAllScans();
		new StartupTask(this, 5).execute();
	}

	/**
	 * Returns the altitude in meters, or -9999 when none is known: always in indoor mode, from the
	 * current fix when GPS altitude is chosen, else from the barometer once a reading and at least
	 * one calibration exist.
	 */
	public final double currentAltitude()
	{
		if (indoorMode)
			return -9999.0D;
		if (useGpsAltitude)
		{
			Location location = currentLocation;
			if (location != null)
				return location.getAltitude();
			return -9999.0D;
		}
		// The barometric form h = 44330 (1 - (p/p0)^0.1903) uses the reciprocal of the 5.255
		// exponent in calibrate, so the two invert each other.
		float p = pressure;
		if (p == 0.0F)
			return -9999.0D;
		if (calibrationCount == 0)
			return -9999.0D;
		// barometric formula
		return (1.0D - Math.pow(p / seaLevelPressure, 0.19029495718363465D)) * 44330.0D;
	}

	/**
	 * Sets seaLevelPressure so the present pressure maps to a given altitude. Skipped for an
	 * unknown altitude, an accuracy worse than 100 m, or a location within 3 m of the previous
	 * calibration point. Once points are recorded the correction is limited to 25 m either way:
	 * current 400 m and target 450 m give delta 50, clamped to 25, so calibration goes to 425 m.
	 * Non-GPS calibrations during recording also rebuild the ascent totals.
	 */
	public final void calibrate(String method, double altitude, Location location, double distance, float accuracy)
	{
		double current = currentAltitude();
		log("");
		int n = calibrationCount + 1;
		logTime("CALIBRATION " + n + ": " + method);
		log(String.format(Locale.US, "current_alt = %.2f", Double.valueOf(current)));
		if (altitude == -9999.0)
		{
			log("NO CALIBRATION(" + method + "): alt = undefined");
			return;
		}
		if (accuracy > 100.0F)
		{
			log(String.format(Locale.US, "NO CALIBRATION(%s): acc = %.0f", method, Float.valueOf(accuracy)));
			return;
		}
		Location last = lastCalibrationLocation;
		if (last != null && location != null && location.distanceTo(last) < 3.0F)
			return;
		double delta = altitude - current;
		// current is -9999 before the first calibration, so that one is applied in full and never
		// reaches the recomputation below.
		if (pointCount > 0 && current != -9999.0 && Math.abs(delta) > 25.0D)
		{
			log("delta = " + delta);
			log("|delta| > DELTA_MAX (25)");
			if (delta > 0.0D)
				delta = 25.0D;
			else
				delta = -25.0D;
			altitude = current + delta;
		}
		// Solves h = 44330 (1 - (p/p0)^(1/5.255)) for the reference pressure p0.
		seaLevelPressure = (float) (pressure / Math.pow(1.0D - altitude / 44330.0D, 5.255D));
		calibrationCount++;
		if (location != null)
			lastCalibrationLocation = location;
		synchronized (this)
		{
			log("method = " + method);
			log("gps_count  = " + gpsCount);
			log("num_points = " + pointCount);
			if (location == null)
			{
				log("location  = null");
			}
			else
			{
				log(String.format(Locale.US, "lngitude: %.6f ", Double.valueOf(location.getLongitude())));
				log(String.format(Locale.US, "latitude: %.6f ", Double.valueOf(location.getLatitude())));
			}
			log(String.format(Locale.US, "altitude:  %.1f", Double.valueOf(altitude)));
			log(String.format(Locale.US, "accuracy:  %.1f", Float.valueOf(accuracy)));
			log(String.format(Locale.US, "distance:  %.1f", Double.valueOf(distance)));
			log(String.format(Locale.US, "pressure:  %.1f", Float.valueOf(pressure)));
			log(String.format(Locale.US, "delta:     %.1f", Double.valueOf(delta)));
			log(String.format(Locale.US, "calibrate: %.1f ---> %.1f", Double.valueOf(current), Double.valueOf(altitude)));
		}
		// GPS calibrations show a toast only at the first GPS fix, so repeated ones stay silent.
		if (!method.equals("GPS") || gpsCount == 1)
			showToast(String.format(Locale.US, "%s  %.1f m", method, Double.valueOf(currentAltitude())));
		// Marks the correction in the track file, clears the detector and re-reads the whole track
		// through DistanceFilterRecorder with backgroundActive false, so the ascent totals follow
		// the new calibration; the before and after values are logged.
		if (pointCount > 0 && current != -9999.0 && !method.equals("GPS"))
		{
			writeGpsLine(String.format(Locale.US, "#calibration %.1f", Double.valueOf(delta)));
			calibrationDelta += delta;
			PeakDetector detector = peakDetector;
			double[] ascent = detector.ascent;
			double gpsAscent   = ascent[0];
			double srtm3Ascent = ascent[1];
			double baroAscent  = ascent[2];
			backgroundActive = false;
			long start = System.currentTimeMillis();
			detector.reset();
			new DistanceFilterRecorder(this, trackFile).read();
			backgroundActive = true;
			log("");
			logTime("RECOMPUTE ASCENT");
			log(String.format(Locale.US, "gps:   %.1f --> %.1f", Double.valueOf(gpsAscent), Double.valueOf(detector.ascent[0])));
			log(String.format(Locale.US, "srtm3: %.1f --> %.1f", Double.valueOf(srtm3Ascent), Double.valueOf(detector.ascent[1])));
			log(String.format(Locale.US, "baro:  %.1f --> %.1f", Double.valueOf(baroAscent), Double.valueOf(detector.ascent[2])));
			log("Time: " + (System.currentTimeMillis() - start) + " msec");
		}
	}

	/**
	 * Appends to the Bluetooth log, which onCreate recreates at each start.
	 */
	public final void logBluetooth(String line)
	{
		writeLine(bluetoothLogWriter, line);
	}

	/**
	 * Linear search over all waypoints for the one closest to location; the match is kept only if
	 * it lies within maxDist meters. The call count and search time go to the log.
	 */
	public final void findWaypoint(Location location, double maxDist)
	{
		waypointSearchCount++;
		if (waypoints == null)
			return;
		long start = System.currentTimeMillis();
		double minDist = Double.MAX_VALUE;
		Waypoint nearest = null;
		for (int j = 0; j < waypoints.length; j++)
		{
			Waypoint waypoint = waypoints[j];
			double dist = location.distanceTo((Location) waypoint.location);
			if (dist < minDist)
			{
				nearest = waypoint;
				minDist = dist;
			}
		}
		if (minDist <= maxDist)
		{
			nearestWaypoint = (Location) nearest.location;
			nearestWaypointName = (String) nearest.title;
		}
		else
		{
			nearestWaypoint = null;
			nearestWaypointName = "null";
		}
		String state = nearestWaypoint != null ? "ok" : "null";
		synchronized (this)
		{
			log("");
			logTime("find_waypoint " + waypointSearchCount);
			log(String.format(Locale.US, "%s (%s) %.2f m  %d msec", (String) nearest.title, state, minDist,
					System.currentTimeMillis() - start));
		}
	}

	/**
	 * Derives GPS availability from raw NMEA sentences. RMC status A marks a fix and clears the
	 * invalid counter; status V counts up, and only the tenth consecutive V reports the signal
	 * lost. A GGA fix quality of 1 also marks a fix, and field 11, the geoid separation, replaces
	 * geoidCorrection when it is non-zero and differs.
	 */
	public final void handleNmea(String sentence)
	{
		if ((sentence == null) || (sentence.equals("")))
			return;
		String[] fields = sentence.split(",");
		if ((fields.length > 2) && (fields[0].endsWith("RMC")))
		{
			if (fields[2].equals("A"))
			{
				invalidFixCount = 0;
				setGpsAvailable("NMEA:RMC", true);
			}
			else if (fields[2].equals("V") && ++invalidFixCount == 10)
			{
				setGpsAvailable("NMEA:RMC", false);
			}
			return;
		}
		if ((fields.length >= 12) && (fields[0].endsWith("GGA")))
		{
			if (fields[6].equals("1"))
			{
				invalidFixCount = 0;
				setGpsAvailable("NMEA:GGA", true);
			}
			float correction = 0.0F;
			try
			{
				// An empty or malformed field leaves correction at 0, which the check below
				// ignores.
				correction = Float.parseFloat(fields[11]);
			}
			catch (Exception e)
			{
			}
			if ((correction != 0.0F) && (correction != geoidCorrection))
			{
				logTime("GEOID CORRECTION: " + correction);
				geoidCorrection = correction;
			}
		}
	}

	/**
	 * Sends each line to logcat under the tag sTrackService and to the service log file.
	 */
	public final void log(String line)
	{
		Log.v("sTrackService", line);
		writeLine(logWriter, line);
	}

	/**
	 * Prefixes the line with the wall-clock time as HH:mm:ss.
	 */
	public final void logTime(String line)
	{
		log(TextUtil.formatDate("HH:mm:ss", Calendar.getInstance().getTime()) + " " + line);
	}

	/**
	 * Builds the ongoing notification from a title, a time line and a distance line. Night mode
	 * uses a lighter text colour and runs each text through TextUtil.concatTwo with a space. From
	 * Android 7 a decorated custom view carries the layout and the accent colour shows the GPS
	 * state; below it the full layout shows the GPS icon and a logo chosen by the package name
	 * suffix. Tapping opens sTracksActivity.
	 */
	@SuppressWarnings("deprecation")
	public final void showNotification(String aName, String aText, String aDist)
	{
		getBaseContext();
		int text_color;
		int dark = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

		if( dark == Configuration.UI_MODE_NIGHT_YES) {
			aName      = TextUtil.concatTwo( " ", aName);
			aText      = TextUtil.concatTwo( " ", aText);
			aDist      = TextUtil.concatTwo( " ", aDist);
			text_color = 0xFFCCCCCC;
		} else {
			text_color = 0xFF000080;
		}

		String package_name       = getPackageName();
		Intent notificationIntent = new Intent( this, sTracksActivity.class);

		notificationIntent. setAction( Intent. ACTION_MAIN);

		PendingIntent pendingIntent = PendingIntent. getActivity( this, 0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		SpannableString ss = new SpannableString( aDist);

		// -------- font height of the ascent arrow -----------
		int start = aDist. indexOf( "\u2191");

		// Enlarges the ascent arrow 1.3 times when the distance text contains it.
		if( start != -1) {
			ss.setSpan( new RelativeSizeSpan( 1.3F), start, start + 1, Spanned. SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		RemoteViews views;

		// ANDROID 7: DecoratedCustomViewStyle()
		if( Build.VERSION.SDK_INT >= Build. VERSION_CODES. N) {
			views = new RemoteViews( package_name, R.layout.service_notification);
			notificationBuilder.setStyle( CompatUtil. newDecoratedStyle() );
			CompatUtil. setCustomContentView( notificationBuilder, views);
			if( gpsAvailable) notificationBuilder.setColor( 0xFF00AA00);
			else              notificationBuilder.setColor( 0xFFAA0000);
		} else {
			views = new RemoteViews( package_name, R.layout.service_notification_full);
			if( gpsAvailable) views. setImageViewBitmap( R.id.service_gps_state, logoAvailable);
			else              views. setImageViewBitmap( R.id.service_gps_state, logoUnavailable);

			int logo_id = package_name. endsWith( "devel") ? R.drawable.service_logo_devel : R.drawable.service_logo;
			views. setImageViewResource( R.id.service_logo_view, package_name. endsWith( "full") ? R.drawable.service_logo_full : logo_id);
			notificationBuilder.setContent( views);
		}

		views. setOnClickPendingIntent  ( R.id.service_root, pendingIntent);
		views. setTextViewText          ( R.id.service_title, aName);
		views. setTextColor             ( R.id.service_title, text_color);
		views. setTextViewText          ( R.id.service_times, aText);
		views. setTextColor             ( R.id.service_times, text_color);
		views. setTextViewText          ( R.id.service_distance, ss);
		views. setTextColor             ( R.id.service_distance, text_color);

		notificationBuilder. setPriority( Notification. PRIORITY_MAX);
		notificationBuilder. setShowWhen( false);

		// A failure to post is shown as a toast and logged with its stack trace instead of ending
		// the service.
		try {
			notificationManager. notify( 9661, notificationBuilder. build() );
		} catch( Exception e) {
			showToast( e. toString() );
			log("");
			logTime("EXCEPTION");
			StringWriter sw = new StringWriter();
			PrintWriter pw  = new PrintWriter( sw);
			e. printStackTrace( pw);
			pw. close();
			writeLine( logWriter, sw. toString());
			log("");
		}
	}

	/**
	 * Replaces the notification content with a plain title and text under the same id 9661, where
	 * it stays until the next showNotification.
	 */
	public final void notifyText(String aMessage)
	{
		log("");
		logTime("NOTIFY TEXT");
		logTime("text = " + aMessage);

		notificationBuilder. setContentTitle( "sTracks");
		notificationBuilder. setContentText( aMessage);

		notificationBuilder. setPriority( Notification. PRIORITY_MAX);
		notificationBuilder. setShowWhen( false);
		notificationManager. notify( 9661, notificationBuilder. build() );
	}

	/**
	 * Picks the idle text: missing location permission first, then the GPS state while nobody is
	 * logged in, else the server host as title and the user name as text.
	 */
	public final void showStatusNotification()
	{
		String title = "sTracks";
		String message;

		if( !locationPermission) {
			message = "LOCATION: NO PERMISSION";
		} else if( userName.equals( "") ) {
			message = ( gpsAvailable) ? msgGpsAvailable : msgWaitingForGps;
		} else {
			title   = serverHost;
			message = userName;
		}

		showNotification( title, message, "");
	}

	/**
	 * Plays the sound set for signal index anIndex; negative indexes are ignored, and the index
	 * has to lie below the 16 entries of soundUris.
	 */
	public final void playSignal( int anIndex)
	{
		if( anIndex < 0) return;
		log("");
		logTime( "SOUND: " + sTracksRoot.soundNames[ anIndex]);
		playSound( soundUris[ anIndex]);
	}

	// tts:<text>:<language>
	public final void playSound( String aSoundUri)
	{
		// Scales the configured percentage to the stream by square root: soundVolume 81 with a
		// stream maximum of 15 gives 0.9 times 15, truncated to 13. Nothing plays at volume 0, for
		// silent or empty URIs, or with the ringer silenced. tts: URIs are spoken, built-in names
		// play from copies in tmpDir with their own reductions, default means the system
		// notification sound, and anything else is parsed as a URI.
		int maxVolume  = audioManager. getStreamMaxVolume( audioStream);
		int beepVolume = (int) ( Math.sqrt( soundVolume) / 10.0 * maxVolume);

		if( aSoundUri. startsWith( "tts:")) {
			logTime( "play_sound");
		}

		log( "uri = " + aSoundUri);
		log( "vol = " + beepVolume + " / " + maxVolume);

		if( beepVolume == 0) return;
		if( aSoundUri. equals( "silent"))  return;
		if( aSoundUri. equals( ""))        return;

		if( audioManager. getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
			showToast( "RingerMode: Silent");
			return;
		}

		// Text after tts: up to the next colon is spoken and the rest names the language; a bare
		// tts: falls through and is parsed as a URI below.
		if( aSoundUri. startsWith( "tts:") && (aSoundUri. length() > 4) )
		{
			String text = aSoundUri. substring( 4);
			int    n    = text. indexOf( ":");

			if( n == -1) {
				tts = new TextToSpeech( this, new SpeechInitListener( this, beepVolume, text, "") );
			} else {
				String txt  = text. substring( 0, n);
				String lang = text. substring( n + 1);
				tts         = new TextToSpeech( this, new SpeechInitListener( this, beepVolume, txt, lang) );
			}
			return;
		}

		String package_name = getPackageName();
		String sound_name;

		if( aSoundUri. equals( "beep") ) {
			beepVolume = (int) ( beepVolume * 0.5F);
			sound_name = "beep1000.mp3";
		} else
		if( aSoundUri. equals( "ecg") ) {
			beepVolume = (int) ( beepVolume * 0.7F);
			sound_name = "ecg3500.mp3";
		} else
		if( aSoundUri. equals( "theetone") ) {
			beepVolume = (int) ( beepVolume * 0.7F);
			sound_name = "theetone.mp3";
		} else
		if( aSoundUri. equals( "soft_bell") ) {
			beepVolume = (int) ( beepVolume * 0.7F);
			sound_name = "soft_bell.mp3";
		} else
		if( aSoundUri. equals( "jodel") ) {
			sound_name = "jodel.mp3";
		} else
		if( aSoundUri. equals( "hawkcall") ) {
			sound_name = "hawkcall.mp3";
		} else
		if( aSoundUri. equals( "cowbell") ) {
			sound_name = "cowbell.mp3";
		} else
		if( aSoundUri. equals( "arcturus") ) {
			sound_name = "arcturus.ogg";
		} else {
			sound_name = null;
		}

		Uri u;

		// Built-in sounds are copied from the assets into tmpDir and exposed through FileProvider
		// with the package name as authority, giving MediaPlayer a URI to open.
		if( sound_name != null) {
			File audioFile = new File( tmpDir, sound_name);
			assets. copyAsset( audioFile, "audio/".concat( sound_name));
			u = FileProvider.getUriForFile( this, package_name, audioFile);
		} else {
			u = aSoundUri. equals( "default") ? Settings.System. DEFAULT_NOTIFICATION_URI :
				Uri. parse( aSoundUri);
		}

		MediaPlayer player = mediaPlayer = new MediaPlayer();

		try {
			player. setAudioStreamType( AudioManager. STREAM_MUSIC);
			mediaPlayer. setDataSource( this, u);
			mediaPlayer. prepare();
		} catch( Exception e1) {
			log( "MediaPlayer Exception");
			log( e1. toString() );
			showToast( "Cannot play ".concat( aSoundUri));
			return;
		}

		// The stream volume changes only after preparing succeeded; VolumeRestoreListener is
		// attached for the end of playback, and playCount counts started sounds.
		audioManager. setStreamVolume( audioStream, beepVolume, 0);
		mediaPlayer. setOnCompletionListener( new VolumeRestoreListener( this) );
		playCount++;
		mediaPlayer. start();
	}

	/**
	 * Loads every setting from the preferences file. The defaults here, not the field
	 * initializers, apply once it has run: ascent_eps falls back to 5 and user_hrate_limit to 170.
	 * It also resets both notification thresholds to one interval and rebuilds all 16 sound URIs,
	 * each defaulting to silent.
	 */
	public final void readConfig()
	{
		logTime("read config");
		log("");

		if ((language = prefs.getString("language", "English")).equals("Deutsch"))
		{
			msgGpsAvailable     = "GPS Signal verf\u00fcgbar";
			msgWaitingForGps    = "Warten auf GPS Signal.";
			msgLocationDisabled = "Standortabfragen sind\ndeaktiviert - bitte einschalten.";
		}

		synchronized (this)
		{
			String host = prefs.getString("server_host", null);
			if (host != null)
				serverHost = host;
			log("server_host = " + serverHost);

			// ------------- xserver --------------
			xServerHost = prefs.getString("xserver_host", defaultXServerHost);
			log("xserver_host = " + xServerHost);

			userName = prefs.getString("user", "");
			log("user_name = " + userName);

			trackingName = userName;
			log("tracking_name = " + trackingName);

			liveTracking = prefs.getBoolean("live_tracking", false);
			log("live_tracking = " + liveTracking);

			useSrtm3 = prefs.getBoolean("use_srtm3_altitude", true);
			log("use_srtm3_altitude = " + useSrtm3);

			useBarometer = prefs.getBoolean("use_barometer_altitude", true);
			log("use_barometer_altitude = " + useBarometer);

			lapAutoMode = prefs.getInt("lap_auto_mode", 0);
			log("lap_auto_mode = " + lapAutoMode);

			lapAutoTime = prefs.getInt("lap_auto_time", 0);
			log("lap_auto_time = " + lapAutoTime);

			lapAutoDist = prefs.getInt("lap_auto_dist", 0);
			log("lap_auto_dist = " + lapAutoDist);

			srtm3CalibrationDist = prefs.getFloat("srtm3_calibration_dist", 1.0F);
			log("srtm3_calibration_dist = " + srtm3CalibrationDist);

			accuracyFilter = prefs.getFloat("accuracy_filter", 50.0F);
			log(String.format(Locale.US, "accuracy_filter = %5.2f", accuracyFilter));

			ascentEps = prefs.getFloat("ascent_eps", 5.0F);
			log(String.format(Locale.US, "ascent_eps = %5.2f", Float.valueOf(ascentEps)));

			pointMinDist = prefs.getFloat("point_mindist", 5.0F);
			log("point_mindist  = " + pointMinDist);

			breakLimit = prefs.getLong("break_limit", 10000L);
			log("break_limit = " + breakLimit);

			userHrateLimit = prefs.getInt("user_hrate_limit", 170);
			log("user_hrate_limit  = " + userHrateLimit);

			int limit = userHrateLimit;
			hrateLowerLimit = limit - 10;
			hrateUpperLimit = limit;

			// Only the first three limits come from preferences, defaulting to 1000, 1500 and
			// 2000; the fourth keeps its 100000.
			for (int n = 0; n < 3; n++)
			{
				int value = prefs.getInt("ascent_limit" + n, n * 500 + 1000);
				ascentLimits[n] = value;
				log("ascent_limit" + n + "  = " + value);
			}

			distanceNotifyInterval = prefs.getInt("distance_notify_interval", 100);
			log("distance_notify_interval  = " + distanceNotifyInterval);
			nextDistanceNotify = distanceNotifyInterval;

			ascentNotifyInterval = prefs.getInt("ascent_notify_interval", 100);
			log("ascent_notify_interval  = " + ascentNotifyInterval);
			nextAscentNotify = ascentNotifyInterval;

			// -------- pending Bluetooth connects ------------------
			btHrateAddress = prefs.getString("bt_hrate_connect_address", "");
			log("bt_hrate_connect_address = " + btHrateAddress);

			btHrateName = prefs.getString("bt_hrate_connect_name", "");
			log("bt_hrate_connect_name = " + btHrateName);

			btHrateAutoConnect = prefs.getBoolean("bt_hrate_auto_connect", true);
			log("bt_hrate_auto_connect = " + btHrateAutoConnect);

			btPowerAutoConnect = prefs.getBoolean("bt_power_auto_connect", true);
			log("bt_power_auto_connect = " + btPowerAutoConnect);

			btPowerAddress = prefs.getString("bt_power_connect_address", "");
			log("bt_power_connect_address = " + btPowerAddress);

			btPowerName = prefs.getString("bt_power_connect_name", "");
			log("bt_power_connect_name = " + btPowerName);

			btCadenceAutoConnect = prefs.getBoolean("bt_cadence_auto_connect", true);
			log("bt_cadence_auto_connect = " + btCadenceAutoConnect);

			btCadenceAddress = prefs.getString("bt_cadence_connect_address", "");
			log("bt_cadence_connect_address = " + btCadenceAddress);

			btTempAutoConnect = prefs.getBoolean("bt_temp_auto_connect", true);
			log("bt_temp_auto_connect = " + btTempAutoConnect);

			btTempAddress = prefs.getString("bt_temp_connect_address", "");
			log("bt_temp_connect_address = " + btTempAddress);

			btFitnessAutoConnect = prefs.getBoolean("bt_fitness_auto_connect", true);
			log("bt_fitness_auto_connect = " + btFitnessAutoConnect);

			btFitnessAddress = prefs.getString("bt_fitness_connect_address", "");
			log("bt_fitness_connect_address = " + btFitnessAddress);

			// ------------ pending ANT connects ------------------------------
			antHrateName = prefs.getString("ant_hrate_connect_name", "");
			log("ant_hrate_connect_name  = " + antHrateName);
			antPowerName = prefs.getString("ant_power_connect_name", "");
			log("ant_power_connect_name  = " + antPowerName);
			antCadenceName = prefs.getString("ant_cadence_connect_name", "");
			log("ant_cadence_connect_name  = " + antCadenceName);
			antTempName = prefs.getString("ant_temp_connect_name", "");
			log("ant_temp_connect_name  = " + antTempName);

			// acoustic signals volume
			soundVolume = prefs.getInt("acoustic_signals_volume", 90);
			if (soundVolume > 100)
				soundVolume = 100;
			log("acoustic_signals_volume = " + soundVolume);

			// sound signals uri
			soundUris = new String[16];
			for (int n = 0; n < soundUris.length; n++)
			{
				soundUris[n] = prefs.getString("sound_uri" + n, "silent");
				log("sound_uri" + n + " = " + soundUris[n]);
			}

			log("");
		}
	}

	/**
	 * Returns null, so the service cannot be bound and is driven only by start intents.
	 */
	@Override
	public final IBinder onBind(Intent intent)
	{
		logTime("onBind");
		return null;
	}

	@Override
	public final void onConfigurationChanged(Configuration configuration)
	{
		logTime("onConfigurationChanged");
		super.onConfigurationChanged(configuration);
	}

	/**
	 * Brings the service up in a fixed order: log files open before anything is logged, the
	 * foreground notification is posted before the preferences are read, and readConfig runs
	 * before the peak detector takes ascent_eps and point_mindist. Sensors, Bluetooth sessions and
	 * location listeners follow; a leftover current_track.gps is reloaded before the
	 * TrackRecordTimer thread and the ANT+ startup tasks start.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public final void onCreate()
	{
		super.onCreate();

		Context baseContext = getBaseContext();

		this.assets = new AssetHolder( baseContext);
		String revision_str = assets. readAsset( "revision.txt");

		// A missing or unreadable buildtime.txt leaves the build time at 0, which is logged as the
		// epoch.
		long buildtime = 0L;
		try {
			buildtime = Long.parseLong( assets. readAsset( "buildtime.txt"));
		} catch( Exception e) {
		}
		String buildtime_str = (new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")).format(Long.valueOf(buildtime * 1000L));

		locationPermission = checkSelfPermission( "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED;

		appVersion = AppHelper.versionCode(this) * 0.001F;

		this.filesDir    = getFilesDir();
		this.gpsDir      = new File(this.filesDir, "gps");
		this.logDir      = new File(this.filesDir, "log");
		this.tmpDir      = new File(this.filesDir, "tmp");
		this.tmpDir.mkdirs();   // the built-in sounds are copied here to be played
		this.srtm3Dir    = new File(this.filesDir, "srtm3");
		this.waypointDir = new File(this.filesDir, "WayPoints");

		this.serviceLogFile     = new File(this.logDir, "service_log.txt");
		this.serviceLogSaveFile = new File(this.logDir, "service_log_save.txt");
		// Keeps the previous run's logs as _save files before new writers truncate them.
		if (this.serviceLogFile.exists()) {
			this.serviceLogFile.renameTo( this.serviceLogSaveFile);
		}

		this.bluetoothLogFile     = new File(this.logDir, "bluetooth_log.txt");
		this.bluetoothLogSaveFile = new File(this.logDir, "bluetooth_log_save.txt");
		if (this.bluetoothLogFile.exists()) {
			this.bluetoothLogFile.renameTo( this.bluetoothLogSaveFile);
		}

		this.trackFile  = new File(this.gpsDir, "current_track.gps");
		this.courseFile = new File(this.filesDir, "current_course.trk");

		// An existing current_track.gps means a track was being recorded when the service last
		// ended, so it is reloaded below.
		boolean track_begin = this.trackFile.exists();

		this.gpsWriter          = null;    // current track
		this.logWriter          = null;    // service log
		this.bluetoothLogWriter = null;    // bluetooth log
		try
		{
			this.logWriter          = new FileWriter(this.serviceLogFile);
			this.bluetoothLogWriter = new FileWriter(this.bluetoothLogFile);
		}
		catch (IOException e1)
		{
			showToast( e1.toString() );
		}

		log("");
		log("-------------------------------");
		log( String.format(Locale.US, "sTracks-%.3f DataService ", appVersion));
		log( "revision: " + revision_str);
		log( "build:    " + buildtime_str);

		StringBuilder message    = TextUtil. newBuilder( (track_begin) ? "RESTART: " : "START: ");
		Date          track_time = Calendar. getInstance(). getTime();
		String        message_id = message. append( new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss"). format( track_time)). toString();

		log("-------------------------------");
		log("");
		log( message_id);
		log("");

		// start POST NOTIFICATION
		logTime("start notification");
		BitmapFactory.decodeResource(getResources(), R.drawable.service_logo_large);
		this.logoUnavailable = AppHelper.tintedBitmap( getBaseContext(), R.drawable.service_gps_off, 0xFFA00000);
		this.logoAvailable   = AppHelper.tintedBitmap( getBaseContext(), R.drawable.service_gps_on, 0xFF00A000);
		this.notificationManager = getSystemService( NotificationManager. class);

		// From Android 8 the service and alert channels have to exist before notifications are
		// posted on them.
		int android_version = Build.VERSION.SDK_INT;
		if (android_version >= Build.VERSION_CODES.O)
		{
			NotificationChannel serviceChannel = LocationSink. createServiceChannel();
			LocationSink. setupChannel( serviceChannel);
			LocationSink. silenceChannel( serviceChannel);
			this.notificationManager.createNotificationChannel( serviceChannel);

			NotificationChannel alertChannel = LocationSink. createAlertChannel();
			this.notificationManager.createNotificationChannel( alertChannel);
		}

		if (android_version >= Build.VERSION_CODES.O) {
			notificationBuilder = LocationSink. newServiceBuilder( this);
		} else {
			notificationBuilder = new Notification. Builder( this);
		}

		notificationBuilder.setContentTitle( "sTracks");
		notificationBuilder.setContentText( "Service started.");
		notificationBuilder.setVisibility( Notification.VISIBILITY_PUBLIC);
		notificationBuilder.setSmallIcon( R.drawable.service_notification_icon);
		notificationBuilder.setOngoing(true);
		showStatusNotification();

		// Going foreground keeps the service running while it records; from Android 10
		// PlatformApiHelper makes the call.
		if (android_version >= Build.VERSION_CODES.Q) {
			PlatformApiHelper.startForeground( this, notificationBuilder.build());
		} else {
			startForeground( 9661, notificationBuilder.build() );
		}

		this.prefs = getSharedPreferences( "sTracksPrefsFile", 0);
		readConfig();

		// The detector's scale and threshold come from ascent_eps and point_mindist, which
		// update_config changes together with them.
		PeakDetector detector = this.peakDetector;
		detector.scale     = this.ascentEps;
		detector.threshold = this.pointMinDist;
		new StartupTask( this, 0). execute();

		this.audioManager = (AudioManager) getSystemService( Context.AUDIO_SERVICE);
		this.audioManager. getStreamVolume( AudioManager.STREAM_NOTIFICATION);
		this.audioStream   = AudioManager.STREAM_MUSIC;
		// The music stream's starting volume is kept before playSound changes it.
		this.defaultVolume = this.audioManager.getStreamVolume( AudioManager.STREAM_MUSIC);

		// SRTM3
		String srtm3_url = this.xServerHost + this.srtm3Path;
		logTime("SRTM3 Matrix");
		log("url = " + srtm3_url);
		this.srtm3 = new Srtm3Loader( this, this.srtm3Dir, srtm3_url);

		LocationBatch batch = new LocationBatch();
		batch.locations = new Location[32];
		batch.count     = 0;
		batch.speed     = -9999.0F;
		this.locationBatch = batch;

		this.trackName      = "";
		this.trackShortName = "";
		this.currentLocation = null;

		log("");
		logTime("wake_lock");
		// A partial wake lock keeps the CPU running with the screen off for the background thread;
		// onDestroy releases it.
		PowerManager pm = (PowerManager) getSystemService( Context. POWER_SERVICE);
		wakeLock = pm.newWakeLock( PowerManager.PARTIAL_WAKE_LOCK, "MyPowerManagerTag1");
		wakeLock.acquire();

		// Start Barometer Listener
		logTime("Barometer Listener");
		SensorManager sm = (SensorManager) getSystemService( Context. SENSOR_SERVICE);
		Sensor sensor = sm.getDefaultSensor( Sensor.TYPE_PRESSURE);
		this.pressureSensor = sensor;
		// Without a pressure sensor barometric altitude is switched off, so currentAscent and
		// sendPosition fall back to SRTM3 or GPS.
		if (sensor != null)
		{
			sm.registerListener( new SensorListener( this, 1), sensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
		else
		{
			log("NO BAROMETER");
			useBarometer = false;
		}

		// Bluetooth sensors
		btAny = new BleSensorSession( this, this, 0);
		// One session per Bluetooth sensor type, numbered 0 to 5; each closed flag starts as its
		// auto-connect setting, except type 0, which starts open, and type 5, which starts closed.
		btAny. closed = false;
		btAny. registerReceiver();

		btHrate = new BleSensorSession( this, this, 1);
		btHrate. closed = btHrateAutoConnect;
		btHrate. registerReceiver();

		btPower = new BleSensorSession( this, this, 2);
		btPower. closed = btPowerAutoConnect;
		btPower. active = false;
		btPower. registerReceiver();

		btCadence = new BleSensorSession( this, this, 3);
		btCadence. closed = btCadenceAutoConnect;
		btCadence. registerReceiver();

		btTemp = new BleSensorSession( this, this, 4);
		btTemp. closed = btTempAutoConnect;
		btTemp. registerReceiver();

		btFitness = new BleSensorSession( this, this, 5);
		btFitness. closed = true;
		btFitness. registerReceiver();

		// Start Location Service
		logTime("Location Manager");
		LocationManager manager = this.locationManager = (LocationManager) getSystemService( Context. LOCATION_SERVICE);

		// Removes any GPS test provider unless GpsService is running; failures are ignored.
		if( !GpsService. running) {
			try {
				manager. removeTestProvider( LocationManager. GPS_PROVIDER);
			} catch( Exception e) {
			}
		}

		boolean is_gps_enabled = this.locationManager. isProviderEnabled( LocationManager. GPS_PROVIDER);

		logTime("GPS PROVIDER: ".concat( (is_gps_enabled) ? "enabled" : "disabled"));
		if( !is_gps_enabled) {
			showToast( this.msgLocationDisabled);
			Intent settingsIntent = new Intent( Settings. ACTION_LOCATION_SOURCE_SETTINGS);
			settingsIntent. setFlags( Intent. FLAG_ACTIVITY_NEW_TASK);
			uiHandler. postDelayed( new UiActionTask( this, settingsIntent, 13), 2000L);
		}

		// From Android 7 the NMEA listener is added directly; older versions reach the
		// GpsStatus.NmeaListener overload by reflection, and a failure is only logged.
		logTime("Add NMEA Listener");
		boolean nmea_listener_ok;
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			nmeaListener = new NmeaForwarder( this);
			nmea_listener_ok = locationManager. addNmeaListener( nmeaListener);
		} else {
			legacyNmeaListener = new GpsNmeaListener( this);
			nmea_listener_ok = false;
			try {
				nmea_listener_ok = (Boolean) LocationManager. class
						. getMethod( "addNmeaListener", GpsStatus. NmeaListener.class)
						. invoke( this.locationManager, this.legacyNmeaListener);
			}
			catch( Exception e) {}
		}

		if( !nmea_listener_ok) log("Adding NMEA-Listener failed");

		this.gpsAvailable = false;
		logTime("Location Listener");
		this.locationListener = new LocationUpdateListener( this);
		try
		{
			this.locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, this.locationInterval, 0.0F, this.locationListener);
		}
		catch( Exception e1)
		{
			log("requestLocationUpdates: " + e1. toString() );
		}
		log("");

		log("Last Known Locations");
		Location gps_last = (locationPermission) ? this.locationManager.getLastKnownLocation( "gps") : null;

		// The last GPS fix has its altitude lowered by geoidCorrection before use.
		if (gps_last != null) {
			// geoid correction
			gps_last.setAltitude( gps_last.getAltitude() - geoidCorrection);
			log("GPS " + TextUtil.formatDate( "yyyy-MM-dd HH:mm:ss", new Date( gps_last. getTime() ) ) );
			log(String.format(Locale.US, "%.6f / %.6f / %3.0f acc: %.0f",
					gps_last.getLatitude(), gps_last.getLongitude(), gps_last.getAltitude(), gps_last.getAccuracy()));
			log("");
		}

		Location network_last = (locationPermission) ? this.locationManager.getLastKnownLocation( "network") : null;

		if ( network_last != null) {
			log("NET " + TextUtil.formatDate("yyyy-MM-dd HH:mm:ss", new Date(network_last.getTime())));
			log( String.format(Locale.US, "%.6f / %.6f / %3.0f acc: %.0f",
					network_last.getLatitude(), network_last.getLongitude(), network_last.getAltitude(), network_last.getAccuracy()));
			log("");
		}

		long network_time = network_last == null ? 0L : network_last. getTime();
		long gps_time     = gps_last     == null ? 0L : gps_last. getTime();

		// Whichever last known fix is newer wins. With neither available, the "Home" waypoint or
		// else a fixed fallback position is used so that lastLocation and currentLocation are never
		// null.
		if (network_time > gps_time) {
			gps_last = network_last;
		}
		this.lastLocation = gps_last;

		if (gps_last == null) {
			if (this.restoredLocation != null) {
				this.lastLocation = this.restoredLocation;
			} else {
				this.lastLocation = new Location( LocationManager.GPS_PROVIDER);
				this.lastLocation.setLatitude( 49.78458);
				this.lastLocation.setLongitude( 6.70925);
				this.lastLocation.setAltitude( 130.0D);
			}
		}

		Location start_location = this.lastLocation;
		this.currentLocation = start_location;

		// Requests the elevation at the start position from the loader.
		if (this.useSrtm3 && start_location != null)
		{
			this.srtm3.getAltitude( start_location.getLatitude(), start_location.getLongitude());
		}

		// Battery and connectivity changes go to StatusReceiver modes 0 and 1; onDestroy
		// unregisters both.
		this.batteryReceiver = new StatusReceiver( this, 0);
		registerReceiver( this.batteryReceiver, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
		this.connectivityReceiver = new StatusReceiver( this, 1);
		registerReceiver( this.connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

		if (track_begin)
		{
			// SERVICE RESTART
			logTime("Service Restart");
			logTime("reload_gps: " + this.trackFile.getPath());
			// Clears the track totals and the detector before the reader goes through the file;
			// background work stays paused until the read is done.
			this.trackName      = "";
			this.trackShortName = "";
			this.pointCount     = 0;
			this.totalDistance  = 0.0D;
			this.gpsCount       = 0;
			this.currentBreak   = 0L;
			this.breakTime      = 0L;
			this.lastTrackLocation = null;
			this.lastPointDelta = 0.0F;
			this.backgroundActive = false;
			detector.reset();

			TrackFileReader reader = new GpsLocationListener( this, this.trackFile);

			this.trackName = reader.readName();
			log("name = " + this.trackName);
			this.trackShortName = this.trackName;
			if (this.trackShortName.length() > 16)
				this.trackShortName = this.trackShortName.substring(0, 16);

			// The first line is the track name; a 16-character name is parsed as yyyy-MM-dd-HH-mm,
			// any other length with seconds, and a failed parse leaves beginTime unchanged.
			SimpleDateFormat sdf;
			if (this.trackName.length() == 16)
				sdf = new SimpleDateFormat( "yyyy-MM-dd-HH-mm");
			else
				sdf = new SimpleDateFormat( "yyyy-MM-dd-HH-mm-ss");

			Date date;
			try {
				date = sdf.parse( this.trackName);
			} catch ( Exception e) {
				log("reload_gps: " + e.toString() );
				date = null;
			}

			if (date != null) { this.beginTime = date.getTime(); }

			log("begin_time = " + sdf.format(Long.valueOf(this.beginTime)));
			this.currentTime = this.beginTime;

			log("Start GpsReader");
			reader.read();
			this.backgroundActive = true;

			// count the laps already passed
			if (this.lapAutoMode == 1)
			{
				// Advances lapTime in whole laps while the last point lies beyond the next lap
				// end: 125 minutes after the start with 60-minute laps counts 2 laps and leaves
				// lapTime at 120 minutes.
				long lap_millis = this.lapAutoTime * 60000;
				this.lapTime = this.beginTime;
				while (this.currentTime > this.lapTime + lap_millis)
				{
					this.lapTime += lap_millis;
					this.lapCount++;
				}
			}

			if (this.lapAutoMode == 2)
			{
				// Same for distance: 25.3 km with 10 km laps counts 2 laps and sets lapDistance to
				// 20000 m.
				int lap_meters = this.lapAutoDist * 1000;
				while (this.totalDistance > this.lapDistance + lap_meters)
				{
					this.lapDistance += lap_meters;
					this.lapCount++;
				}
			}

			double ascent = this.currentAscent();

			// Each threshold becomes the smallest multiple of its interval strictly above the
			// reloaded distance (km) or ascent (m). For example, an ascent of 230 m with interval 100
			// gives 300, so notifications already passed are not repeated.
			for( this.nextDistanceNotify = 0; this.totalDistance / 1000.0D >= this.nextDistanceNotify; ) {
				this.nextDistanceNotify = this.nextDistanceNotify + this.distanceNotifyInterval;
			}

			for( this.nextAscentNotify = 0; ascent >= this.nextAscentNotify; ) {
				this.nextAscentNotify = this.nextAscentNotify + this.ascentNotifyInterval;
			}

			// Index of the first ascent limit not yet reached; the 100000 entry ends the search.
			for( this.ascentLimitIndex = 0; ascent >= this.ascentLimits[this.ascentLimitIndex]; ) {
				this.ascentLimitIndex = this.ascentLimitIndex + 1;
			}

			long total_time = this.currentTime - this.beginTime;
			log("gps_count  = " + this.gpsCount);
			log("track_begin_time: " + sdf.format(Long.valueOf(this.beginTime)));
			log("current_time: " + sdf.format(Long.valueOf(this.currentTime)));
			log("total_time = ".concat(formatDuration(total_time)));
			log(String.format(Locale.US, "total_dist = %.2f km", this.totalDistance / 1000.0D));
			double[] ascents = detector.ascent;
			log(String.format(Locale.US, "ascent[0] = %.2f m", Double.valueOf(ascents[0])));
			log(String.format(Locale.US, "ascent[1] = %.2f m", Double.valueOf(ascents[1])));
			log(String.format(Locale.US, "ascent[2] = %.2f m", Double.valueOf(ascents[2])));
			log("end of reload_gps");
			log("");
			// Reopens the track for appending and rebroadcasts device states before announcing the
			// restart to live tracking.
			resumeTrack();
			Date restart_time = Calendar.getInstance().getTime();
			sendTracking("service_restart " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(restart_time));
		}

		this.timerCount = 0;

		////////////////////////////////////////////
		//  BACKGROUND THREAD
		////////////////////////////////////////////
		this.recordTimer = new TrackRecordTimer( this);
		this.backgroundActive = true;
		this.recordTimer.start();
		updateStatus();

		log("");
		logTime("Start ANT+ Scanning.");
		// Further startup work, logged as the start of ANT+ scanning, runs in StartupTask modes 1
		// and 2.
		new StartupTask( this, 1). execute();
		new StartupTask( this, 2). execute();

		// A missing gps folder is reported in a separate alert notification, id 9662, on Android 8
		// and later.
		if (!this.gpsDir.exists())
		{
			int sdk = Build.VERSION.SDK_INT;
			if (sdk >= Build.VERSION_CODES.O)
			{
				Notification.Builder folderBuilder;
				if (sdk >= Build.VERSION_CODES.O)
					folderBuilder = LocationSink.newAlertBuilder( this);
				else
					folderBuilder = new Notification.Builder( this);
				folderBuilder.setSmallIcon( R.drawable.service_notification_icon);
				folderBuilder.setContentTitle( "sTracks");
				folderBuilder.setContentText( "Folder not existing.");
				folderBuilder.setColor( 0xFFA00000);
				folderBuilder.setStyle( new Notification.BigTextStyle().bigText( "Folder not existing."));
				notificationManager.notify( 9662, folderBuilder.build());
			}
		}
		logTime("onCreate finished");
	}

	/**
	 * Stops the timer and both notifications, removes the NMEA and location listeners,
	 * disconnects, unregisters and closes all six Bluetooth sessions, unregisters both receivers
	 * and releases the wake lock. After super.onDestroy a ProcessKillTask is started on a daemon
	 * thread.
	 */
	@Override
	public final void onDestroy()
	{
		logTime("onDestroy");
		this.recordTimer.cancel();
		this.notificationManager.cancel(9661);
		this.notificationManager.cancel(9662);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			if( nmeaListener != null) { locationManager. removeNmeaListener( nmeaListener); }
		} else {
			if( legacyNmeaListener != null) {
				try {
					LocationManager. class. getMethod( "removeNmeaListener", GpsStatus. NmeaListener.class)
						. invoke( this.locationManager, this.legacyNmeaListener);
				}
				catch( Exception e) {}
			}
		}
		locationManager.removeUpdates( this.locationListener);
		log( "Disconnect BT-Devices");

		this.btHrate. disconnect();
		this.btHrate. unregisterReceiver();
		this.btHrate. close();

		this.btPower. disconnect();
		this.btPower. unregisterReceiver();
		this.btPower. close();

		this.btCadence. disconnect();
		this.btCadence. unregisterReceiver();
		this.btCadence. close();

		this.btTemp. disconnect();
		this.btTemp. unregisterReceiver();
		this.btTemp. close();

		this.btFitness. disconnect();
		this.btFitness. unregisterReceiver();
		this.btFitness. close();

		this.btAny. disconnect();
		this.btAny. unregisterReceiver();
		this.btAny. close();

		log( "Unregister Receivers");
		unregisterReceiver( this.batteryReceiver);
		unregisterReceiver( this.connectivityReceiver);

		log("Release Wake Lock");
		this.wakeLock.release();
		super.onDestroy();
		log("Kill Process");
		BackgroundTask task = new ProcessKillTask( 1);
		task.thread.setDaemon(true);
		task.execute();
	}

	@Override
	public final void onLowMemory()
	{
		logTime("onLowMemory");
		super.onLowMemory();
	}

	/**
	 * Dispatches one command from the cmd, param1 and param2 extras; a null intent, as after a
	 * sticky restart, counts as an empty command. A first chain handles course, settings, login,
	 * GPS, sound and Bluetooth commands, and a separate second chain the rest. There, exit, and
	 * disconnect while no track writer is open, report a final status, send service_stop and stop
	 * the service. Each path refreshes the notification, and START_STICKY asks the system to
	 * recreate a killed service.
	 */
	@Override
	public final int onStartCommand(Intent intent, int flags, int startId)
	{
		super.onStartCommand(intent, 1, startId);

		String cmd    = "";
		String param1 = "";
		String param2 = "";

		if (intent != null)
		{
			if (intent.hasExtra("cmd"))    cmd    = intent.getStringExtra("cmd");
			if (intent.hasExtra("param1")) param1 = intent.getStringExtra("param1");
			if (intent.hasExtra("param2")) param2 = intent.getStringExtra("param2");
		}

		// update_config carries every setting in param1, so only the command name is logged.
		if (cmd.equals("update_config")) {
			logTime("cmd: ".concat(cmd));
		} else {
			logTime("cmd: " + cmd + " " + param1 + " " + param2);
		}

		PeakDetector detector = peakDetector;

		if( cmd. equals( "crash")) {
			new StartupTask( this, 3). execute();
		} else

		if( cmd. equals( "load_current_course")) {
			// Reads current_course.trk through LocationRecorder into TrackPoints; with param1
			// reverse, point i takes the location of point n-1-i and the distance total minus its
			// old one, so a course at 0, 400 and 1000 m becomes 0, 600 and 1000 m, with ascent
			// recomputed.
			TrackElevation newCourse = new TrackElevation();
			newCourse.pager = null;
			this.course = newCourse;

			File file = this.courseFile;
			ArrayList list = new ArrayList<>();
			new LocationRecorder( newCourse, file, list ). readAll();

			TrackPoint[] points = new TrackPoint[ list. size() ];
			newCourse.data = points;
			newCourse.data = (TrackPoint[]) list. toArray( points);

			if( param1. equals( "reverse") )
			{
				TrackElevation reversed = this.course;
				TrackPoint[] old = (TrackPoint[]) reversed. data;
				double total = old[ old.length - 1].distance;
				int    n     = old. length;
				reversed. data = new TrackPoint[ n];

				for( int i = 0; i < n; i++) {
					TrackPoint point = old[ n - i - 1];
					double dist = total - point.distance;
					((TrackPoint[]) reversed. data)[i] = new TrackPoint( point.location, dist, 0.0);
				}

				reversed. computeElevationGain();
				log("course reversed");
			}

			Location location = this.course.getLocation( 0);
			if( location != null) {
				srtm3. getAltitude( location. getLatitude(), location. getLongitude() );
			}

			log("");
			log("Course " + (String) this.course. pager);
			log("size = " + ((TrackPoint[]) this.course. data). length);
			TrackPoint[] pts = (TrackPoint[]) this.course. data;
			log("dist = " + pts[ pts. length - 1].distance);
			pts = (TrackPoint[]) this.course. data;
			log("asc0 = " + pts[ pts. length - 1].ascent);
			// Logs the stored ascent, then recomputes it and logs the new value beside it.
			this.course. computeElevationGain();
			pts = (TrackPoint[]) this.course. data;
			log("asc1 = " + pts[ pts. length - 1].ascent);

			// The course position is looked up afresh for the new course.
			this.courseIndex = -1;
		} else

		if( cmd. equals( "update_config")) {
			// Each ;-separated entry is key=value; an entry without exactly one = gets an empty
			// value.
			String[] params = param1. split( ";");

			for( int ii = 0; ii < params. length; ii++)
			{
				String[] param_pair = params[ ii]. split( "=");

				String key   = param_pair[ 0];
				String value = "";

				if( param_pair. length == 2) { value = param_pair[ 1]; }

				if( key. equals( "user"))                    { userName = value;
				                                               trackingName = value; } else
				if( key. equals( "language"))                { language = value; } else
				if( key. equals( "live_tracking"))           { liveTracking = value. equals( "true"); } else
				if( key. equals( "acoustic_signals_volume")) { soundVolume = Integer. parseInt( value);
				                                               if( soundVolume > 100) soundVolume = 100; } else

				// -------- Service General --------
				if( key. equals( "server_host"))             { serverHost = value; } else
				if( key. equals( "xserver_host"))            { xServerHost = value; } else

				if( key. equals( "use_srtm3_altitude"))      { useSrtm3 = value. equals( "true"); } else
				if( key. equals( "use_barometer_altitude"))  { useBarometer = value. equals( "true"); } else

				// -------- Tweak Parameter --------
				if( key. equals( "accuracy_filter"))         { accuracyFilter = Float. parseFloat( value); } else
				if( key. equals( "ascent_eps"))              { detector. scale = ascentEps = Float. parseFloat( value); } else
				if( key. equals( "srtm3_calibration_dist"))  { srtm3CalibrationDist = Float. parseFloat( value); } else
				if( key. equals( "point_mindist"))           { detector. threshold = pointMinDist = Float. parseFloat( value); } else
				if( key. equals( "break_limit"))             { breakLimit = Long. parseLong( value); } else

				// -------- sound callback --------
				if( key. startsWith( "sound_uri")) {
					// The index is the number after sound_uri; indexes 0 to 15 replace that URI
					// and skip the warning toast.
					int ind = -1;
					try { ind = Integer. parseInt( key. replace( "sound_uri", "")); } catch( NumberFormatException e) {}

					if( ind >= 0 && ind < soundUris. length) {
						soundUris[ ind] = value;
						continue;
					}
					showToast( "sound: illegal index = " + ind);
				} else
				{
					// -------- Heartrate --------
					if( key. equals( "user_hrate_limit")) {
						// Keeps the same 10-beat band as readConfig.
						int limit = Integer. parseInt( value);
						userHrateLimit  = limit;
						hrateLowerLimit = limit - 10;
						hrateUpperLimit = limit;
					}
					if( key. equals( "ascent_limits"))   { String[] limits = value. split( " ");
					                                       // ascent_limits carries three space-separated
					                                       // numbers for the first three limits.
					                                       ascentLimits[ 0] = Integer. parseInt( limits[0]. trim() );
					                                       ascentLimits[ 1] = Integer. parseInt( limits[1]. trim() );
					                                       ascentLimits[ 2] = Integer. parseInt( limits[2]. trim() );
					} else
					if( key. equals( "ascent_notify_interval"))   { ascentNotifyInterval = Integer. parseInt( value); } else
					if( key. equals( "distance_notify_interval")) { distanceNotifyInterval = Integer. parseInt( value); } else
					if( key. equals( "bt_hrate_auto_connect"))    { btHrate. closed = btHrateAutoConnect = value. equals( "true"); } else
					if( key. equals( "bt_power_auto_connect"))    { btPower. closed = btPowerAutoConnect = value. equals( "true"); } else
					if( key. equals( "bt_cadence_auto_connect"))  { btCadence. closed = btCadenceAutoConnect = value. equals( "true"); } else
					if( key. equals( "bt_temp_auto_connect"))     { btTemp. closed = btTempAutoConnect = value. equals( "true"); } else
					if( key. equals( "bt_fitness_auto_connect"))  { btFitness. closed = btFitnessAutoConnect = value. equals( "true"); }
				}
			}
			log("");
		} else
		if( cmd. equals( "login")) {
			userName     = param1;
			trackingName = param1;
		} else
		if( cmd. equals( "logout")) {
			userName     = "";
			trackingName = "";
		} else

		if( cmd.equals( "gps")) {
			// enable registers location updates again and marks GPS unavailable until a fix is
			// seen; disable copies the ANT+ power offset into the cadence offset and reports GPS
			// lost.
			if( param1. equals( "enable"))  { gpsEnabled = true;
			                                  gpsAvailable = false;
			                                  locationManager. requestLocationUpdates( LocationManager. GPS_PROVIDER, locationInterval, 0.0F, locationListener); }

			if( param1. equals( "disable")) { gpsEnabled = false;
			                                  AntSensorManager manager = antManager;
			                                  if( manager != null) { manager.cadenceOffset = manager.powerOffset; }
			                                  setGpsAvailable( "cmd", false);
			}
		} else

		if( cmd. equals( "baro_calibrate")) {
			// A user calibration to param1 meters has no location and zero accuracy, so only the
			// altitude check and the 25 m clamp apply.
			calibrate( "User", Float. parseFloat( param1), null, 0.0, 0.0F);
		} else

		if( cmd. equals( "sound")) {
			// A sound still playing is stopped first; param2, when given, sets the volume for this
			// one sound, and soundVolume is restored afterwards.
			MediaPlayer player = mediaPlayer;
			if( player != null && player. isPlaying()) {
				mediaPlayer. stop();
				mediaPlayer. release();
				mediaPlayer = null;
				playCount = 0;
			}

			if( param1. equals( "")) param1 = "default";

			// temporary volume for this sound only
			int volume = soundVolume;
			if( ! param2. equals( "")) soundVolume = Integer. parseInt( param2);

			playSound( param1);

			soundVolume = volume;
		} else
		if( cmd. equals( "speak")) {
			// Speaks param1 in language param2 through the tts: form of playSound.
			playSound( "tts:" + param1 + ":" + param2);
		} else if( cmd. equals( "bt_connect")) {
			// param1 picks the session by short type name; bt_disconnect further down also accepts
			// all.
			if( param1. equals( "any")) btAny. connect( param2);
			if( param1. equals( "hrt")) btHrate. connect( param2);
			if( param1. equals( "pwr")) btPower. connect( param2);
			if( param1. equals( "cad")) btCadence. connect( param2);
			if( param1. equals( "tmp")) btTemp. connect( param2);
			if( param1. equals( "fit")) btFitness. connect( param2);
		} else if( cmd. equals( "bt_status")) {
			if( param1. equals( "any")) btAny. requestBatteryRead( param2);
			if( param1. equals( "hrt")) btHrate. requestBatteryRead( param2);
			if( param1. equals( "pwr")) btPower. requestBatteryRead( param2);
			if( param1. equals( "cad")) btCadence. requestBatteryRead( param2);
			if( param1. equals( "tmp")) btTemp. requestBatteryRead( param2);
			if( param1. equals( "fit")) btFitness. requestBatteryRead( param2);
		}

		// A second chain, so commands handled above pass through it too without matching.
		if( cmd. equals( "bt_control")) {
			if( param1. equals( "pwr")) btPower. writeZeroOffset( param2);
		} else if( cmd. equals( "bt_disconnect")) {
			if( param1. equals( "any") || param1. equals( "all") ) btAny. disconnect();
			if( param1. equals( "hrt") || param1. equals( "all") ) btHrate. disconnect();
			if( param1. equals( "pwr") || param1. equals( "all") ) btPower. disconnect();
			if( param1. equals( "cad") || param1. equals( "all") ) btCadence. disconnect();
			if( param1. equals( "tmp") || param1. equals( "all") ) btTemp. disconnect();
			if( param1. equals( "fit") || param1. equals( "all") ) btFitness. disconnect();
		} else

		// Without ANT+ checkAnt made no manager, so the ANT+ dialog's title, Reset and power
		// buttons only hear again that ANT+ is not installed.
		if( cmd. startsWith( "ant_") && antManager == null) {
			deviceMessage("ant", "0", "unavailable", "NOT INSTALLED");
		} else
		if( cmd. equals( "ant_update")) {
			antManager. reportAllStates();
		} else
		if( cmd. equals( "ant_start")) { heartRate = 0;
		                                 // ant_start clears the heart rate and starts scanning for
		                                 // all sensor types or one.
		                                 if( param1. equals( "all"))     antManager. startScans( "all"); else
		                                 if( param1. equals( "hrate"))   antManager. startScans( "hrate"); else
		                                 if( param1. equals( "power"))   antManager. startScans( "power"); else
		                                 if( param1. equals( "cadence")) antManager. startScans( "cadence"); }
		else
		if( cmd. equals( "ant_stop")) {
			// Stopping one type closes its connection and its scan channel and forgets the devices
			// found.
			if( param1. equals( "all")) {
				antManager. stopAllScans();
			} else if( param1. equals( "hrate")) {
				AntSensorManager manager = antManager;
				manager. closeHeartRate();
				AsyncScanController channel = manager. heartRateChannel;
				if( channel != null) channel. close();
				manager. heartRateChannel = null;
				manager. heartRateDevices. clear();
			} else if( param1. equals( "power")) {
				AntSensorManager manager = antManager;
				manager. closePower();
				AsyncScanController channel = manager. powerChannel;
				if( channel != null) channel. close();
				manager. powerChannel = null;
				manager. powerDevices. clear();
			} else if( param1. equals( "cadence")) {
				AntSensorManager manager = antManager;
				manager. closeCadence();
				AsyncScanController channel = manager. cadenceChannel;
				if( channel != null) channel. close();
				manager. cadenceChannel = null;
				manager. cadenceDevices. clear();
			}
		} else
		if( cmd. equals( "ant_restart")) {
			// disconnect also forgets the remembered ANT+ devices and their retry counts before
			// the restart.
			if( param1. equals( "disconnect")) {
				antHrateName   = "";  antHrateRetries = 0;
				antPowerName   = "";  antPowerRetries = 0;
				antCadenceName = "";
				antTempName    = "";
			}
			restartAnt( "user reset");
		} else
		if( cmd. equals( "ant_connect")) {
			if( param1. equals( "hrate"))   antManager. setHeartRateDevice( param2);
			if( param1. equals( "power"))   antManager. setPowerDevice( param2);
			if( param1. equals( "cadence")) antManager. setCadenceDevice( param2);
			if( param1. equals( "temp"))    antManager. setTemperatureDevice( param2);
		} else
		if( cmd. equals( "ant_disconnect")) {
			if( param1. equals( "hrate"))   { antHrateName = "";   antManager. closeHeartRate(); } else
			if( param1. equals( "power"))   { antPowerName = "";   antManager. closePower(); } else
			if( param1. equals( "cadence")) { antCadenceName = ""; antManager. closeCadence(); } else
			if( param1. equals( "temp"))    { antTempName = "";    antManager. closeTemperature(); }
		} else

		if( cmd. equals( "ant_pwr_calibrate")) {
			// Manual calibration needs a connected power sensor, else a toast says so. The request
			// goes out with code 20001 and an AntDataListener for the answer, after
			// manager.lastTime is reset.
			AntSensorManager manager = antManager;
			AntPluginPcc sensor = manager. powerSensor;
			if( sensor == null) {
				Toast. makeText( manager. context, "Manual Calibration: not connected.", Toast. LENGTH_SHORT). show();
			} else {
				int deviceNumber = sensor. getDeviceNumber();
				manager. lastTime = 0L;
				AntPlusBikePowerPcc client = manager. powerSensor;
				AntDataListener listener = new AntDataListener( manager, deviceNumber, 2);
				CalibrationNotifier notifier = (CalibrationNotifier) client. J;
				client. ensureConnected();
				client. sendRequest( "requestManualCalibration", 20001, null, listener);
			}
		} else

		if( cmd. equals( "ant_pwr_auto_zero")) {
			// Enables auto zero on the connected power sensor through the bool_autoZeroEnable
			// bundle flag, with a PowerReporter for the answer; without a sensor the failure is
			// reported as the auto_zero_on state.
			AntSensorManager manager = antManager;
			AntPluginPcc sensor = manager. powerSensor;
			if( sensor == null) {
				manager. reportState( "ant_power", 0, "auto_zero_on", "not connected");
			} else {
				int deviceNumber = sensor. getDeviceNumber();
				AntPlusBikePowerPcc client = manager. powerSensor;
				PowerReporter reporter = new PowerReporter( manager, deviceNumber, "auto_zero_on");
				CalibrationNotifier notifier = (CalibrationNotifier) client. J;
				Bundle bundle = new Bundle();
				bundle. putBoolean( "bool_autoZeroEnable", true);
				client. ensureConnected();
				if( client. L == null && client. M != null) {
					client. t( 210);
				}
				client. M = null;
				client. sendRequest( "requestSetAutoZero", 20002, bundle, reporter);
			}
		} else

		if( ! cmd. equals( "exit") && ( ! cmd. equals( "disconnect") || gpsWriter != null)) {

			// Track commands run here unless the command is exit, or disconnect while no track
			// writer is open.
			if( cmd. equals( "stop_self")) {
				stopSelf();
			} else

			if( cmd. equals( "connect")) {
				// connect runs StartupTask mode 4 and marks an open track with #resuming.
				new StartupTask( this, 4). execute();

				// ------------- Resume Tracking
				if( gpsWriter != null) { writeGpsLine( "#resuming"); }

			} else if( cmd.equals("begin")) {
				logTime("track_begin");

				// begin starts a new track named param1: the previous writer is closed and
				// current_track.gps overwritten, and the name line written first is what finish
				// later reads as the file name, followed by the GPS state and the column legend.
				this.trackName = param1;

				if (param1.length() > 16) {
					this.trackShortName = param1.substring( 0, 16);
				} else {
					this.trackShortName = param1;
				}

				this.lapCount    = 0;
				this.lapTime     = 0L;
				this.lapDistance = 0.0D;
				this.pointCount  = 0;
				Writer writer = this.gpsWriter;
				if( writer != null)
				{
					try {
						writer. close();
					} catch (IOException e) {
						log("track_begin: " + e. toString());
					}
				}
				this.gpsWriter = null;
				try {
					this.gpsWriter = new FileWriter( this.trackFile);
				} catch( IOException e) {
					log("track_begin: " + e. toString());
				}

				writeGpsLine( this.trackName);
				if( gpsEnabled) writeGpsLine( "gps:enabled");
				else            writeGpsLine( "gps:disabled");

				writeGpsLine( "# t lon lat alt acc gps_alt srtm3_alt baro_alt dst spd prs hrt pwr cad tmp");
				// Totals, breaks, laps, the detector and both notification thresholds restart; the
				// tracking server is told trk_begin.
				this.beginTime = (this.currentTime = now());
				this.currentBreak  = 0L;
				this.breakTime     = 0L;
				this.totalDistance = 0.0D;
				this.lastTrackLocation = null;
				detector. reset();
				this.ascentLimitIndex   = 0;
				this.nextAscentNotify   = ascentNotifyInterval;
				this.nextDistanceNotify = distanceNotifyInterval;
				sendTracking( "trk_begin " + trackName);
			} else

			if( cmd. equals( "resume")) {
				resumeTrack();
			} else

			if( cmd. equals( "finish")) {
				// finish logs a summary, renames current_track.gps after the name in its first
				// line, copies the service log beside it and prunes the folder.
				long time_difference = trackTime();
				long total_time = breakTime;
				if( currentBreak >= breakLimit) total_time += currentBreak;

				float  baro_difference = pressure - startPressure;
				double altitude_diff   = currentAltitude() - startAltitude;

				log("");
				logTime( trackName);
				log("");
				log("GPS   Count   = " + gpsCount);
				log("Point Number  = " + pointCount);
				log("Total Time    = ".concat( formatDuration( time_difference)));
				log("Break Time    = ".concat( formatDuration( total_time)));
				log("Distance      = ".concat( String.format(Locale.US, "%.1f km", totalDistance / 1000.0D)));
				log("");
				log(String.format(Locale.US, "Ascent[GPS]  = %.1f m (%.2f)", Double.valueOf( detector. ascent[ 0]), Float.valueOf( GPS_ASCENT_SCALE)));
				log(String.format(Locale.US, "Ascent[SRTM3]= %.1f m (%.2f)", Double.valueOf( detector. ascent[ 1]), Float.valueOf( SRTM3_ASCENT_SCALE)));
				log(String.format(Locale.US, "Ascent[BARO] = %.1f m (%.2f)", Double.valueOf( detector. ascent[ 2]), Float.valueOf( BARO_ASCENT_SCALE)));
				log("");

				log("Calibration Summary");
				log("calibration_count = " + calibrationCount);
				log(String.format(Locale.US, "calibration_delta = %.1f m", Double.valueOf( calibrationDelta)));
				log(String.format(Locale.US, "baro_diff = %.1f hPa / %.1f m", Float.valueOf( baro_difference), Double.valueOf( altitude_diff)));
				log("");

				if( gpsWriter == null) log("track_finsh: gps_writer = null");

				if( trackFile.exists()) {
					String trk_fil_nam;
					try {
						FileReader localFileReader = new FileReader( trackFile);
						trk_fil_nam = new BufferedReader( localFileReader). readLine();
					} catch (IOException e) {
						log( e. toString());
						trk_fil_nam = "track_save";
					}

					// The name has to resolve to a file inside gpsDir for both extensions; a name
					// such as ../x falls back to track_save, as does an unreadable first line.
					trk_fil_nam = trk_fil_nam. trim();

					if( ! isInsideDir( gpsDir, new File( gpsDir, TextUtil. concatStrings( trk_fil_nam, ".gps")))
					 || ! isInsideDir( gpsDir, new File( gpsDir, TextUtil. concatStrings( trk_fil_nam, ".log")))) {
						log( "track_finish: invalid track name " + trk_fil_nam);
						trk_fil_nam = "track_save";
					}

					File gps_file = new File( gpsDir, TextUtil. concatStrings( trk_fil_nam, ".gps"));

					trackFile. renameTo( gps_file);

					File save_file = new File( gpsDir, TextUtil. concatStrings( trk_fil_nam, ".log"));
					File log_file  = serviceLogFile;

					try
					{
						// Copies the service log in 1 KB blocks until read returns -1.
						FileInputStream in   = new FileInputStream( log_file);
						FileOutputStream out = new FileOutputStream( save_file);
						byte[] buffer = new byte[1024];
						while (true)
						{
							int readBytes = in.read( buffer);
							if (readBytes == -1) {
								break;
							}
							out.write( buffer, 0, readBytes);
						}
						in.close();
						out.close();
					}
					catch (IOException e)
					{
						log("copy_file: " + e.toString() );
					}

					// keep the 50 newest files
					File[] files = gpsDir. listFiles();
					// Deletes the first files beyond 50 in FileSortComparator order, sparing any
					// whose name begins with current_track; with 53 files the first 3 are
					// candidates.
					Arrays. sort( files, new FileSortComparator( 6));
					int excess = files.length - 50;
					for( int i4 = 0; i4 < excess; i4++)
					{
						if( ! files[ i4].getName().startsWith( "current_track")) files[ i4].delete();
					}
				}

				sendTracking( "trk_finish");

				// Clears the name and drops the writer, so the status reads stopped.
				this.trackName      = "";
				this.trackShortName = "";
				this.gpsWriter      = null;

				updateStatus();
			} else
			if( cmd. equals( "stop")) {
				// stop records the stop time in the file and closes the writer; a later start
				// reopens the same file for appending.
				this.stopTime = this.currentTime;
				writeGpsLine( "#stop  " + this.currentTime);
				Writer writer = this.gpsWriter;
				if( writer != null) {
					try {
						writer. close();
					} catch( Exception e) { }
				}
				this.gpsWriter = null;
				updateNotification();
			} else

			if( cmd. equals( "start")) {
				// start with param1 indoor switches to indoor mode at the fixed speed param2 in
				// m/s and turns off elevation downloads.
				if( param1. equals( "indoor")) {
					indoorMode  = true;
					courseIndex = -1;

					float indoor_speed = Float.parseFloat( param2);
					indoorSpeed = indoor_speed;
					sensorSpeed = indoor_speed;

					log(String.format(Locale.US, "indoor_fixed_speed = %.2f m/s", indoor_speed));

					srtm3. downloadEnabled = false;
				}

				// Reopens current_track.gps for appending when no writer is open; without the file
				// nothing can be recorded and a toast says so.
				if( gpsWriter == null) {
					if( ! trackFile.exists()) {
						showToast("GPS FILE NOT EXISTING");
					} else {
						try {
							gpsWriter = new FileWriter( trackFile, true);
						} catch ( IOException e) {
							log("ERROR start: " + e.toString() );
						}
					}
				}

				this.stopTime = 0L;

				// Empties the location batch, zeroes the elevation loader's counters and scratch
				// values and forgets the current location before the start is marked in the file.
				LocationBatch batch = this.locationBatch;
				batch. count = 0;
				batch. speed = -9999.0F;

				Srtm3Loader loader = this.srtm3;
				loader. counter     = 0;
				loader. lastValue   = 0.0D;
				loader. noDataValue = -9999.0D;
				for( int i4 = 0; i4 < loader.scratch.length; i4++) {
					loader.scratch[i4] = 0.0D;
				}
				this.currentLocation = null;

				writeGpsLine( "#start " + currentTime);
				heartRateSum = 0;

				updateNotification();
			} else

			if( cmd. equals( "lap")) {
				// lap plays signal 7 and marks the lap in the file.
				playSignal( 7);
				writeGpsLine( "#lap");
			}
		} else {
			// Final status before the service stops itself.
			updateStatus();
			sendTracking( "service_stop");
			stopSelf();
		}

		updateNotification();
		return START_STICKY;
	}

	@Override
	public final void onTaskRemoved(Intent intent)
	{
		logTime("onTaskRemoved");
		super.onTaskRemoved(intent);
	}

	/**
	 * Logs only when the trim level changes.
	 */
	@Override
	public final void onTrimMemory(int level)
	{
		if( level != this.trimLevel) logTime("onTrimMemory  level = " + level);
		this.trimLevel = level;
		super.onTrimMemory( level);
	}

	/**
	 * Announces an event to live tracking only with network, live tracking switched on and a
	 * tracking name. It clears trackingActive before starting TrackingSendTask mode 0, so
	 * sendPosition sends trk_begin instead of positions until trackingActive is set again.
	 */
	public final void sendTracking(String message)
	{
		if (!networkAvailable)
			return;
		if (!liveTracking)
			return;
		if (trackingName.equals(""))
			return;
		synchronized (this)
		{
			logTime("tracking: " + message);
		}
		trackingActive = false;
		new TrackingSendTask(this, message, 0).execute();
	}

	/**
	 * Sends one position to live tracking. Altitude is SRTM3 when enabled and known, else GPS, and
	 * a known barometric altitude overrides both when the barometer is used; with none known
	 * nothing happens. A position goes out first, then whenever it lies at least 30 m from or 5 s
	 * after the last sent one, so a point 12 m and 6 s on is sent. The location and time are
	 * recorded even when network or name prevented sending.
	 */
	public final void sendPosition(String source, long time, Location location, double gpsAltitude, double srtm3Altitude,
			double baroAltitude, float sensorValue, double distance, double pressureValue, int heartRateValue)
	{
		double longitude = location.getLongitude();
		double latitude  = location.getLatitude();
		float  accuracy  = location.getAccuracy();
		double altitude  = srtm3Altitude;
		if (!useSrtm3 || altitude == -9999.0)
			altitude = gpsAltitude;
		if (useBarometer && baroAltitude != -9999.0)
			altitude = baroAltitude;
		if (altitude == -9999.0)
			return;
		Location last = lastSentLocation;
		double dist;
		double delta_time;
		if (last != null)
		{
			dist = location.distanceTo(last);
			delta_time = time - lastSentTime;
		}
		else
		{
			dist = 0.0;
			delta_time = 0.0;
		}
		// send at most every 30 m or 5 seconds
		if ((lastSentLocation == null) || (dist >= 30.0) || (delta_time >= 5000.0))
		{
			if (networkAvailable && !trackingName.equals(""))
			{
				if (!trackingActive)
				{
					sendTracking("trk_begin " + trackName);
				}
				else
				{
					// The line carries name, version, source, time in seconds, position, altitude,
					// accuracy, sensor value, distance, pressure, heart rate and temperature,
					// space-separated, and goes out in TrackingSendTask mode 1.
					long seconds = time / 1000L;
					String line = String.format(Locale.US, "%s %s %s %d %.6f %.6f %.1f %.2f %.2f %.1f %.1f %d %.1f",
							trackingName, appVersion, source, seconds, longitude, latitude, altitude, accuracy,
							sensorValue, distance, pressureValue, heartRateValue, temperature);
					new TrackingSendTask(this, line, 1).execute();
				}
			}
			lastSentLocation = location;
			lastSentTime = time;
		}
	}

	/**
	 * Shows a short toast in white text on grey with a white border through ToastBuilder.
	 */
	public final void showToast(String text)
	{
		ToastBuilder builder = new ToastBuilder(getBaseContext(), text);
		builder. textColor     = 0xFFFFFFFF;
		builder. gradientStart = 0xFF777777;
		builder. gradientEnd   = 0xFF777777;
		builder. borderColor   = 0xFFFFFFFF;
		Toast toast = builder. makeToast();
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Decides whether ANT+ can be used by looking up four packages: the plugins, radio, hal and
	 * usb packages. Plugins and radio are both required, plus either hal or a connected USB device
	 * whose product name contains ANT; the USB devices are searched only when hal is missing.
	 * Success creates the AntSensorManager and starts all scans; failure leaves antManager null,
	 * which onStartCommand checks before any ant_ command.
	 */
	public final void checkAnt()
	{
		PackageManager packageManager = getPackageManager();
		boolean ant_plugins;
		try
		{
			ant_plugins = packageManager.getPackageInfo("com.dsi.ant.plugins.antplus", 0) != null;
		}
		catch (Exception e) { ant_plugins = false; }
		boolean ant_radio;
		try
		{
			ant_radio = packageManager.getPackageInfo("com.dsi.ant.service.socket", 0) != null;
		}
		catch (Exception e) { ant_radio = false; }
		boolean ant_hal;
		try
		{
			ant_hal = packageManager.getPackageInfo("com.dsi.ant.server", 0) != null;
		}
		catch (Exception e) { ant_hal = false; }
		boolean ant_usb;
		try
		{
			ant_usb = packageManager.getPackageInfo("com.dsi.ant.usbservice", 0) != null;
		}
		catch (Exception e) { ant_usb = false; }
		log("ant_plugins = " + ant_plugins);
		log("ant_radio   = " + ant_radio);
		log("ant_hal     = " + ant_hal);
		log("ant_usb     = " + ant_usb);

		// without ANT hal an ANT usb stick is required
		boolean usb_stick = false;
		if (ant_plugins && ant_radio && !ant_hal && ant_usb)
		{
			HashMap<String, UsbDevice> deviceList = ((UsbManager) getSystemService(Context.USB_SERVICE)).getDeviceList();
			Iterator<UsbDevice> iterator = deviceList.values().iterator();
			log( "USB Devices: " + deviceList.size());
			while (iterator.hasNext())
			{
				UsbDevice device = iterator.next();
				log(device.getDeviceName());
				log("Product Name:  " + device.getProductName());
				log("Manufacturer:  " + device.getManufacturerName());
				log("Vendor Id:     " + device.getVendorId());
				log("Product Id:    " + device.getProductId());
				log("");
				if (device.getProductName() != null && device.getProductName().indexOf("ANT") != -1)
				{
					usb_stick = true;
					break;
				}
			}
		}
		if (ant_plugins && ant_radio && (ant_hal || usb_stick))
		{
			log("ANT+ AVAILABLE.");
			deviceMessage("ant", "", "available", "INSTALLED");
			this.antManager = new AntSensorManager(this, this);
			this.antManager. startScans( "all");
			return;
		}
		log("ANT+ NOT AVAILABLE.");
		deviceMessage("ant", "0", "unavailable", "NOT INSTALLED");
	}

	/**
	 * Compares canonical paths, which resolve .. and symbolic links, and requires a separator
	 * after the base, so gps2/x or the folder itself do not count as inside gps; a path that
	 * cannot be resolved counts as outside.
	 */
	private static boolean isInsideDir(File dir, File file)
	{
		try
		{
			String base = dir.getCanonicalPath();
			String path = file.getCanonicalPath();
			return path.startsWith(base + File.separator);
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/**
	 * Picks the ascent total in the same order as sendPosition picks altitude: barometer, then
	 * SRTM3, then GPS, by the settings alone.
	 */
	public final double currentAscent()
	{
		PeakDetector detector = peakDetector;
		if (useBarometer)
			return detector.ascent[2];
		if (useSrtm3)
			return detector.ascent[1];
		return detector.ascent[0];
	}

	/**
	 * Moving time: elapsed time minus ended breaks, minus the running pause once it counts as a
	 * break, and never below 0. For example 3,600,000 ms elapsed with 600,000 ms of breaks and a
	 * 5,000 ms pause under a 10,000 ms limit gives 3,000,000 ms.
	 */
	public final long trackTime()
	{
		long time = this.currentTime - this.beginTime - this.breakTime;
		if (this.currentBreak >= this.breakLimit)
			time -= this.currentBreak;
		return time < 0L ? 0L : time;
	}

	/**
	 * Rebroadcasts the GPS, ANT+ and connected Bluetooth heart rate, power and cadence states,
	 * then reopens current_track.gps in append mode after closing any open writer.
	 */
	public final void resumeTrack()
	{
		logTime("RESUME: " + trackShortName);
		log("");

		deviceMessage( "gps", "", (gpsAvailable) ? "available" : "unavailable", "resume");

		AntSensorManager manager = antManager;
		if( manager != null) manager. reportAllStates();

		if( ! btHrate. deviceAddress. equals( "") ) deviceMessage( "bt_hrate", btHrate. deviceAddress, "available", btHrate. pendingAddress);
		if( ! btPower. deviceAddress. equals( "") ) deviceMessage( "bt_power", btPower. deviceAddress, "available", btPower. pendingAddress);
		if( ! btCadence. deviceAddress. equals( "") ) deviceMessage( "bt_cadence", btCadence. deviceAddress, "available", btCadence. pendingAddress);

		// Resume Tracking
		Writer writer = gpsWriter;
		if (writer != null)
		{
			try
			{
				writer.close();
			}
			catch (IOException e1)
			{
				log("track_resume: " + e1.toString() );
			}
		}
		gpsWriter = null;
		try
		{
			gpsWriter = new FileWriter(trackFile, true);
		}
		catch (IOException e1)
		{
			log("track_resume: " + e1.toString() );
		}
	}

	/**
	 * Forwards a Bluetooth session event as a device message. On available it shows the device
	 * name, using the saved heart rate name for heart rate sensors, with the retry count after a
	 * reconnect; the sound plays only for a connection without retries.
	 */
	public final void onBtDeviceMessage(BleSensorSession aSession, String aDeviceType, String aDeviceName, String aState, String aReason, int aSound)
	{
		deviceMessage(aDeviceType, aDeviceName, aState, aReason);

		if (aState. equals( "available")) {
			int retries = aSession. retryCount;

			if( aDeviceType. equals( "bt_hrate") && ! btHrateName. equals( "") ) {
				aDeviceName = btHrateName;
			}

			if( retries > 0) {
				showToast( aDeviceName + " " + retries);
			} else {
				showToast( aDeviceName);
				if( aSound != -1 && retries == 0) playSignal( aSound);
			}
		} else if( aState.equals("disconnected")) {
			showToast( "Disconnecting");
		}
	}

	/**
	 * Five-slot moving average like addPower, rounded to a whole value though stored as a float.
	 */
	public final void addCadence(float value)
	{
		now();
		int count = cadenceCount;
		float[] buffer = cadenceBuffer;
		int index = count % buffer.length;
		float sum = cadenceSum = cadenceSum + value - buffer[index];
		buffer[index] = value;
		int newCount = count + 1;
		cadenceCount = newCount;
		cadence = (int) (sum / (newCount >= buffer.length ? buffer.length : newCount) + 0.5F);
	}

	/**
	 * Logs a device event and broadcasts it as STRACKS_UPDATE_DEVICE_MESSAGE with extras device,
	 * name, msg and val; the reason USER_CANCELLED is shortened to user.
	 */
	public final void deviceMessage(String aDeviceType, String aDeviceName, String aState, String aReason)
	{
		if( aReason != null && aReason. equals( "USER_CANCELLED")) aReason = "user";

		log("");
		logTime("device message");
		if( aDeviceName != null && ! aDeviceName. equals("") ) {
			log( aDeviceType + " " + aDeviceName + " " + aState + " " + aReason);
		} else {
			log( aDeviceType + " " + aState + " " + aReason);
		}

		Intent localIntent = new Intent( "STRACKS_UPDATE_DEVICE_MESSAGE");

		localIntent. putExtra( "device", aDeviceType);
		localIntent. putExtra( "name",   aDeviceName);
		localIntent. putExtra( "msg",    aState);
		localIntent. putExtra( "val",    aReason);

		sendBroadcast( localIntent);
	}
}
