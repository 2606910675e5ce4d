/*
 * Shared activity-level helpers that a concrete screen builds on, working on settings and UI
 * fields declared in the superclass. Settings flow in three steps: readConfig loads every value
 * from the "sTracksPrefsFile" preferences. When the stored version code differs from the running
 * one, it hands off to resetConfig. resetConfig in turn calls writeConfig(true), which persists
 * the values and pushes a subset to DataService as an "update_config" command through
 * sendServiceCommand. Other methods log to logcat and an optional file, start sub-activities with
 * extras built from the same fields, load waypoint files into the map overlay, drive the progress
 * screen and format durations.
 */
package com.cyratia.stracks;

import app.dialog.SimpleDialogFragment;
import app.dialog.DelayedLayoutRunnable;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

import app.track.Waypoint;

import com.cyratia.activity.TrackListActivity;
import com.cyratia.activity.WayPointMapActivity;
import com.cyratia.service.DataService;
import com.cyratia.share.activity.FileViewerActivity;
import com.cyratia.share.activity.WebViewActivity;
import com.cyratia.share.activity.ActivityTask;

import compat.LocationSink;

import app.handlers.ProgressRotateAnimation;
import app.handlers.AnimationEndListener;
import app.handlers.WptFileFilter;
import app.handlers.TextUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Both handleActivityIntent and readWaypoints cast this object, so at runtime it must be an
 * sTracksInit and an sTracksDialog or those calls throw ClassCastException.
 */
public abstract class sTracksBasic extends sTracksRoot {

  /**
   * Scales by densityDpi / 160 and adds 0.5 before the int cast, so non-negative results round to
   * the nearest pixel: at 480 dpi, 10.3 dp gives 30.9 + 0.5 = 31.4, which becomes 31.
   */
  public final int dpToPx(float dp) {
    // Converting dp to px.
    final int px = (int)(getResources().getDisplayMetrics().densityDpi / 160f * dp + 0.5);
    return px;
  }

  /**
   * Returns true as soon as a running service's class name equals DataService's fully qualified
   * name. If no entry matches, including when the list is empty, it returns false.
   */
  public final boolean checkDataService() {
    log("");
    log("checkDataService");
    final String data_service_class = DataService.class.getName();
    boolean found = false;
    final ActivityManager ac = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
    final List<RunningServiceInfo> services = ac.getRunningServices(Integer.MAX_VALUE);  // including services of other processes.
    log("services: " + services.size());
    for (final RunningServiceInfo rs : services) {
      // Entries whose class name starts with this prefix are only logged. They never affect the
      // result.
      if (rs.service.getClassName().startsWith("com.dsi.ant")) {
        log(rs.service.getClassName());  // log ANT+ service
      }
      if (data_service_class.equals(rs.service.getClassName())) {
        found = true;
        break;
      }
    }
    log("service_running = " + found);
    return found;
  }

  /**
   * Returns false and starts nothing when the intent carries no data URI. Otherwise it hands the
   * URI and the intent's action to a background ActivityTask and returns true at once, before the
   * task has finished.
   */
  public final boolean handleActivityIntent(final Intent intent) {
    log("hendleActivityIntent");
    final Uri data_uri = intent.getData();
    final String scheme = intent.getAction();
    if (data_uri == null) {
      log("data_uri = null");
      log("");
      return false;
    }
    final ActivityTask task = new ActivityTask((sTracksInit)this, data_uri, scheme, 3);
    task.start();
    return true;
  }

  // ************************************************************************

  public final void log(final String msg) {
    // Null and empty messages are replaced by a single space, so logcat always gets a non-empty
    // line and the file gets a blank-looking line for them.
    String msg2 = msg;
    if (msg2 == null || msg2.equals("")) msg2 = " ";
    Log.v("sTracks", msg2);
    // File logging is optional: with no writer, only logcat receives the message.
    if (logWriter == null) return;
    // Each line is flushed immediately so the file stays current if the process dies. A write
    // failure drops only that message, and the next call tries again.
    try {
      if (msg2.length() > 0) logWriter.write(msg2);
      logWriter.newLine();
      logWriter.flush();
    } catch (final IOException e) {
      return;
    }
  }

  public final void logFormatted(final String format, final Object... args) {
    log(format(format, args));
  }

  public final void logFile(final File f, final String desc) {
    // A null file is logged as "desc: null". A null desc would throw here and in the other branch.
    if (f == null) log(desc.concat(": null"));
    else {
      log(new StringBuilder(desc).append( ": ").append(f.getPath()).toString());
    }
  }

  @Override
  public void initWindow() {
    {
      final Window w = getWindow();
    }
  }

  @Override
  public final void vibrate() {
    final Vibrator vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {  // Android >= 8.0
      vib.vibrate(LocationSink.oneShot(50));
    } else {
      vib.vibrate(50);
    }
  }

  /**
   * Lets the system choose the handler for the URL. startActivity throws if nothing can handle it,
   * and no exception is caught here.
   */
  public final void openUrl(final String url) {
    final Intent i = new Intent(Intent.ACTION_VIEW);
    i.setData(Uri.parse(url));
    startActivity(i);
  }

  /**
   * Returns def and shows a message naming the bad text when parsing fails. For example, "abc"
   * shows INVALID VALUE   'abc' and returns def. Float.parseFloat ignores surrounding whitespace
   * and accepts forms like "1e3" (1000.0). A null s throws before parsing.
   */
  public final float parseFloatOrDefault(final CharSequence s, final float def) {
    float v = def;
    final String st = s.toString();
    try {
      v = Float.parseFloat(st);
    } catch (final NumberFormatException e) {
      final String msg = new StringBuilder("INVALID VALUE   '").append(st).append("'").toString();
      showMessage(msg);
    }
    return v;
  }

  /**
   * Same contract as parseFloatOrDefault, but Integer.parseInt is stricter. " 12" and "12.5" both
   * fail, show the message and yield def.
   */
  public final int parseIntOrDefault(final CharSequence s, final int def) {
    int v = def;
    final String st = s.toString();
    try {
      v = Integer.parseInt(st);
    } catch (final NumberFormatException e) {
      final String msg = new StringBuilder("INVALID VALUE   '").append(st).append("'").toString();
      showMessage(msg);
    }
    return v;
  }

