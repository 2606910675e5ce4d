package com.cyratia.stracks;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.dialog.DelayedLayoutRunnable;
import app.dialog.DialogBuilder;
import app.dialog.ProgressDialog;
import app.handlers.ClientLogWriter;
import app.handlers.LocationTrackRecorder;
import app.handlers.MapLayer;
import app.handlers.StrictModeListener;
import app.handlers.TrackLoadTask;
import app.handlers.TrackOverlay;
import app.handlers.UpdateChecker;
import app.track.ActionTask;
import app.track.Waypoint;

import com.cyratia.share.activity.ActivityTask;
import com.cyratia.share1.ant.AssetHolder;
import com.cyratia.widgets.MyViewPager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The launcher. It sets the chain up in onCreate (settings, folders, screen, service), shows the
 * splash animation and then builds the pages (initViews, initControls); it handles the results of
 * the screens it starts (request codes 9000-9009), the permission answer (7777), the keys and the
 * few buttons of its own screen.
 */
public class sTracksActivity extends sTracksInit implements View.OnClickListener, View.OnLongClickListener,
    DialogInterface.OnClickListener {

  public static final int SPLASH_TIME = 1500;
  // keys of a handlebar remote, one per row of the sensor button page; fixed functions of rows 0, 2, 4
  public static final int[] BUTTON_KEYS = {KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_VOLUME_UP,
      KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT};
  /**
   * Index-aligned with BUTTON_KEYS. A nonzero entry overrides the user's choice in sensor[i] (1
   * lap, 2 start/stop, 6 config click); 0 uses sensor[i].
   */
  public static final int[] FIXED_FUNCTIONS = {1, 0, 2, 0, 6};

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    initWindow();
    appContext = getApplicationContext();
    appPackageName = getPackageName();
    // The file provider authority is taken to be the package name.
    fileProviderAuthority = appPackageName;
    preferences = getSharedPreferences("sTracksPrefsFile", MODE_PRIVATE);
    // This is 0 when no version has been stored yet, as on a first run.
    versionCodeOld = preferences.getInt("version_code", 0);
    try {
      final PackageInfo pi = getPackageManager().getPackageInfo(appPackageName, 0);
      versionCode = pi.versionCode;
      clientVersion = pi.versionName == null ? 0 : Float.parseFloat(pi.versionName);
      // lastUpdateTime is in milliseconds; buildTime holds seconds.
      buildTime = pi.lastUpdateTime / 1000;
    } catch (final Exception e) {
      // This is also reached when versionName is not a plain number such as "1.2.3". versionCode,
      // set just above, goes back to 0, and buildTime keeps its previous value.
      versionCode = 0;
    }
    localBuildTime = format("%d", buildTime);
    final DisplayMetrics dm = getResources().getDisplayMetrics();
    screenWidth = dm.widthPixels;
    // openHelp gives the help view a quarter of it as its scale in percent, as the track list does
    displayScale = dm.widthPixels;
    // The shorter side, so the value does not change with orientation.
    screenSize = Math.min(dm.widthPixels, dm.heightPixels);
    // Sets the folders and opens the log writer, before the first log call and before the settings
    // are read.
    initFolders();
    log("sTracks start");
    readConfig();
    readLayout();
    readSensorButtons();
    createCharts();
    trackOverlay = new TrackOverlay(this, this);
    // The removable card's maps folder is used only when the setting is on and a removable volume
    // exists.
    mapView = new MapLayer(this, this, mapTileSource, mapExternalSd && externalMapsFolder != null ? externalMapsFolder : mapsFolder);
    mapView.serverHost = xserverHost;  // a missing tile comes from the file server (serverPort 9668), as on the waypoint map
    trackOverlay.mapView = mapView;
    mapView.overlay = trackOverlay;
    touchHandler = mapView.touchHandler;
    updateChecker = new UpdateChecker(this, this, getCacheDir(), clientVersion);
    // Developer mode checks for updates on the developer host instead of the server host.
    updateChecker.setUpdateHost(developerMode ? developerHost : serverHost);
    createLayout();
    initSensors();
    registerReceivers();
    // penaltyListener with an executor needs API 28; the policy is set in developer mode only.
    if (developerMode && Build.VERSION.SDK_INT >= 28) {
      StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll()
          .penaltyListener(getMainExecutor(), new StrictModeListener(this)).build());
    }
    // the settings go to the service, which starts with them
    writeConfig(true);
    // After SPLASH_TIME ms (1.5 s), runnable 8 builds the pages through initViews.
    startProgressAnimation(SPLASH_TIME, new DelayedLayoutRunnable(8, this));
    // The launching intent is handled here; later ones arrive through onNewIntent.
    handleActivityIntent(getIntent());
  }

  /** Builds the pages once the splash has run (DelayedLayoutRunnable 8). */
  public final void initViews() {
    pager = new MyViewPager(this, null);
    pager.layoutHolder = new AssetHolder((Object) this);
    ((FrameLayout) mainPanel).addView(pager, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT));
    // Runs after the pager is in mainPanel, so the pages have a parent to lay out in.
    setupViews();
    readWaypoints();
    setMapMode(mapMode);
    refreshOverlays();
  }

  /** Shows the screen's panels and attaches its controls; then the startup check runs. */
  public final void initControls() {
    attachControls();
    createMainMenu();
    state = 1;
    progressPanel.setVisibility(View.GONE);
    trackPanel.setVisibility(View.VISIBLE);
    menuPanel.setVisibility(View.VISIBLE);
    statusPanel.setVisibility(View.VISIBLE);
    applyTheme();
    updateState();
    updateDisplay(true);
    // The disclosure shows only while reminders are on and at least one permission is still
    // denied.
    if (permissionsRemind && permissionManager.countDenied() > 0) showPermissionDisclosure(false);
    // a recording the service kept on while the app was closed is resumed
    if (trackFile.exists()) loadGpsTrack(trackFile, courseFile, true);
    startupCheck();
    // a report the crash handler wrote goes to the tracks server, as the log upload does (no account needed)
    if (crashFile.exists()) {
      final ClientLogWriter client = new ClientLogWriter(this, this, clientVersion, 0);
      client.host = serverHost;
      // Port 9667 is the log and report port, distinct from the file server's 9668.
      client.port = 9667;
      client.setTimeout(serverTimeout);
      client.user = userName;
      client.password = "no_check";
      new ActionTask(this, client, 3).start();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    visible = true;
    // Coming back counts as an interaction, so the display timeout starts over.
    lastInteractionTime = System.currentTimeMillis();
    startListeners();
    updateDisplay();
  }

  @Override
  protected void onPause() {
    visible = false;
    stopListeners();
    // The field layout is saved only once it exists.
    if (fieldIds != null) saveFieldLayout();
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    // Receivers go before the log writer closes, so no broadcast is handled against a
    // half-torn-down activity.
    unregisterReceivers();
    log("sTracks destroyed");
    try {
      if (logWriter != null) logWriter.close();
    } catch (final java.io.IOException e) {
      // the log is closed anyway
    }
    logWriter = null;
    super.onDestroy();
  }

  @Override
  protected void onNewIntent(final Intent intent) {
    super.onNewIntent(intent);
    handleActivityIntent(intent);
  }

  @Override
  public void onUserInteraction() {
    lastInteractionTime = System.currentTimeMillis();
  }

  @Override
  public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] results) {
    // Only the answer to the app's own request, 7777, is handled.
    if (requestCode != 7777) return;
    // Counts every answer, granted or not.
    disclosureCount++;
    if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
      sendServiceCommand("gps", "enable", null);
      startListeners();
    } else {
      showNotice(language.equals("Deutsch") ? "Ohne Standort keine Aufzeichnung." : "No recording without location access.", true);
    }
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    log(format("activity result: request %d result %d", requestCode, resultCode));
    // The waypoint list may have changed even when it was cancelled, so the waypoints are re-read
    // before the result check.
    if (requestCode == 9004) readWaypoints();
    // Read as: not OK, or no data for any request but 9000. The camera (9000) may return no data
    // when it wrote the full photo to a file.
    if (resultCode != RESULT_OK || data == null && requestCode != 9000) return;
    switch (requestCode) {
      case 9000: {
        // the photo is in photoDir/waypoint.jpg (or a thumbnail comes with the result) and is sent to the live page
        final Bitmap bmp = data == null ? null : (Bitmap) data.getParcelableExtra("data");
        // the photo the camera wrote is also kept as the photo of its waypoint, which the waypoint list shows
        final File photo = new File(photoDir, "waypoint.jpg");
        // Copied only when no thumbnail came back, a photo name is set and the camera left the
        // file.
        if (bmp == null && photoName != null && photo.isFile()) {
          try (InputStream in = new FileInputStream(photo); OutputStream out = new FileOutputStream(new File(photoDir, photoName + ".jpg"))) {
            final byte[] b = new byte[8192];
            // Stops at -1. A zero-length read cannot happen with a non-empty buffer.
            for (int k; (k = in.read(b)) > 0; ) out.write(b, 0, k);
          } catch (final IOException e) {
            log(e.toString());
          }
        }
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setTitle("Upload Photo");
        pd.createContent();
        // bmp may be null here, when only the file exists.
        new ActivityTask(this, bmp, pd, 1).start();
        break;
      }
      case 9001: {
        final int page = data.getIntExtra("param1", -1);
        // A missing param1 (-1) or a page outside pageKinds changes nothing.
        if (page >= 0 && page < pageKinds.length) {
          viewColors[pageKinds[page]] = data.getIntExtra("color1", viewColors[pageKinds[page]]);
          saveFieldLayout();
          setupViews();
        }
        break;
      }
      // The track list and the course list return the same extras.
      case 9002:
      case 9008:
        trackListResult(data);
        break;
      case 9003: {
        // Closing the editor without a selection returns nothing to add.
        if (!data.getBooleanExtra("waypoint_selected", false)) break;
        final Location loc = new Location("gps");
        loc.setLatitude(data.getDoubleExtra("waypoint_latitude", 0));
        loc.setLongitude(data.getDoubleExtra("waypoint_longitude", 0));
        loc.setAltitude(data.getDoubleExtra("waypoint_altitude", 0));
        final String name = data.getStringExtra("waypoint_name");
        // An unnamed waypoint is numbered after the current count: with 4 waypoints it becomes
        // "Waypoint 5".
        showWaypointDialog(name == null ? "Waypoint " + (numWaypoints + 1) : name, loc);
        break;
      }
      case 9004: {
        if (data.getIntExtra("extra_new_waypoint", 0) == 1) addWayPoint("Waypoint " + (numWaypoints + 1), true);
        final String path = data.getStringExtra("extra_file_path");
        if (path != null && data.getIntExtra("extra_show_waypoint", 0) == 1) showWaypoint(new File(path));
        break;
      }
      case 9005: {
        final String action = data.getStringExtra("action");
        if ("update".equals(action)) startupCheck();
        // ACTION_DELETE with a "package:" Uri asks the system to uninstall this app.
        if ("uninstall".equals(action)) startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + appPackageName)));
        break;
      }
      case 9009: {
        final String path = data.getStringExtra("file_path");
        if (path != null) openTrack(new File(path), false);
        break;
      }
      default:
        break;
    }
  }

  /** Results of the track and course lists: replay, course, playback, login, load. */
  private void trackListResult(final Intent data) {
    // Login 1 opens the app's login dialog and 2 the Strava authorisation. Either way, a file in
    // the same result is still handled.
    final int login = data.getIntExtra("extra_login", 0);
    if (login == 1) showLoginDialog(userName);
    if (login == 2) openStravaAuth();
    final String path = data.getStringExtra("extra_file_path");
    if (path == null) return;
    final File f = new File(path);
    final int course = data.getIntExtra("extra_course", 0);
    // Only the first matching extra acts, in this order: course, .gps file, play, osm file,
    // resume.
    if (course > 0) new TrackLoadTask(this, f, course).start();
    else if (data.getIntExtra("extra_gps_file", 0) == 1) loadGpsTrack(f, null, false);
    else if ("1".equals(data.getStringExtra("extra_play"))) showPlayerDialog(path);
    else if (data.getIntExtra("extra_osm_file", 0) == 1) openTrack(f, true);
    else if (data.hasExtra("extra_resume")) loadTrack(f, data.getIntExtra("extra_resume", 0) == 1);
  }

  /** Load Track of a track list row: the .trk is replayed onto the main screen; resumed, it runs on. */
  private void loadTrack(final File f, final boolean resume) {
    final DialogBuilder db = new DialogBuilder(this);
    final View v = db.inflateView(R.layout.progress);
    final ProgressBar pb = (ProgressBar) v.findViewById(R.id.progress_bar);
    final TextView dt = (TextView) v.findViewById(R.id.progress_time);
    // Every ".trk" in the name is removed, not only the ending.
    final String name = f.getName().replace(".trk", "");
    ((TextView) v.findViewById(R.id.progress_file)).setText(name);
    // The bar counts KiB: a 2,560,000-byte file gives a maximum of 2500.
    pb.setMax((int) (f.length() / 1024));  // the recorder shows the KiB it has read
    db.title = resume ? resumeTitle : loadTitle;
    db.showDialog(false);
    // These flags are set before the reader thread starts, so the screen treats everything that
    // follows as a replay.
    simulationMode = true;
    trackLoading = true;
    // beginTrack gets false, so the replayed points are not written to a new file.
    beginTrack(name, false);  // a writer without a file: the loaded track is not written again
    resetStats();
    trackRunning = true;
    // Reading runs off the main thread; every view change is posted back through handler.
    new Thread(() -> {
      new LocationTrackRecorder(this, f, pb, dt).readAll();
      handler.post(() -> {
        // A resumed track leaves simulation, and the service records on under the same name.
        // Otherwise the replay stops the track.
        if (resume) {
          simulationMode = false;
          sendServiceCommand("resume", name, null);
        } else stopTracking();
        trackLoading = false;
        trackOverlay.panned = false;
        trackOverlay.refresh();
        updateViews();
        db.dismiss();
      });
    }).start();
  }

  /** Shows a waypoint file on the map page. */
  public final void showWaypoint(final File f) {
    final Waypoint w = new Waypoint();
    w.load(f);
    final Location loc = (Location) w.location;
    // A waypoint file without a location shows nothing.
    if (loc == null) return;
    for (int i = 0; i < pageKinds.length; i++) {
      // The pager moves by the distance from currentPage to the map page (kind 3). With several
      // map pages, the last one wins.
      if (pageKinds[i] == 3) pager.setCurrentItem(pager.getCurrentItem() - currentPage + i, false);
    }
    trackOverlay.panned = true;
    // a map not laid out yet ignores animateTo: it takes the waypoint as its centre for its first layout
    if (mapView.viewWidth <= 0) {
      mapView.setZoom(16);
      mapView.setCenter(loc.getLatitude(), loc.getLongitude());
    }
    mapView.animateTo(loc.getLatitude(), loc.getLongitude(), 16, mapView.rotation);
  }

  /** A course (course true) is drawn on the map; a .gps file is replayed, other files are imported. */
  public final void openTrack(final File f, final boolean course) {
    if (course) {
      loadCourseTrack(f, true);
      return;
    }
    // Any other file goes through the same ACTION_VIEW path as a file opened from another app.
    if (f.getName().endsWith(".gps")) loadGpsTrack(f, null, false);
    else handleActivityIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(f)));
  }

  /** The start page of the help. */
  public final void openDocument(final String page) {
    openHelp(page);
  }

  @Override
  public boolean onKeyDown(final int keyCode, final KeyEvent event) {
    // Back first closes the second panel. Next, a paused track shows its info. Otherwise, the exit
    // confirm shows.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (secondPanel.getVisibility() == View.VISIBLE) showMainPanels();
      else if (trackActive && !trackRunning) showInfoDialog();
      else showConfirmDialog();
      return true;
    }
    if (keyCode == KeyEvent.KEYCODE_MENU) {
      showMainMenu();
      return true;
    }
    for (int i = 0; i < BUTTON_KEYS.length; i++) {
      if (keyCode != BUTTON_KEYS[i]) continue;
      // The fixed function wins; otherwise the user's choice for that row applies.
      final int code = FIXED_FUNCTIONS[i] != 0 ? FIXED_FUNCTIONS[i] : sensor[i];
      // Code 0 ("---") and 99 ("Fixed") do nothing here. The break hands the key to the system, so
      // the volume keys still change volume.
      if (code == 0 || code == 99) break;
      // On a locked display the key is swallowed without an action.
      if (!displayLocked) buttonAction(code);
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  public final void showMainPanels() {
    secondPanel.setVisibility(View.GONE);
    mainPanel.setVisibility(View.VISIBLE);
    topPanel.setVisibility(View.VISIBLE);
    bottomPanel.setVisibility(View.VISIBLE);
  }

  @Override
  public void onClick(final View v) {
    if (v == menuButton) showMainMenu();
    else if (v == lapButton) buttonAction(1);
    else if (v == foldButton) toggleFold();
    else if (v == secondLayout) showMainPanels();
  }

  /** A long press on the start button finishes the track after the track-info dialog. */
  @Override
  public boolean onLongClick(final View v) {
    if (trackActive) showTrackInfoDialog();
    else showHint(0);
    // Returns true, so no normal click follows the long press.
    return true;
  }

  /** Item lists this activity shows: 1 special field, 2 language, 3 server host. */
  @Override
  public void onClick(final DialogInterface dialog, final int which) {
    // choiceKind is set by the dialog that opened the list: 1 field, 2 language, any other value
    // server host.
    switch (choiceKind) {
      case 1:
        specialField = which;
        saveFieldLayout();
        refreshFields();
        break;
      case 2:
        // Index 0 is "Deutsch", the order showLanguagePage lists them in.
        setLanguage(which == 0 ? "Deutsch" : "English");
        saveConfig(true);
        createMainMenu();
        refreshViews(true);
        break;
      default:
        confirmSetting(serverChoices()[which]);
        break;
    }
    dialog.dismiss();
  }
}