  /**
   * Packs settings, credentials, folders and positions into extras for WayPointMapActivity. Its
   * result comes back under request code 9003. A null name throws at the equals check.
   */
  public final void openWaypointEditor(final String name, final boolean isnew) {
    final Bundle b = new Bundle();
    int zoom = 15;
    final String srtm3_path = srtm3Folder.getPath();
    String maps_path = mapsFolder.getPath();
    // The external maps folder is used only when the setting is on and the folder exists.
    // Otherwise the internal mapsFolder path is kept.
    if (mapExternalSd && externalMapsFolder != null) maps_path = externalMapsFolder.getPath();
    Location loc = lastKnownLocation;
    // A last fix is preferred over the last known location. When both are null, the three
    // waypoint_* coordinate extras are left out, so the receiver must cope with missing keys.
    if (lastFixLocation != null) loc = lastFixLocation;
    final String wname = name;
    // Opening the "Home" waypoint zooms one step closer (16) than any other name (15).
    if (wname.equals("Home")) zoom = 16;
    b.putBoolean("waypoint_developer_mode", sTracksRoot.developerMode);
    b.putString("waypoint_language", language);
    b.putString("waypoint_xserver_host", xserverHost);
    b.putString("waypoint_srtm3_url", xserverHost + "/local/data/SRTM3/all");
    b.putString("waypoint_srtm3_path", srtm3_path);
    b.putString("waypoint_maps_path", maps_path);
    b.putString("waypoint_name", wname);
    b.putString("waypoint_user", userName);
    b.putString("waypoint_password", password);
    b.putBoolean("waypoint_new", isnew);
    b.putInt("waypoint_zoom", zoom);
    if (loc != null) {
      final double lon = loc.getLongitude();
      final double lat = loc.getLatitude();
      final double alt = loc.getAltitude();
      b.putDouble("waypoint_latitude", lat);
      b.putDouble("waypoint_longitude", lon);
      b.putDouble("waypoint_altitude", alt);
    }
    // Home coordinates are sent only once a Home waypoint has set homeLocation, for example via
    // readWaypoints.
    if (homeLocation != null) {
      final double home_lon = homeLocation.getLongitude();
      final double home_lat = homeLocation.getLatitude();
      final double home_alt = homeLocation.getAltitude();
      b.putDouble("waypoint_home_latitude", home_lat);
      b.putDouble("waypoint_home_longitude", home_lon);
      b.putDouble("waypoint_home_altitude", home_alt);
    }
    final Intent i = new Intent(this, WayPointMapActivity.class);
    i.putExtras(b);
    startActivityForResult(i, 9003);
  }

  /**
   * i indexes the 16 sound slots, and an index outside the arrays throws. A slot set to "tts" is
   * turned into a spoken name built from its label, with spaces replaced by colons. A label "Lap
   * time" becomes "tts:Lap:time". Any other URI is passed through unchanged.
   */
  public final void playSoundSlot(final int i) {
    String name;
    if (soundUris[i].equals("tts")) {
      String s = sTracksRoot.soundLabels[i];
      s = s.replace(" ", ":");
      name = "tts:" + s;
    } else {
      name = soundUris[i];
    }
    playSound(name, soundVolume);
  }

  /**
   * Nothing is sent when the soundVolume field is zero or negative, or when name is "silent" or
   * empty. The volume argument is only forwarded to the service, as a string.
   */
  public final void playSound(final String name, final int volume) {
    if (soundVolume <= 0) return;
    if (name.equals("silent")) return;
    if (name.equals("")) return;
    sendServiceCommand("sound", name, "" + volume);
  }

  /**
   * Every value falls back to a default when its key is absent, so a first run gets defaults and
   * versionCodeOld 0. Because 0 differs from versionCode, a first run always ends in
   * resetConfig(0).
   */
  public final void readConfig() {
    log("");
    log("read_config");
    final SharedPreferences prefs = getSharedPreferences("sTracksPrefsFile", MODE_PRIVATE);
    // The release-notes flag is read once and cleared at once with commit(), which writes
    // synchronously. The notes therefore open at most once for each time the flag is set.
    openReleaseNotes = prefs.getBoolean("release_notes", false);
    log("open_release_notes = " + openReleaseNotes);
    SharedPreferences.Editor ed = prefs.edit();
    ed.putBoolean("release_notes", false);
    ed.commit();
    serverHost = prefs.getString("server_host", sTracksRoot.serverHosts[0]);
    log("server_host = " + serverHost);
    developerHost = prefs.getString("developer_host", sTracksRoot.developerHosts[0]);
    log("developer_host = " + developerHost);
    // The update host follows developerMode: the developer host when it is on, the server host
    // otherwise.
    if (updateChecker != null) {
      if (sTracksRoot.developerMode)
        updateChecker.setUpdateHost(developerHost);
      else
        updateChecker.setUpdateHost(serverHost);
    }
    xserverHost = prefs.getString("xserver_host", sTracksRoot.xserverHosts[0]);
    log("xserver_host = " + xserverHost);
    userName = prefs.getString("user", "");
    log("stracks_user_name = " + userName);
    if (updateChecker != null && ! userName.equals("")) updateChecker.userName = userName;
    password = prefs.getString("password", "");
    // Secrets are logged only as "****" or empty, never in clear text.
    log("password = " + (password.equals("") ? "" : "****"));
    log("");
    stravaUser = prefs.getString("strava_user", "");
    log("strava_user = " + stravaUser);
    stravaAccessToken = prefs.getString("strava_access_token", "");
    log("strava_access_token = " + (stravaAccessToken.equals("") ? "" : "****"));
    stravaRefreshToken = prefs.getString("strava_refresh_token", "");
    log("strava_refresh_token = " + (stravaRefreshToken.equals("") ? "" : "****"));
    stravaExpiresAt = prefs.getLong("strava_expires_at", 0);
    // The expiry is stored in seconds and multiplied by 1000 because SimpleDateFormat expects
    // milliseconds. A value of 0 or less logs an empty string.
    String ts = stravaExpiresAt > 0 ? new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(stravaExpiresAt * 1000) : "";
    log("strava_expires_at = " + ts);
    // Without a refresh token, all four OAuth values are cleared together, so the client is never
    // left with a partial session.
    if (stravaRefreshToken.equals("")) {
      stravaUser = "";
      stravaAccessToken = "";
      stravaRefreshToken = "";
      stravaExpiresAt = 0;
    }
    stravaClient.accessToken = stravaAccessToken;
    stravaClient.refreshToken = stravaRefreshToken;
    stravaClient.expiresAt = stravaExpiresAt;
    // Three session slots, each a token and expiry pair, loaded under numbered keys 0 to 2.
    for (int i = 0; i < 3; i++) {
      gmapSessionTokens[i] = prefs.getString("gmap_session_token" + i, "");
      log("gmap_session_token" + i + " = " + (gmapSessionTokens[i].equals("") ? "" : "****"));
      gmapSessionExpiry[i] = prefs.getLong("gmap_session_expiry" + i, 0);
      log("gmap_session_expiry" + i + " = " + gmapSessionExpiry[i]);
    }
    log("");
    versionCodeOld = prefs.getInt("version_code", 0);
    log("version_code_old = " + versionCodeOld);
    // The stored build time is only logged. It is not kept in a field.
    long build_time = prefs.getLong("build_time", 0);
    ts = build_time > 0 ? new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(build_time * 1000) : "";
    log("build_time = " + ts);
    accuracyFilter = prefs.getFloat("accuracy_filter", defaultAccuracyFilter);
    log("accuracy_filter = " + accuracyFilter);
    ascentEps = prefs.getFloat("ascent_eps", defaultAscentEps);
    log("ascent_eps = " + ascentEps);
    pointMinDist = prefs.getFloat("point_mindist", defaultPointMinDist);
    log("point_mindist = " + pointMinDist);
    breakLimit = prefs.getLong("break_limit", defaultBreakLimit);
    log("break_limit = " + breakLimit);
    trackSimplifyEps = prefs.getFloat("track_simplify_eps", defaultTrackSimplifyEps);
    log("track_simplify_eps = " + trackSimplifyEps);
    trackSimplifyBound = prefs.getInt("track_simplify_bound", defaultTrackSimplifyBound);
    log("track_simplify_bound = " + trackSimplifyBound);
    displayTimeout = prefs.getLong("display_timeout", 0);
    log("display_timeout = " + displayTimeout);
    displayBrightness = prefs.getInt("display_brightness", 0);
    log("display_brightness = " + displayBrightness);
    trackAutoStart = prefs.getBoolean("track_auto_start", false);
    log("track_auto_start = " + trackAutoStart);
    srtm3CalibrationDist = prefs.getFloat("srtm3_calibration_dist", srtm3CalibrationDist);
    log("srtm3_calibration_dist = " + srtm3CalibrationDist);
    dialogStyle = prefs.getInt("dialog_style", defaultDialogStyle);
    // The loaded style is also pushed into SimpleDialogFragment.defaultTheme, so dialogs created
    // afterwards use it.
    SimpleDialogFragment.defaultTheme = dialogStyle;
    int dialogDefault = SimpleDialogFragment.defaultTheme;
    log("dialog_style = " + dialogStyle);
    menuStyle = prefs.getInt("menu_style", defaultMenuStyle);
    log("menu_style = " + menuStyle);
    setLanguage(prefs.getString("language", defaultLanguage));
    log("language = " + language);
    unitSystem = prefs.getInt("unit_system", 0);
    log("unit_system = " + unitSystem);
    useBarometerAltitude = prefs.getBoolean("use_barometer_altitude", true);
    log("use_barometer_altitude = " + useBarometerAltitude);
    useSrtm3Altitude = prefs.getBoolean("use_srtm3_altitude", true);
    log("use_srtm3_altitude = " + useSrtm3Altitude);
    liveTracking = prefs.getBoolean("live_tracking", true);
    log("live_tracking = " + liveTracking);
    showHelpButtons = prefs.getBoolean("show_help_buttons", true);
    log("show_help_buttons = " + showHelpButtons);
    mapTileSource = prefs.getString("map_tile_source", defaultMapTileSource);
    log("map_tile_source = " + mapTileSource);
    mapShowWaypoints = prefs.getBoolean("map_show_waypoints", false);
    log("map_show_waypoints = " + mapShowWaypoints);
    mapSrtm3Points = prefs.getBoolean("map_srtm3_points", false);
    log("map_srtm3_points = " + mapSrtm3Points);
    mapCalibrationPoints = prefs.getBoolean("map_calibration_points", false);
    log("map_calibration_points = " + mapCalibrationPoints);
    mapTrackWidth = prefs.getInt("map_track_width", defaultMapTrackWidth);
    log("map_track_width = " + mapTrackWidth);
    mapPointWidth = prefs.getInt("map_point_width", defaultMapPointWidth);
    log("map_point_width = " + mapPointWidth);
    mapTrackColor = prefs.getInt("map_track_color", defaultMapTrackColor);
    log("map_track_color = " + mapTrackColor);
    mapCourseWidth = prefs.getInt("map_course_width", defaultMapCourseWidth);
    log("map_course_width = " + mapCourseWidth);
    mapCourseColor = prefs.getInt("map_course_color", defaultMapCourseColor);
    log("map_course_color = " + mapCourseColor);
    mapExternalSd = prefs.getBoolean("map_external_sd", false);
    log("map_external_sd = " + mapExternalSd);
    log("");
    soundVolume = prefs.getInt("acoustic_signals_volume", defaultSoundVolume);
    log("acoustic_signals_volume = " + soundVolume);
    // Each of the 16 slots has a display name and a URI. Both fall back to the matching entry of
    // the default arrays.
    for (int i = 0; i < 16; i++) {
      soundNames[i] = prefs.getString(TextUtil.concatInt("sound_name", i), defaultSoundNames[i]);
      soundUris[i] = prefs.getString(TextUtil.concatInt("sound_uri", i), defaultSoundUris[i]);
      log(format("%2d %s  %s/%s", i, sTracksRoot.soundLabels[i], soundNames[i], soundUris[i]));
    }
    log("");
    for (int i = 0; i < 3; i++) {
      ascentLimits[i] = prefs.getInt(TextUtil.concatInt("ascent_limit", i), defaultAscentLimits[i]);
      log("ascent_limit" + i + " = " + ascentLimits[i]);
    }
    ascentNotifyInterval = prefs.getInt("ascent_notify_interval", defaultAscentNotifyInterval);
    log("ascent_notify_interval = " + ascentNotifyInterval);
    distanceNotifyInterval = prefs.getInt("distance_notify_interval", defaultDistanceNotifyInterval);
    log("distance_notify_interval = " + distanceNotifyInterval);
    log("");
    // Slot 0 always becomes "ECG"/"ecg" unless the user set it to "silent". No other choice for
    // that slot survives a reload.
    if (! soundUris[0].equals("silent")) {
      soundNames[0] = "ECG";
      soundUris[0] = "ecg";
    }
    // lap intervals
    lapAutoMode = prefs.getInt("lap_auto_mode", lapAutoMode);
    log("lap_auto_mode = " + lapAutoMode);
    lapAutoTime = prefs.getInt("lap_auto_time", lapAutoTime);
    log("lap_auto_time = " + lapAutoTime);
    lapAutoDist = prefs.getInt("lap_auto_dist", lapAutoDist);
    log("lap_auto_dist = " + lapAutoDist);
    trackLabels1 = prefs.getString("track_labels1", defaultTrackLabels1);
    log("track_labels1 = " + trackLabels1);
    trackLabels2 = prefs.getString("track_labels2", defaultTrackLabels2);
    log("track_labels2 = " + trackLabels2);
    trackLabels3 = prefs.getString("track_labels3", defaultTrackLabels3);
    log("track_labels3 = " + trackLabels3);
    homeLocRemind = prefs.getBoolean("home_loc_remind", true);
    log("home_loc_remind = " + homeLocRemind);
    permissionsRemind = prefs.getBoolean("permissions_remind", true);
    log("permissions_remind = " + permissionsRemind);
    btHrateAutoConnect = prefs.getBoolean("bt_hrate_auto_connect", true);
    log("bt_hrate_auto_connect = " + btHrateAutoConnect);
    btPowerAutoConnect = prefs.getBoolean("bt_power_auto_connect", true);
    log("bt_power_auto_connect = " + btPowerAutoConnect);
    btCadenceAutoConnect = prefs.getBoolean("bt_cadence_auto_connect", true);
    log("bt_cadence_auto_connect = " + btCadenceAutoConnect);
    btTempAutoConnect = prefs.getBoolean("bt_temp_auto_connect", true);
    log("bt_temp_auto_connect = " + btTempAutoConnect);
    btFitnessAutoConnect = prefs.getBoolean("bt_fitness_auto_connect", true);
    log("bt_fitness_auto_connect = " + btFitnessAutoConnect);
    btHrateConnectName = prefs.getString("bt_hrate_connect_name", "");
    log("bt_hrate_connect_name = " + btHrateConnectName);
    btPowerConnectName = prefs.getString("bt_power_connect_name", "");
    log("bt_power_connect_name = " + btPowerConnectName);
    btCadenceConnectName = prefs.getString("bt_cadence_connect_name", "");
    log("bt_cadence_connect_name = " + btCadenceConnectName);
    btTempConnectName = prefs.getString("bt_temp_connect_name", "");
    log("bt_temp_connect_name = " + btTempConnectName);
    btFitnessConnectName = prefs.getString("bt_fitness_connect_name", "");
    log("bt_fitness_connect_name = " + btFitnessConnectName);
    btHrateConnectAddress = prefs.getString("bt_hrate_connect_address", "");
    log("bt_hrate_connect_address = " + btHrateConnectAddress);
    btPowerConnectAddress = prefs.getString("bt_power_connect_address", "");
    log("bt_power_connect_address = " + btPowerConnectAddress);
    btCadenceConnectAddress = prefs.getString("bt_cadence_connect_address", "");
    log("bt_cadence_connect_address = " + btCadenceConnectAddress);
    btTempConnectAddress = prefs.getString("bt_temp_connect_address", "");
    log("bt_temp_connect_address = " + btTempConnectAddress);
    btFitnessConnectAddress = prefs.getString("bt_fitness_connect_address", "");
    log("bt_fitness_connect_address = " + btFitnessConnectAddress);
    antHrateConnectName = prefs.getString("ant_hrate_connect_name", "");
    log("ant_hrate_connect_name  = " + antHrateConnectName);
    antPowerConnectName = prefs.getString("ant_power_connect_name", "");
    log("ant_power_connect_name  = " + antPowerConnectName);
    antCadenceConnectName = prefs.getString("ant_cadence_connect_name", "");
    log("ant_cadence_connect_name  = " + antCadenceConnectName);
    antTempConnectName = prefs.getString("ant_temp_connect_name", "");
    log("ant_temp_connect_name  = " + antTempConnectName);
    extraUrl = prefs.getString("extra_url", "");
    log("extra_url  = " + extraUrl);
    userBirthDate = prefs.getLong("user_birth_date", 0);
    logFormatted("user_birth_date = %d", userBirthDate);
    userBodyHeight = prefs.getFloat("user_body_height", 180);
    logFormatted("user_body_height = %.2f", userBodyHeight);
    userBodyWeight = prefs.getFloat("user_body_weight", 70);
    logFormatted("user_body_weight = %.2f", userBodyWeight);
    userHrateMax = prefs.getInt("user_hrate_max", 180);
    logFormatted("user_hrate_max = %d", userHrateMax);
    userHrateLimit = prefs.getInt("user_hrate_limit", 160);
    logFormatted("user_hrate_limit = %d", userHrateLimit);
    hrvRecordingInterval = prefs.getInt("hrv_recording_interval", 120);
    logFormatted("hrv_recording_interval = %d", hrvRecordingInterval);
    // The reset runs after everything above is loaded, so it overrides the values it restores.
    // Settings it does not touch, such as credentials, tokens and device names and addresses, keep
    // the loaded values.
    if (versionCode != versionCodeOld) {
      softwareUpdated = true;
      log("software_update: reset_config");
      resetConfig(versionCodeOld);
    }
    log("");
  }

  /**
   * With send true, it first pushes a semicolon-separated key=value string to the service. That
   * command can be dropped when serviceLock is positive. It then always saves the full settings to
   * preferences. Values are joined without escaping, so the service sees the literal text of each
   * field.
   */
  public final void writeConfig(final boolean send) {
    log("");
    log("write_config");
    if (send) {
      log("update service configuration");
      StringBuilder cmd = new StringBuilder();
      cmd.append(format("language=%s", language));
      cmd.append(format(";server_host=%s", serverHost));
      cmd.append(format(";xserver_host=%s", xserverHost));
      cmd.append(format(";use_srtm3_altitude=%b", useSrtm3Altitude));
      cmd.append(format(";use_barometer_altitude=%b", useBarometerAltitude));
      cmd.append(format(";accuracy_filter=%f", accuracyFilter));
      cmd.append(format(";ascent_eps=%f", ascentEps));
      cmd.append(format(";srtm3_calibration_dist=%f", srtm3CalibrationDist));
      cmd.append(format(";point_mindist=%f", pointMinDist));
      cmd.append(format(";break_limit=%d", breakLimit));
      cmd.append(format(";acoustic_signals_volume=%d", soundVolume));
      cmd.append(format(";user=%s", userName));
      cmd.append(format(";live_tracking=%b", liveTracking));
      // All 16 sound URIs are sent as sound_uri0 through sound_uri15. Sound names stay on this
      // side.
      for (int i = 0; i < 16; i++) {
        cmd.append(format(";sound_uri%d=%s", i, soundUris[i]));
      }
      cmd.append(format(";user_hrate_limit=%d", userHrateLimit));
      // The three ascent limits travel as one space-separated value.
      cmd.append(format(";ascent_limits=%d %d %d", ascentLimits[0], ascentLimits[1], ascentLimits[2]));
      cmd.append(format(";ascent_notify_interval=%d", ascentNotifyInterval));
      cmd.append(format(";distance_notify_interval=%d", distanceNotifyInterval));
      cmd.append(format(";bt_hrate_auto_connect=%b", btHrateAutoConnect));
      cmd.append(format(";bt_power_auto_connect=%b", btPowerAutoConnect));
      cmd.append(format(";bt_cadence_auto_connect=%b", btCadenceAutoConnect));
      cmd.append(format(";bt_temp_auto_connect=%b", btTempAutoConnect));
      cmd.append(format(";bt_fitness_auto_connect=%b", btFitnessAutoConnect));
      sendServiceCommand("update_config", cmd.toString(), null);
    }
    SharedPreferences prefs = getSharedPreferences("sTracksPrefsFile", MODE_PRIVATE);
    SharedPreferences.Editor ed = prefs.edit();
    ed.putString("server_host", serverHost);
    ed.putString("developer_host", developerHost);
    ed.putString("xserver_host", xserverHost);
    ed.putString("user", userName);
    if (updateChecker != null && ! userName.equals("")) updateChecker.userName = userName;
    ed.putString("password", password);
    ed.putString("strava_access_token", stravaAccessToken);
    ed.putString("strava_refresh_token", stravaRefreshToken);
    ed.putLong("strava_expires_at", stravaExpiresAt);
    ed.putString("strava_user", stravaUser);
    // Gmap keys here are built with TextUtil.concatInt and in readConfig by string concatenation.
    // Both must produce "gmap_session_token0".."2" for values to round-trip.
    for (int i = 0; i < 3; i++) {
      ed.putString(TextUtil.concatInt("gmap_session_token", i), gmapSessionTokens[i]);
      ed.putLong("gmap_session_expiry" + i, gmapSessionExpiry[i]);
    }
    // Storing the current build time and version code means the next readConfig sees matching
    // codes and skips resetConfig.
    ed.putLong("build_time", buildTime);
    ed.putInt("version_code", versionCode);
    ed.putFloat("accuracy_filter", accuracyFilter);
    ed.putFloat("ascent_eps", ascentEps);
    ed.putLong("break_limit", breakLimit);
    ed.putFloat("point_mindist", pointMinDist);
    ed.putFloat("track_simplify_eps", trackSimplifyEps);
    ed.putInt("track_simplify_bound", trackSimplifyBound);
    ed.putLong("display_timeout", displayTimeout);
    ed.putInt("display_brightness", displayBrightness);
    ed.putBoolean("track_auto_start", trackAutoStart);
    ed.putFloat("srtm3_calibration_dist", srtm3CalibrationDist);
    ed.putString("language", language);
    ed.putInt("dialog_style", dialogStyle);
    ed.putInt("menu_style", menuStyle);
    ed.putInt("unit_system", unitSystem);
    ed.putBoolean("use_barometer_altitude", useBarometerAltitude);
    ed.putBoolean("use_srtm3_altitude", useSrtm3Altitude);
    ed.putBoolean("live_tracking", liveTracking);
    ed.putBoolean("show_help_buttons", showHelpButtons);
    ed.putString("map_tile_source", mapTileSource);
    ed.putBoolean("map_show_waypoints", mapShowWaypoints);
    ed.putBoolean("map_srtm3_points", mapSrtm3Points);
    ed.putBoolean("map_calibration_points", mapCalibrationPoints);
    ed.putInt("map_track_width", mapTrackWidth);
    ed.putInt("map_point_width", mapPointWidth);
    ed.putInt("map_track_color", mapTrackColor);
    ed.putInt("map_course_width", mapCourseWidth);
    ed.putInt("map_course_color", mapCourseColor);
    ed.putBoolean("map_external_sd", mapExternalSd);
    ed.putInt("acoustic_signals_volume", soundVolume);
    // Sound names use TextUtil.concatInt while URIs use plain concatenation. Both must match the
    // keys readConfig builds, for example "sound_uri3".
    for (int i = 0; i < 16; i++) {
      ed.putString(TextUtil.concatInt("sound_name", i), soundNames[i]);
      ed.putString("sound_uri" + i, soundUris[i]);
    }
    for (int i = 0; i < 3; i++) {
      ed.putInt(TextUtil.concatInt("ascent_limit", i), ascentLimits[i]);
    }
    ed.putInt("ascent_notify_interval", ascentNotifyInterval);
    ed.putInt("distance_notify_interval", distanceNotifyInterval);
    // lap intervals
    ed.putInt("lap_auto_mode", lapAutoMode);
    ed.putInt("lap_auto_time", lapAutoTime);
    ed.putInt("lap_auto_dist", lapAutoDist);
    ed.putString("track_labels1", trackLabels1);
    ed.putString("track_labels2", trackLabels2);
    ed.putString("track_labels3", trackLabels3);
    ed.putBoolean("home_loc_remind", homeLocRemind);
    ed.putBoolean("permissions_remind", permissionsRemind);
    ed.putString("bt_hrate_connect_name", btHrateConnectName);
    ed.putString("bt_hrate_connect_address", btHrateConnectAddress);
    ed.putBoolean("bt_hrate_auto_connect", btHrateAutoConnect);
    ed.putString("bt_power_connect_name", btPowerConnectName);
    ed.putString("bt_power_connect_address", btPowerConnectAddress);
    ed.putBoolean("bt_power_auto_connect", btPowerAutoConnect);
    ed.putString("bt_cadence_connect_name", btCadenceConnectName);
    ed.putString("bt_cadence_connect_address", btCadenceConnectAddress);
    ed.putBoolean("bt_cadence_auto_connect", btCadenceAutoConnect);
    ed.putString("bt_temp_connect_name", btTempConnectName);
    ed.putString("bt_temp_connect_address", btTempConnectAddress);
    ed.putBoolean("bt_temp_auto_connect", btTempAutoConnect);
    ed.putString("bt_fitness_connect_name", btFitnessConnectName);
    ed.putString("bt_fitness_connect_address", btFitnessConnectAddress);
    ed.putBoolean("bt_fitness_auto_connect", btFitnessAutoConnect);
    ed.putString("ant_hrate_connect_name", antHrateConnectName);
    ed.putString("ant_power_connect_name", antPowerConnectName);
    ed.putString("ant_cadence_connect_name", antCadenceConnectName);
    ed.putString("ant_temp_connect_name", antTempConnectName);
    ed.putString("extra_url", extraUrl);
    ed.putLong("user_birth_date", userBirthDate);
    ed.putFloat("user_body_height", userBodyHeight);
    ed.putFloat("user_body_weight", userBodyWeight);
    ed.putInt("user_hrate_max", userHrateMax);
    ed.putInt("user_hrate_limit", userHrateLimit);
    ed.putInt("hrv_recording_interval", hrvRecordingInterval);
    // apply() writes asynchronously, unlike the commit() in readConfig. The in-memory preferences
    // update immediately and the disk write follows.
    ed.apply();
  }

  /**
   * Rebuilds the waypoint array and the overlay's waypoint lists from the files in waypointFolder.
   * Entries 0 to numWaypoints-1 hold the loaded files, in the order listFiles returns them, which
   * is not guaranteed to be sorted.
   */
  public final void readWaypoints() {
    log("read_waypoints");
    File[] wpt_files = waypointFolder.listFiles(new WptFileFilter(0));
    // listFiles returns null when the folder cannot be listed. The earlier waypoints and
    // numWaypoints are then kept unchanged.
    if (wpt_files == null) {
      ((sTracksDialog)this).showNotice("wp_files: null", false);
      return;
    }
    final int files = wpt_files.length;
    // The array only grows, with 256 spare slots. It is never shrunk, so slots past numWaypoints
    // may still hold older entries.
    if (files > waypoints.length) waypoints = new Waypoint[files + 256];
    if (trackOverlay != null) {
      trackOverlay.waypoints.clear();
      trackOverlay.waypointNames.clear();
    }
    for (int i = 0; i < files; i++) {
      final Waypoint p = new Waypoint();
      p.load(wpt_files[i]);
      final String wt = (String)p.title;
      final Location loc = (Location)p.location;
      // A waypoint titled "Home" replaces homeLocation with a fresh "gps" Location holding only
      // its longitude, latitude and altitude. If several files carry that title, the last one read
      // wins.
      if (wt.equals("Home")) {
        log("Home Waypoint found");
        homeLocation = new Location("gps");
        homeLocation.setLongitude(loc.getLongitude());
        homeLocation.setLatitude(loc.getLatitude());
        homeLocation.setAltitude(loc.getAltitude());
        // When the map exists, its marker is moved to the new home position and a redraw is
        // requested from any thread.
        if (mapView != null) {
          trackOverlay.markerLocation = homeLocation;
          mapView.postInvalidate();
        }
      }
      if (trackOverlay != null) {
        trackOverlay.waypointNames.add(wt);
        trackOverlay.addPoint(trackOverlay.waypoints, loc, false, false);
      }
      waypoints[i] = p;
    }
    numWaypoints = files;
    log("num_waypoints = " + numWaypoints);
  }

  /**
   * Stores the latest values as given and counts calls in locationCount. Distance, climb and fall
   * go into distClimbFall slots 0, 1 and 2.
   */
  public final void updateLocation(final Location loc, final double dist, final double climb, final double fall, final double climb2, final double elevation, final double challenge_dist, final double ds, final double dt) {
    currentLocation = loc;
    locationCount++;
    distClimbFall[0] = dist;
    distClimbFall[1] = climb;
    distClimbFall[2] = fall;
    secondaryClimb = climb2;
    currentElevation = elevation;
    raceDist = ds;
    raceTime = dt;
    challengeDist = challenge_dist;
  }

  /**
   * Passes the file path and a menu image resource id to FileViewerActivity. A null f throws.
   */
  public final void openFileViewer(final File f) {
    log("");
    final String path = f.getPath();
    log("Start FileViewer: " + path);
    final Bundle b = new Bundle();
    b.putString("file_name", path);
    b.putInt("menu_image", R.drawable.menu_image);
    final Intent intent = new Intent(this, FileViewerActivity.class);
    intent.putExtras(b);
    startActivity(intent);
  }

  /**
   * Every command is an intent to DataService with "cmd" and optional "param1"/"param2" extras.
   * Null parameters are simply left out.
   */
  public final void sendServiceCommand(final String cmd, final String param1, final String param2) {
    // While serviceLock is positive, commands are silently dropped rather than queued.
    if (serviceLock > 0) return;
    final Intent intent = new Intent(appContext, DataService.class);
    intent.putExtra("cmd", cmd);
    if (param1 != null) intent.putExtra("param1", param1);
    if (param2 != null) intent.putExtra("param2", param2);
    try {
      // API 26 and later must start the service in the foreground, so those versions go through
      // LocationSink.startForegroundService.
      if (Build.VERSION.SDK_INT < 26) {
        startService(intent);
      } else {
        LocationSink.startForegroundService(this, intent);
      }
    } catch (final Exception e) {
      log("ERROR: CANNOT START SERVICE");
      log(e.toString());
    }
  }

  /**
   * Hides the main panels, shows the progress views and sizes them from screenSize. For S = 1000:
   * b = 150, s = 500, h = 575, fw = 60, fd = 120, f is about 1.48, f1 = 59 and f2 = 61. The ring
   * gets padding 59, 61, 61, 59 and the logo gets 60, 210, 60, 60.
   */
  public final void startProgressAnimation(final int timeout, final DelayedLayoutRunnable task) {
    trackPanel.setVisibility(View.GONE);
    menuPanel.setVisibility(View.GONE);
    statusPanel.setVisibility(View.GONE);
    progressRing.setVisibility(View.VISIBLE);
    progressLogo.setVisibility(View.VISIBLE);
    progressBar.setVisibility(View.VISIBLE);
    progressLabel.setVisibility(View.VISIBLE);
    progressPanel.setVisibility(View.VISIBLE);
    final int S = screenSize;
    final int b = (int)(S * 0.15f);
    int s = S / 2;
    int h = s + b / 2;
    progressRing.getLayoutParams().width = s;
    progressRing.getLayoutParams().height = h;
    progressLogo.getLayoutParams().width = s;
    progressLogo.getLayoutParams().height = h;
    int fw = (int)(s * 0.12f);
    int fd = 2 * fw;
    float f = (s - fd) / 256f;
    int f1 = (int)(fw - 0.5 * f);
    int f2 = (int)(fw + f);
    progressRing.setPadding(f1, f2, fd - f1, fd - f2);
    progressLogo.setPadding(fw, b + fw, fw, fw);
    // A timeout of 0 shows the screen without any rotation and runs task, if given, after 500 ms.
    if (timeout == 0) {
      if (task != null) handler.postDelayed(task, 500);

      return;
    }
    // animationFinished is reset before the rotation starts. The rotation begins after a 500 ms
    // offset and lasts timeout ms, and the progress bar's maximum matches that duration.
    // AnimationEndListener receives the task for the end of the animation.
    animationFinished = false;
    Animation rotation = new ProgressRotateAnimation(this, timeout);
    rotation.setAnimationListener(new AnimationEndListener(this, task));
    rotation.setStartOffset(500);
    rotation.setInterpolator(new LinearInterpolator());
    rotation.setDuration(timeout);
    rotation.setRepeatCount(0);
    rotation.setFillAfter(false);
    progressBar.setMax(timeout);
    progressBar.setProgress(0);
    progressRing.setAnimation(rotation);
  }

  /**
   * Opens the shared list screen on courseFolder and can preselect track_name. The result returns
   * under request code 9008.
   */
  public final void openCourseList(final String track_name) {
    log("Start Course List");
    final Intent intent = new Intent(this, TrackListActivity.class);
    if (track_name != null) intent.putExtra("extra_selected_track", track_name);
    intent.putExtra("extra_server_host", serverHost);
    intent.putExtra("extra_server_port", 9667);
    intent.putExtra("extra_track_folder", courseFolder.getPath());
    File p = null;
    // The external SD path is sent only when externalSdDir is set.
    if (this.externalSdDir != null) p = this.externalSdDir;
    if (p != null) {
      intent.putExtra("sd_external_path", p.getPath());
    }
    intent.putExtra("extra_language", language);
    intent.putExtra("extra_unit_system", unitSystem);
    intent.putExtra("extra_dialog_style", dialogStyle);
    intent.putExtra("extra_show_help", showHelpButtons);
    startActivityForResult(intent, 9008);
  }

  /**
   * Same extras as openCourseList but for trackFolder, with request code 9002. No track is
   * preselected.
   */
  public final void openTrackList() {
    log("Start Track List");
    final Intent intent = new Intent(this, TrackListActivity.class);
    intent.putExtra("extra_server_host", serverHost);
    intent.putExtra("extra_server_port", 9667);
    intent.putExtra("extra_track_folder", trackFolder.getPath());
    File p = null;
    if (this.externalSdDir != null) p = this.externalSdDir;
    if (p != null) {
      intent.putExtra("sd_external_path", p.getPath());
    }
    intent.putExtra("extra_language", language);
    intent.putExtra("extra_unit_system", unitSystem);
    intent.putExtra("extra_dialog_style", dialogStyle);
    intent.putExtra("extra_show_help", showHelpButtons);
    // While recording, the current track's file name is passed as well.
    if (trackRunning) {
      intent.putExtra("extra_current_track", currentTrack.file.getName());
    }
    startActivityForResult(intent, 9002);
  }

  /**
   * Starts the list screen in upload mode for file f with the given mask. startActivity is used,
   * so no result comes back. Help-button visibility is not passed here.
   */
  public final void openTrackUpload(final int mask, final File f) {
    log(format("Start Track List: Upload (mask = %d)", mask));
    final Intent intent = new Intent(this, TrackListActivity.class);
    intent.putExtra("extra_server_host", serverHost);
    intent.putExtra("extra_server_port", 9667);
    intent.putExtra("extra_track_folder", trackFolder.getPath());
    intent.putExtra("extra_file_path", f.getPath());
    File p = null;
    if (this.externalSdDir != null) p = this.externalSdDir;
    if (p != null) {
      intent.putExtra("sd_external_path", p.getPath());
    }
    intent.putExtra("extra_language", language);
    intent.putExtra("extra_unit_system", unitSystem);
    intent.putExtra("extra_dialog_style", dialogStyle);
    intent.putExtra("extra_upload_mask", mask);
    startActivity(intent);
  }

  // entries are "name|uid|host" lines, keyed by host
  public static void upsertEntry(final File file, final String name, final String uid_str, final String host) {
    // Existing lines are keyed by their third '|' field. Lines with fewer than three fields are
    // dropped, and for a repeated host the last line read wins. A missing or unreadable file just
    // leaves the map empty.
    final Map<String, String> map = new HashMap<>();
    try {
      final BufferedReader br = new BufferedReader(new FileReader(file));
      String line;
      while ((line = br.readLine()) != null) {
        String[] tokens = line.split("\\|");
        if (tokens.length >= 3) map.put(tokens[2], line);
      }
      br.close();
    } catch (final IOException e) {
      // ignore
    }
    // The new entry replaces any line with the same host. For example, "a|1|h1" and "b|2|h2" plus
    // a call for host h1 with name c and uid 3 leaves "c|3|h1" and "b|2|h2".
    map.put(host, name + "|" + uid_str + "|" + host);
    // The whole file is rewritten in HashMap iteration order, which need not match the original
    // line order. Write errors are ignored.
    try {
      final BufferedWriter writer = new BufferedWriter(new FileWriter(file));
      for (String s : map.values()) {
        writer.write(s);
        writer.newLine();
      }
      writer.close();
    } catch (final IOException e) {
      // ignore
    }
  }

  /**
   * page is a path relative to the bundled help assets. The web view also gets a quarter of
   * displayScale as its scale.
   */
  public final void openHelp(final String page) {
    String url = "file:///android_asset/help/".concat(page);
    log("Start WebView");
    log("url = " + url);
    final Intent intent = new Intent(this, WebViewActivity.class);
    intent.putExtra("url", url);
    intent.putExtra("scale", displayScale / 4);
    startActivity(intent);
  }

  /**
   * Opens the OAuth authorization page, with its URL built by stravaClient.url, in one specific
   * browser package.
   */
  public final void openStravaAuth() {
    final Intent intent = new Intent(Intent.ACTION_VIEW);
    final Uri data = Uri.parse(stravaClient.url("/oauth/authorize?client_id=YOUR_CLIENT_ID&response_type=code&redirect_uri=http://redirect.example/android/strava_redirect.html&state=mystate&approval_prompt=auto&scope=activity:write,activity:read"));
    intent.setData(data);
    intent.setPackage("com.android.chrome");
    // If that package is missing, startActivity throws and the user sees a message instead of
    // falling back to another browser.
    try {
        startActivity(intent);
    } catch (final Exception e) { 
      showMessage("Google Chrome not available.");
    }
  }

  /**
   * Truncates to whole minutes. For example, 5,430,000 ms gives t = 5430, h = 1, 1830 s left, min
   * = 30, so "01:30". Hours of 100 or more print more than two digits.
   */
  public final String formatDuration(final long duration) {
    int t = (int)(duration / 1000);
    int h = t / 3600;
    t -= h * 3600;
    int min = t / 60;
    return format("%02d:%02d", h, min);  // only show hours and minutes
  }

  /**
   * Minutes are not capped at 59. For example, 125,000 ms gives "02:05", and 3,725,000 ms gives
   * "62:05".
   */
  public final String formatDurationMs(final long duration) {
    int t = (int)(duration / 1000);
    int min = t / 60;
    t -= min * 60;
    int s = t;
    return format("%02d:%02d", min, s);  // only show minutes and seconds
  }

  /**
   * For example, 3,725,000 ms gives t = 3725, h = 1, then 125 s left, min = 2 and s = 5, so
   * "01:02:05".
   */
  public final String formatDurationHms(final long duration) {
    int t = (int)(duration / 1000);
    int h = t / 3600;
    t -= h * 3600;
    int min = t / 60;
    t -= min * 60;
    int s = t;
    return format("%02d:%02d:%02d", h, min, s);  // hours, minutes and seconds
  }

  /**
   * Restores display, map, tracking and connection defaults. It leaves credentials, OAuth and
   * session tokens, device names and addresses, and body data untouched. It always ends in
   * writeConfig(true).
   */
  public final void resetConfig(final int old_code) {
    log("");
    log("reset config: old_code = " + old_code);
    serverHost = sTracksRoot.serverHosts[0];
    xserverHost = sTracksRoot.xserverHosts[0];
    developerHost = sTracksRoot.developerHosts[0];
    if (updateChecker != null) {
      if (sTracksRoot.developerMode)
        updateChecker.setUpdateHost(developerHost);
      else
        updateChecker.setUpdateHost(serverHost);
    }
    permissionsRemind = true;
    useSrtm3Altitude = true;                                                  // use srtm3 altitudes
    useBarometerAltitude = true;                                                 // use barometer altitudes
    homeLocRemind = true;
    showHelpButtons = true;                                                 // show help buttons
    liveTracking = true;                                                 // use live tracking
    btHrateAutoConnect = true;                                                             // bluetooth hrate auto connect
    btPowerAutoConnect = true;                                                           // bluetooth power auto connect
    btCadenceAutoConnect = true;                                                          // bluetooth cadence auto connect
    btTempAutoConnect = true;                                                           // bluetooth temp auto connect
    btFitnessAutoConnect = true;                                                          // bluetooth fitness auto connect
    displayTimeout = 0;                                                                  // display_timeout
    displayBrightness = 0;                                                          // display_brightness
    accuracyFilter = defaultAccuracyFilter;                                                        // accuracy_filter
    ascentEps = defaultAscentEps;                                                                // ascent_eps
    breakLimit = defaultBreakLimit;                                                               // break_limit
    pointMinDist = defaultPointMinDist;                                                            // point_mindist
    trackSimplifyEps = defaultTrackSimplifyEps;                                                      // track_simplify_eps
    trackSimplifyBound = defaultTrackSimplifyBound;                                                    // track_simplify_bound
    trackAutoStart = false;                                                    // track_auto_start
    srtm3CalibrationDist = defaultSrtm3CalibrationDist;                                       // srtm3_calibration_dist
    dialogStyle = defaultDialogStyle;                                                                 // dialog_style
    SimpleDialogFragment.defaultTheme = dialogStyle;
    int dialogDefault = SimpleDialogFragment.defaultTheme;
    menuStyle = defaultMenuStyle;                                                                     // menu_style
    setLanguage(defaultLanguage);                                                                    // language
    // Imperial units (1) are chosen only when the country code is "US", ignoring case. Every other
    // country gets 0.
    unitSystem = country.equalsIgnoreCase("US") ? 1 : 0;                                    // unit_system
    mapTileSource = defaultMapTileSource;                                                           // map_tile_source
    mapExternalSd = false;                                                    // map_external_sd
    mapShowWaypoints = false;                                                    // map_show_waypoints
    mapCalibrationPoints = false;                                                  // map_calibration_points
    mapSrtm3Points = false;                                                          // map_srtm3_points
    mapTrackWidth = defaultMapTrackWidth;                                                            // map_track_width
    mapCourseWidth = defaultMapCourseWidth;                                                          // map_course_width
    mapPointWidth = defaultMapPointWidth;                                                            // map_point_width
    mapTrackColor = defaultMapTrackColor;                                                            // map_track_color
    mapCourseColor = defaultMapCourseColor;                                                          // map_course_color
    // The live overlay is updated at once, using half of each configured width as radius or line
    // width.
    if (trackOverlay != null) {
      trackOverlay.markerRadius = 0.5f * mapPointWidth;
      trackOverlay.lineWidth = 0.5f * mapTrackWidth;
      trackOverlay.auxLineWidth = 0.5f * mapCourseWidth;
      trackOverlay.showLabels = false;
      trackOverlay.auxColor = mapCourseColor;
      trackOverlay.trackColor = mapTrackColor;
      trackOverlay.tileMode = false;
      trackOverlay.showExtraPoints = false;
    }
    // Any old_code up to 1780, including 0, upgrades settings and resets the sound slots. Since
    // resetAcousticSignals itself calls writeConfig(true), a reset from 0 saves and sends the
    // configuration three times.
    if (old_code <= 1780) { // reset acoustic signals
      upgradeSettings(2);
      resetAcousticSignals();
    }
    // Only a first run, with no stored version code, resets lap settings and track labels.
    if (old_code == 0) {
      lapAutoMode = 0;
      lapAutoTime = 60;
      lapAutoDist = 10;
      trackLabels1 = defaultTrackLabels1;
      trackLabels2 = defaultTrackLabels2;
      trackLabels3 = defaultTrackLabels3;
      resetAcousticSignals();
    }
    writeConfig(true);
  }

  /**
   * Copies the defaults into the 16 sound slots and resets volume, ascent limits and notify
   * intervals. It then saves and sends the configuration immediately.
   */
  public final void resetAcousticSignals() {
    log("");
    log("reset acoustic signals");
    for (int i = 0; i < 16; i++) {
      soundNames[i] = defaultSoundNames[i];
      soundUris[i] = defaultSoundUris[i];
    }
    soundVolume = defaultSoundVolume;
    // Cloning gives ascentLimits its own array, so later edits to the limits cannot change the
    // defaults.
    ascentLimits = defaultAscentLimits.clone();
    ascentNotifyInterval = defaultAscentNotifyInterval;
    distanceNotifyInterval = defaultDistanceNotifyInterval;
    writeConfig(true);
  }

}
