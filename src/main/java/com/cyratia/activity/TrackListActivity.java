/*
 * Runs the track-list screen: local, trash, sTracks-server and Strava folders appear as tabs, and
 * each track gets a menu for details, edit, upload, download, export, move and delete. onCreate
 * reads intent extras and shared preferences, builds the folder paths, tabs, localised strings and
 * server connection, and then either starts an upload named by the extras or refreshes the list.
 * Longer work runs in task and listener objects that receive this activity, whose public fields
 * hold the shared state, and view changes go through handler.post. Strava JSON is parsed here into
 * key=value; header strings and packed samples, and FIT and GPX exports write their header records
 * before a reader object streams the points.
 */
package com.cyratia.activity;

import app.dialog.DialogBuilder;
import app.dialog.ItemAdapter;
import app.dialog.ItemClickListener;
import app.dialog.ProgressDialog;
import app.dialog.SimpleDialogFragment;
import app.dialog.ToastBuilder;

import app.handlers.DefaultWidgetHelper;
import app.handlers.DialogButtonListener;
import app.handlers.DialogClickListener;
import app.handlers.DialogRunnable;
import app.handlers.DialogShowListener;
import app.handlers.ItemLongClickListener;
import app.handlers.StravaClient;
import app.handlers.SyncTask;
import app.handlers.StatusViewHolder;
import app.handlers.UiActionTask;
import app.handlers.ViewUpdateTask;
import app.handlers.WebLoginCallback;

import app.map.MapTimerTask;
import app.map.ProgressTicker;

import app.net.ServerConnection;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.cyratia.share.activity.DismissDialogListener;
import com.cyratia.share.activity.FileSortComparator;
import com.cyratia.share.activity.FileViewerActivity;
import com.cyratia.share.activity.RenameConfirmListener;
import com.cyratia.share.compat.Activity;
import com.cyratia.stracks.R;
import com.cyratia.stracks.sTracksRoot;

import app.tracks.ActivityLogWriter;
import app.tracks.DeleteOnCancelListener;
import app.tracks.DialogChoiceListener;
import app.tracks.EmptyDismissListener;
import app.tracks.FileActionListener;
import app.tracks.FileDeleteListener;
import app.tracks.FileListAdapter;
import app.tracks.GpxExportHandler;
import app.tracks.ImportTrackTask;
import app.tracks.LabelClickListener;
import app.tracks.NoopTrackWriter;
import app.tracks.RefreshTrackListTask;
import app.tracks.ResultNotifier;
import app.tracks.SelectIndexRunnable;
import app.tracks.ToastRunnable;
import app.tracks.TrackCancelListener;
import app.tracks.TrackEditListener;
import app.tracks.TrackExportListener;
import app.tracks.TrackMenuClickListener;
import app.tracks.UploadProgressListener;
import app.tracks.UploadTask;

import app.track2.FitWriter;
import app.track2.PackedPoint;
import app.track2.SegmentStats;
import app.track2.TrackFile;
import app.track2.TrackWriter;
import app.track2.WriterState;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.Timer;

import com.garmin.fit.ActivityMesg;
import com.garmin.fit.DateTime;
import com.garmin.fit.EventType;
import com.garmin.fit.FileCreatorMesg;
import com.garmin.fit.FileEncoder;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.FitRuntimeException;
import com.garmin.fit.Mesg;

/**
 * List & management of tracks, tabs for sTracks, strava, loading tracks and courses
 * and uploading tracks to sTracks or strava.
 */
public class TrackListActivity extends com.cyratia.share.compat.Activity
{
	/**
	 * Same object as this, set in onCreate; dpToPx and showToast read it, so neither works before
	 * onCreate has run.
	 */
	public TrackListActivity self;
	/**
	 * Created in onCreate on the thread that runs it, so posted runnables run on the UI thread;
	 * showMessage, refreshList, setStatusText and the export methods all go through it.
	 */
	public Handler handler;

	/**
	 * Rows of the list shown now; FileListAdapter is built over this same list object, so the list
	 * is mutated in place rather than replaced.
	 */
	public ArrayList<File> fileList;
	public ArrayList<File> trashList;
	public ArrayList<File> serverList;
	public ArrayList<File> courseList;
	public ArrayList<File> stravaFiles;
	/**
	 * Strava entries as display strings ending in " manual=<flag> id=<id>"; stravaFiles holds the
	 * file made from each, at the same index, both appended by downloadActivities.
	 */
	public ArrayList<String> stravaList;
	public final ArrayList<String> trackLabels = new ArrayList<String>();
	public final ArrayList<String> serverLabels = new ArrayList<String>();
	public ListView trackListView;
	/**
	 * Per-row status that updateStatusText expects to have at least fileList.size() entries when
	 * the track, server or Strava folder is shown.
	 */
	public int[] trackStatus;
	public View progressLayout;

	public TextView headerBox;
	public TextView columnHeader;
	public ProgressBar progressBar;
	public FileListAdapter listAdapter;

	public DefaultWidgetHelper fileViewerHelper;
	public FileSortComparator sortByName;
	public FileSortComparator sortByDate;
	public FileSortComparator sortBySize;

	public File currentDir;
	public File baseDir;
	public File trackDir;
	public File coursesDir;
	public File exportDir;
	public File logDir;
	public File trashDir;
	public File stravaDir;
	public File serverDir;
	public File tmpDir;
	public File uploadFile;
	public File importFile;
	public File selectedTrackFile;
	public String uploadPath;
	/**
	 * Upload mode from the extra_upload_mask extra: 1 uploads a track, 2 a FIT file and 3 a
	 * course, as dispatched at the end of onCreate.
	 */
	public int uploadMask;

	public String serverHost;
	public int    serverPort;
	public WebLoginCallback serverConnection;

	public final int iconRes = 1;
	/**
	 * Long-press menu for a local track; onCreate swaps in menuItemsDe for German and may append a
	 * "Playback" entry, so the final length is not fixed here.
	 */
	public String[] menuItemsEn = new String[] { //English
		"Load Course",  //english
		"Load Track",   //english
		"Details",      //english
		"Edit",         //english
		"Upload" ,      //english
		"Export",       //english
		"Delete"        //english
	};
	/**
	 * Lists the same entries in the same order as menuItemsEn, so swapping the arrays keeps each
	 * item at its position.
	 */
	public final String[] menuItemsDe = new String[] {
		"Route laden",  //deutsch
		"Track laden",  //deutsch
		"Details",      //deutsch
		"Bearbeiten",   //deutsch
		"Hochladen",    //deutsch
		"Exportieren",  //deutsch
		"Löschen"       //deutsch
	};
	/**
	 * Course menu: the local-track menu without "Load Track"; confirmDelete picks it when
	 * coursesMode is set.
	 */
	public String[] trackMenuEn = new String[] { //English
		"Load Course",  //english
		"Details",      //english
		"Edit",         //english
		"Upload" ,      //english
		"Export",       //english
		"Delete"        //english
	};
	public final String[] trackMenuDe = new String[] {
		"Route laden",  //deutsch
		"Details",      //deutsch
		"Bearbeiten",   //deutsch
		"Hochladen",    //deutsch
		"Exportieren",  //deutsch
		"Löschen"       //deutsch
	};
	/**
	 * Menu for the Trash folder itself, chosen in confirmDelete when the pressed file is trashDir.
	 */
	public String[] trashMenuEn = new String[] { //English
		"Restore All",
		"Empty Trash"
	};
	public final String[] trashMenuDe = new String[] {
			"Alle wiederherstellen",
			"Papierkorb leeren"   //deutsch
	};
	/**
	 * Menu for a single track inside the trash.
	 */
	public String[] trashTrackMenuEn = new String[] { //English
		"Details",      //english
		"Restore Track",
		"Delete Permanently"
	};
	public final String[] trashTrackMenuDe = new String[] {
			"Details",
			"Wiederherstellen",
			"Permanent löschen"
	};
	/**
	 * Menu for a track listed from the sTracks server folder.
	 */
	public String[] serverMenuEn = new String[] { //English
		"Details",      //english
		"Download",      //english
		"Delete"        //english
	};
	public final String[] serverMenuDe = new String[] {
			"Details",
			"Herunterladen",
			"Löschen"
	};
	/**
	 * Menu for a Strava activity row; deleting one is refused in confirmDeleteTrack.
	 */
	public String[] stravaMenuEn = new String[] { //English
		"Details",      //english
		"Download",      //english
		"Delete"        //english
	};
	public final String[] stravaMenuDe = new String[] {
			"Details",
			"Herunterladen",
			"Löschen"
	};
	public TextView localTab;
	public TextView sTracksTab;
	public TextView stravaTab;
	public TextView trashTab;
	public TextView filterTab;
	public TextView routeTab;
	public TextView courseTab;
	public TextView uploadTab;

	/**
	 * UI strings below start in English; the ones not declared final are overwritten with German
	 * text in onCreate when language is "Deutsch".
	 */
	public final String syncLabel       = "Sync"; //english
	public final String filterLabel     = "Filter"; //english
	public String importLabel       = "Import"; //english
	public String importCourseLabel = "Import Course"; //english
	public String importTrackLabel  = "Import Track"; //english
	public String courseLabel       = "Course"; //english
	public String coursesLabel      = "Courses"; //english
	public String exportLabel       = "Export"; //english
	public final String refreshLabel = "Refresh"; //english
	public String restoreLabel      = "Restore"; //english
	public String reverseLabel      = "reverse"; //english
	public String deleteLabel       = "Delete"; //english
	public String deleteTrackLabel  = "Delete Track"; //english
	public String deleteCourseLabel = "Delete Course"; //english
	public String ifText            = "  if"; //english
	public String smallerThanText   = " smaller than"; //english
	public String shorterThanText   = " shorter than"; //english
	public String olderThanText     = " older than"; //english
	public String removeAllText     = " remove all"; //english
	public final String okText = "OK"; //english
	public String cancelText        = "Cancel"; //english
	public String continueText      = "Continue"; //english
	public String yesText           = "Yes"; //english
	public String noText            = "No"; //english
	public String editText          = "Edit"; //english
	public String downloadText      = "Download"; //english
	public String uploadText        = "Upload"; //english
	public String uploadedText      = "uploaded"; //english
	public String filterTracksText  = "Filter Tracks"; //english
	public String moveToTrashText   = "Move to Trash"; //english
	public String moveAllToTrashText   = "Move all tracks to Trash"; //english
	public String deletePermanentlyText   = "Delete permanently"; //english
	public String deleteAllPermanentlyText   = "Delete all tracks permanently"; //english
	public String emptyTrashText    = "Empty Trash"; //english
	public String restoreAllText    = "Restore all tracks."; //english
	public String nothingToDoText   = "Nothing to do."; //english
	public String ascentLabel       = "Ascent";      //english
	public String descriptionLabel  = "Description"; //english
	public String distanceLabel     = "Distance";    //english
	public String loadTrackText     = "load track";    //english
	public String loadCourseText    = "Load Course";   //english
	public String loginRequiredText = "Login required"; //english
	public String loginNowText      = "Login now"; //english
	public String loadingText       = "Loading data ... "; //english
	public String activeRecordingText = "Active Recording"; //english
	public String shareText         = "Share"; //english
	public String storeText         = "Store"; //english
	public String openText          = "Open"; //english
	public String fullVersionText   = "only available in sTracks full version."; //english

	public Drawable   normalIcon;
	public Drawable   activeIcon;

	/**
	 * Passed as the timeout of serverConnection in onCreate.
	 */
	public final int maxRecords  = 10000;
	public float appVersion = 0;
	/**
	 * Request codes matched in onActivityResult; REQUEST_LOAD_COURSE results are ignored there.
	 */
	private static final int REQUEST_IMPORT = 1;
	private static final int REQUEST_EXPORT = 2;
	private static final int REQUEST_LOAD_COURSE = 9100;
	public final int maxTrackCount = 10;

	/**
	 * Loaded from preferences in onCreate; checkSTracksLogin treats an empty user or password as
	 * logged out.
	 */
	public String    stracksUser = "";
	public String stracksPassword;
	public String      stravaUser = "";
	/**
	 * An empty token means not logged in to Strava: requireStravaLogin and the Strava tab both
	 * test it, and courses mode clears it.
	 */
	public String stravaAccessToken  = "";
	public String stravaRefreshToken = "";
	public long stravaExpiresAt = 0;
	/**
	 * Count and totals for the Strava folder, copied into the shown totals by updateStatusText
	 * when that folder is current.
	 */
	public int stravaCount = 0;
	public float stravaTotalDistance = 0;
	public float stravaTotalAscent = 0;
	/**
	 * Name of the file being recorded; such a track is blocked from details and deletion and gets
	 * a size-only label.
	 */
	public String currentTrack = "";

	/**
	 * Only "Deutsch" switches strings, menus and the column header; any other value keeps English.
	 */
	public String language = "English"; //english
	/**
	 * 0 shows km, m and km/h in formatTrackLabel; any other value shows mi, ft and mph.
	 */
	public int unitSystem = 0;
	public int dialogStyle = 2;
	public boolean showHelp = true;
	public SharedPreferences prefs;

	public boolean destroyed = false;
	public boolean refreshPending = false;
	public boolean menuEnabled = true;
	public String deviceName = "";

	public String packageName;
	/**
	 * Set when trackDir is named "Courses"; it changes labels, menus and display names and
	 * disables Strava.
	 */
	public boolean coursesMode = false;

	public final int colorHeader = 0xFF606060; // status-bar and server tab
	public final int colorLocal = 0xFF88FFA8;
	public final int colorSignedIn = 0xFFA0B0FF;
	public final int colorStravaOn = 0xFFFFB080;
	public final int colorTrashOn = 0xFFE0E0E0;
	public final int colorOff = 0xFF909090;           // tabs
	public final int colorRowA = 0xffeeeeee;
	public final int colorRowB = 0xffeeeeee;
	public final int colorRowC = 0xffeeeeee;
	public final int colorOk = 0xFFEEEEEE;
	public final int colorError = 0xFFA0B0FF;
	public final int colorWarn = 0xFFFFB080;
	public final int colorMark = 0xFFFFFFA7;
	public final int colorDim = 0xFF88FFA8;
	public final int colorDim2 = 0xFF88FFA8;
	public final int colorAlert = 0xFFF0C0FF;

	public final int colorFaint = 0xFFFFFFA0;

	public final String uploadName = "";
	public final String uploadDescription = "";
	public String trackLabels1 = "";
	public String trackLabels2 = "";
	public String trackLabels3 = "";

	public String importPath = null;
	public File importFileUnused = null;
	/**
	 * Source file for an export whose target document is chosen by the user; onActivityResult
	 * copies it to the returned URI.
	 */
	public File exportSource = null;

	public boolean stravaInit = true;
	public int sessionIndex = 0;

	/**
	 * Whole pixels per density-independent pixel, used as the stroke width of the tab and header
	 * backgrounds.
	 */
	public int densityPx = 1;
	public Display display;
	public int screenWidth;
	public int screenHeight;
	public final String garminPackage = "com.garmin.android.apps.connectmobile";
	/**
	 * Set in onCreate by looking up the package named in garminPackage.
	 */
	public boolean hasGarminApp = true;

	public float totalDistance = 0;
	public float totalAscent = 0;

	/**
	 * Debug log file opened in onCreate and closed in onDestroy; stays null if opening fails, and
	 * logDebug then writes only to logcat.
	 */
	public BufferedWriter log;

	/**
	 * Built at field initialisation with this activity; onCreate later gives it the stored tokens
	 * and its save directory.
	 */
	public final StravaClient stravaApi = new StravaClient(this, 1);

	/**
	 * Compares names with the three extensions removed; replace drops each occurrence anywhere in
	 * the name, so "a.trk" and "a.strava" both reduce to "a" and count as equal.
	 */
	public static boolean sameTrackName(String a, String b) {
		return a.replace(".trk", "").replace(".stracks", "").replace(".strava", "")
				.equals(b.replace(".trk", "").replace(".stracks", "").replace(".strava", ""));
	}

	/**
	 * Keeps the file name and changes only the directory.
	 */
	public static void moveFile(File srcFile, File dstDir) {
		srcFile.renameTo(new File(dstDir, srcFile.getName()));
	}

	/**
	 * Fetches one track from the sTracks server into file over a line-based exchange: connect,
	 * send the command, read an ok, send the title and "end", and read the reply. The file is
	 * received only when the reply is exactly "ok", and the session always ends with "exit" and
	 * close. Returns false without sending anything if connect returns a non-zero code.
	 */
	public final boolean downloadTrk(File file, String title, ProgressDialog progressDialog) {

		logDebug("stracks_download: file = " + file);
		logDebug("stracts_download: name = " + title);
		logDebug("stracks_download: format = trk");
		logDebug("");

		// With a progress dialog, a progress-reporting listener replaces the plain connection so
		// the transfer can update it; the ticker is posted to the UI thread first.
		ServerConnection listener = new ServerConnection();
		if (progressDialog != null) {
			handler.post(new ProgressTicker(progressDialog, 1));
			listener = new UploadProgressListener(this, progressDialog, 1);
		}

		serverConnection.setConnection(listener);
		if (serverConnection.connect() != 0) {
			logDebug(serverConnection.response);
			return false;
		}
		boolean sent;
		// Courses and tracks differ only in the command word; both branches then run the same
		// exchange.
		if (coursesMode) {
			WebLoginCallback lc = serverConnection;
			lc.log("send:  get-routes-trk");
			lc.connection.writeLine("get-routes-trk");
			lc.connection.readOk();
			lc.connection.writeLine(title);
			lc.connection.writeLine("end");
			lc.response = lc.connection.readLine();
			lc.log("success = " + lc.response);
			sent = lc.response.equals("ok");
			if (sent) {
				lc.connection.receiveFile(file);
			}
			lc.connection.writeLine("exit");
			lc.log("disconnect");
			lc.connection.close();
			// Clearing the connection means the next exchange must go through connect again.
			lc.connection = null;
		} else {
			WebLoginCallback lc = serverConnection;
			lc.log("send:  get-trk");
			lc.connection.writeLine("get-trk");
			lc.connection.readOk();
			lc.connection.writeLine(title);
			lc.connection.writeLine("end");
			lc.response = lc.connection.readLine();
			lc.log("success = " + lc.response);
			sent = lc.response.equals("ok");
			if (sent) {
				lc.connection.receiveFile(file);
			}
			lc.connection.writeLine("exit");
			lc.log("disconnect");
			lc.connection.close();
			lc.connection = null;
		}
		return sent;
	}

	/**
	 * Returns true when both sTracks user and password are set; with flag set, a missing login
	 * shows a dialog pointing to the accounts menu, and only the full version offers a direct
	 * login button.
	 */
	public final boolean checkSTracksLogin(boolean flag) {
		if (stracksUser.equals("") || stracksPassword.equals("")) {
			if (flag) {
				SimpleDialogFragment dialog = new DialogBuilder(this, "sTracks");
				dialog.message = loginRequiredText + ":\nMENU  --->  Accounts"; //english
				if (sTracksRoot.fullVersion) {
					dialog.setSecondButton(loginNowText, new DialogChoiceListener(this, 0));
				}
				dialog.setFirstButton(okText, new DismissDialogListener(8));

				dialog.showDialog(false);
			}
			return false;
		}
		return true;
	}

	/**
	 * Starts an upload of every File in list under a non-cancelable progress dialog. The title is
	 * the track's display name for one file, otherwise "N Tracks", e.g. "3 Tracks". onCreate
	 * passes flag true with expand false for upload mask 3 (course) and the reverse for mask 1
	 * (track).
	 */
	public final void uploadTracks(ArrayList list, boolean flag, boolean expand) {

		File[] tracks = new File[list.size()];
		int count = 0;
		for (int i = 0; i < list.size(); i++) {
			tracks[count] = (File)list.get(i);
			count++;
		}

		String name;
		if (count == 1) {
			name = getDisplayName(tracks[0]);
		} else {
			name = String.format(Locale.US, "%d Tracks", count);
		}

		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.style = iconRes;
		progressDialog.title = "sTracks Upload";
		progressDialog.setTitle(name);
		progressDialog.setCancelable(false);
		progressDialog.progressDrawable = normalIcon;
		progressDialog.createContent();

		UploadTask task = new UploadTask(this, tracks, progressDialog, expand, flag);

		task.execute();
	}

	/**
	 * Downloads one Strava activity into f in three requests: the activity summary, its laps and
	 * its data streams. The summary becomes a key=value; header such as
	 * "name=Ride;time=3600;elapsed_time=3900;breaks=300;", and each stream sample becomes a
	 * PackedPoint written by TrackWriter. Returns false when a login or full-version check fails,
	 * the activity is unknown or manual, or the Strava client holds an error message afterwards.
	 */
	public final boolean downloadStravaActivity(File f, String title) {
		if (! requireStravaLogin(true)) {
			return false;
		}
		if (! requireFullVersion("Download")) {
			return false;
		}
		String id = findStravaId(title);
		if (id == null) {
			showMessage("Strava", "Track " + title + " not found.");
			return false;
		}
		// findStravaId has already found an entry starting with title, so this loop stops at that
		// same first match and item holds its text.
		String item = null;
		for (int i = 0; i < stravaList.size(); i++) {
			item = stravaList.get(i);
			if (item.startsWith(title)) {
				break;
			}
		}
		if (item != null && item.indexOf("manual=true") != -1) {
			showMessage("Strava", "Manual Activity.");
			return false;
		}

		String url = stravaApi.url("/api/v3/activities/" + id);
		stravaApi.refreshAndExec(null, url, "GET");

		String info;
		if (stravaApi.response == null) {
			info = "";
		} else {
			String v  = stravaApi.extractJsonValue("name", 0);
			if (v != null && ! v.equals("null")) {
				info = "name=" + v + ";";
			} else {
				info = "";
			}
			v  = stravaApi.extractJsonValue("description", 0);
			if (v != null && ! v.equals("null")) {
				info += "description=" + v + ";";
			}
			int time;
			v  = stravaApi.extractJsonValue("moving_time", 0);
			if (v != null) {
				// Moving time is kept in time so that breaks can be derived as elapsed minus
				// moving time, e.g. 3900 - 3600 = 300 seconds.
				time = Integer.parseInt(v);
				info += "time=" + v + ";";
			} else {
				time = 0;
			}
			int elapsedTime;
			v  = stravaApi.extractJsonValue("elapsed_time", 0);
			if (v != null) {
				elapsedTime = Integer.parseInt(v);
				info += "elapsed_time=" + v + ";";
				info += "breaks=" + (elapsedTime - time) + ";";
			} else {
				elapsedTime = 0;
			}
			v  = stravaApi.extractJsonValue("start_date_local", 0);
			if (v != null) {
				// The literal 'Z' is not read as a zone, so the local date is parsed in the
				// device's default zone; the result is in seconds, and end adds the elapsed time,
				// e.g. start 1000 with 3900 elapsed gives end 4900.
				long start = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'").parse(v, new ParsePosition(0)).getTime()
						/ 1000L;
				info += "start=" + start + ";";
				info += "end=" + (start + elapsedTime) + ";";
			}
			v  = stravaApi.extractJsonValue("distance", 0);
			if (v != null) {
				info += "dist=" + v + ";";
			}
			v  = stravaApi.extractJsonValue("total_elevation_gain", 0);
			if (v != null) {
				info += "ascent=" + v + ";";
			}
			v  = stravaApi.extractJsonValue("average_speed", 0); // meters per second
			if (v != null) {
				info += "avgspeed=" + v + ";";
			}
			v  = stravaApi.extractJsonValue("max_speed", 0); // meters per second
			if (v != null) {
				info += "maxspeed=" + v + ";";
			}
			v  = stravaApi.extractJsonValue("average_heartrate", 0);
			if (v != null) {
				info += "avghrate=" + v + ";";
			}
			v  = stravaApi.extractJsonValue("max_heartrate", 0);
			if (v != null) {
				info += "maxhrate=" + v + ";";
			}
			v  = stravaApi.extractJsonValue("average_watts", 0);
			if (v != null) {
				info += "avgpower=" + v + ";";
			}
			v  = stravaApi.extractJsonValue("max_watts", 0);
			if (v != null) {
				info += "maxpower=" + v + ";";
			}

			////// get laps
			url = stravaApi.url("/api/v3/activities/" + id + "/laps");
			stravaApi.refreshAndExec(null, url, "GET");

			int laps;
			String txt = stravaApi.response;
			if (txt == null) {
				laps = 0;
			} else {
				// Counts occurrences of "lap_index" in the laps reply; restarting each search at p
				// + 8, inside the match just found, still moves past it, so a reply with two laps
				// yields laps=2.
				int p = txt.indexOf("lap_index");
				laps = 0;
				while (p != -1) {
					laps++;
					p = stravaApi.response.indexOf("lap_index", p + 8);
				}
			}
			info += "laps=" + laps + ";";
		}

		if (info == null) {
			stravaApi.saveToFile("strava_error.txt", "ERROR = " + stravaApi.errorMessage);
		} else {
			stravaApi.saveToFile("strava_info.txt", info);
			String name;
			String device;
			// The name runs from after "name=" to the next ';'; names with the prefix tested below
			// lose that prefix and "| " separators and get a fixed device string.
			int p = info.indexOf("name=");
			if (p != -1) {
				int end = info.indexOf(";", p);
				name = info.substring(p + 5, end);
				if (name.startsWith("ROUVY")) {
					name = name.replace("ROUVY - ", "").replaceAll("\\| ", "");
					device = "Rolle@Rouvy";
				} else {
					device = null;
				}
			} else {
				name = null;
				device = null;
			}
			TrackListActivity owner = (TrackListActivity) stravaApi.activity;
			owner.showToast(name);

			// Start time in seconds from the info string; each stream time offset is added to it
			// below to give absolute sample times.
			int start;
			p = info.indexOf("start=");
			if (p != -1) {
				int end = info.indexOf(";", p);
				start = Integer.parseInt(info.substring(p + 6, end));
			} else {
				start = 0;
			}

			// Requests all listed streams in one call as a comma-separated key list at high
			// resolution.
			String stream = "time";
			stream = stream.concat(",latlng");
			stream = stream.concat(",distance");
			stream = stream.concat(",altitude");
			stream = stream.concat(",velocity_smooth");
			stream = stream.concat(",heartrate");
			stream = stream.concat(",cadence");
			stream = stream.concat(",watts");
			stream = stream.concat(",temp");
			url = stravaApi.url("/api/v3/activities/" + id + "/streams/" + stream + "?resolution=high");
			stravaApi.refreshAndExec(null, url, "GET");

			String txt = stravaApi.response;
			if (txt == null) {
				owner.showToast("downloadActivity: txt =  null");
			} else {
				// A null target makes parseStreamData return only the number of samples in the
				// time stream, which sizes every array below.
				int points = StravaClient.parseStreamData(txt, "time", null);
				stravaApi.saveToFile("strava_stream.txt", txt);
				double[] lat = new double[points];
				double[] lon = new double[points];

				//  get points
				int pointType = txt.indexOf("\"type\":\"latlng\"", 0);
				// Parses the latlng stream by hand: after the outer '[', each pair "[lat,lon]" is
				// scanned to its comma and closing bracket. For "[[1.5,2.5],[3.0,4.0]]" this gives
				// lat 1.5 and 3.0, lon 2.5 and 4.0; the loop continues only while a ',' follows a
				// ']', so the final ']' ends it.
				if (pointType != -1) {
					int pointData = txt.indexOf("\"data\"", pointType);
					if (pointData != -1) {
						int header = txt.indexOf("[", pointData);
						if (header != -1) {
							int point = header + 1;  // after header
							int n = txt.length() - 1;
							int i = 0;
							while (point < n) {
								while (txt.charAt(point) != '[') {
									point++;
								}
								point++;  // opening '['
								int nextPoint = point;
								while (txt.charAt(nextPoint) != ',') {
									nextPoint++;
								}
								lat[i] = Float.parseFloat(txt.substring(point, nextPoint));
								int lonStart = nextPoint + 1; // after comma
								while (txt.charAt(nextPoint) != ']') {
									nextPoint++;
								}
								lon[i] = Float.parseFloat(txt.substring(lonStart, nextPoint));
								i++;
								point = nextPoint + 1; // after ']'
								if (txt.charAt(point) != ',') {
									break;
								}
							}
						}
					}
				}

				// point-data
				double[] streamTime = new double[points];
				StravaClient.parseStreamData(txt, "time", streamTime);

				double[] altitude = new double[points];
				StravaClient.parseStreamData(txt, "altitude", altitude);

				double[] distance = new double[points];
				StravaClient.parseStreamData(txt, "distance", distance);

				double[] speed = new double[points];
				StravaClient.parseStreamData(txt, "velocity_smooth", speed);

				double[] hrate = new double[points];
				StravaClient.parseStreamData(txt, "heartrate", hrate);

				double[] power = new double[points];
				StravaClient.parseStreamData(txt, "watts", power);

				String trackName = f.getName().replace(".trk", "");
				// The header holds the summary info plus the sample count, e.g.
				// "...;laps=2;points=1800;".
				String header = info + "points=" + points + ";";
				TrackWriter statFile = new TrackWriter(f);
				statFile.writeHeader(trackName, "", device, name, header);

				for (int i = 0; i < points; i++) {
					// Stream times are second offsets from start; the sum is built as int and
					// scaled to milliseconds, e.g. start 1000 and offset 30 give 1030000.
					long time = ((int)streamTime[i] + start) * 1000L;
					PackedPoint p1 = new PackedPoint();
					p1.setValues(0, time, lon[i], lat[i],
							altitude[i],  // z
							5.0,
							speed[i],
							distance[i], // distance
							0.0,
							(int) hrate[i],
							(int) power[i],
							0,
							0
					);
					statFile.writeSample(p1);
				}
				statFile.close();
			}
		}
		// Any error text left in the Strava client fails the whole download with a dialog, even
		// after the track file has been written.
		if (! stravaApi.errorMessage.equals("")) {
			showMessage("Strava Error", stravaApi.errorMessage);
			return false;
		}
		return true;
	}

	/**
	 * Shows a "Strava <title>" message and returns false outside the full version.
	 */
	public final boolean requireFullVersion(String title) {
		if (! sTracksRoot.fullVersion) {
			showMessage("Strava ".concat(title), fullVersionText);
			return false;
		}
		return true;
	}

	/**
	 * A stored access token is all that counts as logged in; without one, popup shows the login
	 * dialog, and only in the full version.
	 */
	public final boolean requireStravaLogin(boolean popup) {
		if (! stravaAccessToken.equals("")) {
			return true;
		}
		if (popup) {
			if (! requireFullVersion("Login")) {
				return false;
			}
			SimpleDialogFragment dialog = new DialogBuilder(this, "Strava");
			dialog.message = loginRequiredText + ":\nMENU  --->  Accounts"; //english
			dialog.setSecondButton(loginNowText, new DialogChoiceListener(this, 2));

			dialog.setFirstButton(okText, new DismissDialogListener(10));
			dialog.showDialog(false);
		}
		return false;
	}

	/**
	 * Returns the text after "id=" in the first Strava entry that starts with name, e.g. "...
	 * manual=false id=123" gives "123". Shows a message and returns null when no entry matches or
	 * the match has no "id=".
	 */
	public final String findStravaId(String name) {
		String id = null;
		String item;
		for (int i = 0; i < stravaList.size(); i++) {
			item = stravaList.get(i);
			if (item.startsWith(name)) {
				int p = item.indexOf("id=");
				if (p != -1) {
					id = item.substring(p + 3);
				}
				break;
			}
		}
		if (id == null) {
			showMessage(name, "Cannot find Strava-Id.");
		}
		return id;
	}

	/**
	 * Loads one page of up to 100 Strava activities, turns each into a display line and appends it
	 * and a derived File to stravaList and stravaFiles. Entries are appended, never cleared here,
	 * so earlier pages stay. Returns the number of activities on this page, zero when the reply is
	 * null.
	 */
	public final int downloadActivities(int page) {
		String url = stravaApi.url("/api/v3/athlete/activities?page=" + page + "&per_page=100");
		stravaApi.refreshAndExec(null, url, "GET");

		ArrayList list = new ArrayList();
		String activityList = stravaApi.response;
		if (activityList != null) {
			// Each activity is found by its "name" key; every other value is read starting from
			// that position so it belongs to the same activity.
			int p1 = activityList.indexOf("\"name\"");
			while (p1 != -1) {
				String s1 = stravaApi.extractJsonValue("id", p1);
				if (s1 == null) {
					s1 = null;
				}
				String s2 = stravaApi.extractJsonValue("manual", p1);
				if (s2 == null) {
					s2 = "false";
				}
				String s3 = stravaApi.extractJsonValue("start_date_local", p1);
				if (s3 == null) {
					// The placeholder has the same length as a real date, so the substrings below
					// work when the date is missing.
					s3 = "yyyy-mm-dd hh:mm";
				}
				String s4 = stravaApi.extractJsonValue("distance", p1);
				float avgSpeed = 0;   // in km/h
				float distance = s4 != null ? Float.parseFloat(s4) : 0;
				String s5 = stravaApi.extractJsonValue("total_elevation_gain", p1);
				float ascent = s5 != null ? Float.parseFloat(s5) : 0;
				String s6 = stravaApi.extractJsonValue("average_speed", p1);
				if (s6 != null) {
					avgSpeed = 3.6f * Float.parseFloat(s6); // in km/h
				}
				int time;
				String s7 = stravaApi.extractJsonValue("moving_time", p1);
				if (s7 != null) {
					time = Integer.parseInt(s7);
				} else {
					time = 0;
				}
				// Moving time split for display, e.g. 3725 s gives h 1 and m 2, shown as " 1:02
				// h"; average speed is converted from m/s to km/h, so 5 m/s shows as 18.0 km/h.
				int h = time / 3600;
				int m = (time - h * 3600) / 60;
				String name = s3.substring(0, 10) + " " + s3.substring(11, 16)
						+ String.format(Locale.US, " %5.1f km %2d:%02d h  %4.0f m  %4.1f km/h",
						distance / 1000, h, m, ascent, avgSpeed) + " manual=" + s2;
				list.add(name + " id=" + s1);
				p1 = stravaApi.response.indexOf("\"name\"", p1 + 6);
			}
		}
		for (int i = 0; i < list.size(); i++) {
			String s = (String)list.get(i);
			// The file name uses the first 16 characters, date and time, with ':' and ' ' turned
			// into '-', so "NNNN-NN-NN NN:NN" becomes "NNNN-NN-NN-NN-NN".
			String fileName = (s.length() > 16 ? s.substring(0, 16) : s).replaceAll(":", "-").replaceAll(" ", "-");
			stravaFiles.add(new File(trackDir, fileName));
			stravaList.add(s);
		}
		refreshList(0, true);
		return list.size();
	}

	/**
	 * Uploads f as FIT; a stored description "title:text" is split at its first ':' into the
	 * upload title and description, e.g. "Lap run:easy" gives title "Lap run" and description
	 * "easy".
	 */
	public final void uploadFit(File f) {
		String title = getDisplayName(f);
		String desc = new TrackFile(f).readDescription();
		if (desc != null) {
			int k = desc.indexOf(":");
			if (k != -1) {
				title = desc.substring(0, k);
				desc = desc.substring(k + 1);
			}
		}
		uploadFile(f, title, desc, "fit", true);
	}

	/**
	 * Checks the full version and that f is a readable file, then runs a StatusViewHolder task
	 * under a cancelable progress dialog titled "Creating <extension>-File".
	 */
	public final void uploadFile(File f, String name, String description, String extension, boolean flag) {
		if (! requireFullVersion("Upload")) {
			return;
		}
		if (! f.isFile() || ! f.canRead()) {
			showMessage("Cannot Open File", f.getName());
			return;
		}
		String title = getDisplayName(f);
		String message = "Creating " + extension + "-File";
		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.style = iconRes;
		progressDialog.title = title;
		progressDialog.setTitle(message);
		progressDialog.setCancelable(true);
		progressDialog.progressDrawable = normalIcon;
		progressDialog.createContent();

		StatusViewHolder task = new StatusViewHolder(this, extension, f, progressDialog, name, description, flag);

		task.execute();
	}

	/**
	 * Lets the user tick which files in list to transfer; the first one is ticked by default. The
	 * title depends on the current folder, with server and Strava taking precedence, and an empty
	 * list shows only a "nothing to do" message.
	 */
	public final void showUploadDialog(ArrayList list, String data) {

		String title;
		if (currentDir == trackDir) {
			title = data.concat(" Upload");
		} else {
			title = "Sync";
		}
		if (currentDir == serverDir) {
			title = "sTracks Download";
		}
		if (currentDir == stravaDir) {
			title = "Strava Download";
		}
		SimpleDialogFragment dialog = new DialogBuilder(this, title);
		dialog.title = title;
		int count = list.size();
		if (count == 0) {
			dialog.message = nothingToDoText;
			dialog.setSecondButton(continueText, null);
			dialog.showDialog(false);
			return;
		}
		CheckBox[] checkBoxes = new CheckBox[count];
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < count; i++) {
			File file = (File)list.get(i);
			checkBoxes[i] = dialog.createCheckBox();
			checkBoxes[i].setText("  " + getDisplayName(file));
			checkBoxes[i].setChecked(i == 0);
			layout.addView(checkBoxes[i]);

			// The layout params exist only after addView, which is why the margins are set after
			// adding the box; margins are 2 dp above and 10 dp to the left.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)checkBoxes[i].getLayoutParams();
			params.topMargin = dpToPx(2.0f);
			params.leftMargin = dpToPx(10.0f);
		}
		dialog.setContentView(layout);

		TrackMenuClickListener listener = new TrackMenuClickListener(this, list, count, checkBoxes, data);

		dialog.setSecondButton(okText, listener);
		dialog.setFirstButton(cancelText, null);

		dialog.showDialog(false);
	}

	/**
	 * Shows track statistics in a monospace text dialog. With f null it works in download mode on
	 * a temporary file in tmpDir named from data, e.g. "NNNN-NN-NN NN:NN" gives
	 * "NNNN-NN-NN-NN-NN.trk", and offers a download button; otherwise it offers an edit button.
	 * The recording track only gets a message.
	 */
	public final void showTrackDetails(File f, String data) {
		boolean downloadMode;
		if (f == null) {
			downloadMode = true; // open download-dialog
		} else {
			downloadMode = false;
		}
		boolean isCurrent;
		File trackFile;
		if (downloadMode) {
			String txtName = data.replaceAll(":", "-").replaceAll(" ", "-");
			trackFile = new File(tmpDir, txtName + ".trk");
			isCurrent = false;
		} else {
			isCurrent = f.getName().equals(currentTrack);
			trackFile = f;
		}
		String name = getDisplayName(trackFile);
		if (isCurrent) {
			showMessage(name, activeRecordingText);
			return;
		}
		new NoopTrackWriter(trackFile).readAll();

		DialogBuilder dialog = new DialogBuilder(this, name);
		dialog.cancelable = false;

		TextView textView = (TextView)dialog.inflateView(R.layout.view_text_dialog).findViewById(R.id.text_view);

		textView.setTypeface(Typeface.MONOSPACE);
		textView.setTextSize(17.0f);

		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.style = 0;
		progressDialog.progressDrawable = activeIcon;
		progressDialog.setTitle(app.handlers.CompatUtil.fromHtml("<big>" + loadingText + "</big>").toString());
		progressDialog.createContent();

		// The text is filled by this task under a loading indicator, so the dialog can be shown
		// before the statistics are ready.
		StatusViewHolder statTask = new StatusViewHolder(this, downloadMode, data, progressDialog, trackFile, textView, name);
		statTask.execute();

		if (! isCurrent) {
			if (downloadMode) {
				dialog.setFirstButton(downloadText, new DialogClickListener(this, textView, trackFile, dialog, 9));
			} else {
				dialog.setFirstButton(editText, new RenameConfirmListener(this, trackFile, dialog, 8, false));
			}
		}

		DialogButtonListener okListener = new DialogButtonListener(dialog, 7);
		dialog.setSecondButton(okText, okListener);

		// The cancel listener gets the mode and file so cancelling can act on the temporary
		// download file.
		dialog.cancelListener = new DeleteOnCancelListener(downloadMode, trackFile, dialog);
		dialog.dismissListener = new EmptyDismissListener();

		dialog.showDialog(true);
	}

	/**
	 * Opens the edit dialog for name, three labels, description, distance and ascent of f. A
	 * non-null title means an import: the part before "(" becomes the import name, e.g. "Ride (1)"
	 * gives "Ride", and only the name field stays visible. TrackEditListener gets all fields plus
	 * the unedited misc pairs.
	 */
	public final void editTrackInfo(File f, String title) {
		String importName = title;
		if (title != null) {
			int p = title.indexOf("(");
			if (p != -1) {
				importName = title.substring(0, p).trim();
			}
		}
		String info;
		if (importName != null) {
			info = importName;
		} else {
			info = getDisplayName(f);
		}
		String[] part = new String[3];
		String data = "";
		part[0] = "";
		part[1] = "";
		part[2] = "";
		TrackFile trackFile = new ActivityLogWriter(this, f, 4);
		String name = trackFile.readName();
		if (name != null) {
			// Up to three labels are stored in the name, separated by '@'. Only the first three
			// fill the edit fields; any further ones are ignored.
			String[] labels = name.split("@");
			for (int i = 0; i < labels.length && i < part.length; i++) {
				part[i] = labels[i];
			}
		}
		String misc = trackFile.readMisc();
		String desc = trackFile.readDescription();
		int k;
		String trackName;
		// The stored description "name:text" is split at its last ':'; without one the display
		// name or import name fills the name field.
		if (desc != null && (k = desc.lastIndexOf(":")) != -1) {
			trackName = desc.substring(0, k);
			desc = desc.substring(k + 1);
		} else {
			trackName = info;
		}

		double ascent = 0;
		double distance;
		if (misc != null) {
			String[] a = misc.split(";");
			distance = 0;
			for (int i = 0; i < a.length; i++) {
				// Commas become dots so values stored with a decimal comma still parse; distance
				// and ascent go to their fields and every other pair is kept in data to be written
				// back.
				String s = a[i].trim().replace(",", ".");
				if (s.startsWith("ascent=")) {
					ascent = Float.parseFloat(s.substring(7));
				} else if (s.startsWith("dist=")) {
					distance = Float.parseFloat(s.substring(5));
				} else {
					data = data + a[i] + ";";
				}
			}
		} else {
			data = "";
			distance = 0;
		}
		String dialogTitle = importName != null ? coursesMode ? importCourseLabel : importTrackLabel : info;
		DialogBuilder dialog = new DialogBuilder(this, dialogTitle);
		View view = dialog.inflateView(R.layout.edit_track_dialog);

		final TextView distTextLabel = (TextView)view.findViewById(R.id.dist_label);
		distTextLabel.setFocusableInTouchMode(true);
		distTextLabel.requestFocus();

		final EditText label1EditText = (EditText)view.findViewById(R.id.label_1_edit);
		label1EditText.setText(part[0]);
		final ImageButton label1Button = (ImageButton)view.findViewById(R.id.label_1_button);
		label1Button.setOnClickListener(new LabelClickListener(this, label1EditText, 0));
		final EditText label2EditText = (EditText)view.findViewById(R.id.label_2_edit);
		label2EditText.setText(part[1]);
		final ImageButton label2Button = (ImageButton)view.findViewById(R.id.label_2_button);
		label2Button.setOnClickListener(new LabelClickListener(this, label2EditText, 1));
		final EditText label3EditText = (EditText)view.findViewById(R.id.label_3_edit);
		label3EditText.setText(part[2]);
		final ImageButton label3Button = (ImageButton)view.findViewById(R.id.label_3_button);
		label3Button.setOnClickListener(new LabelClickListener(this, label3EditText, 2));

		((TextView)view.findViewById(R.id.distance_label)).setText(distanceLabel);
		final EditText distEdit = (EditText)view.findViewById(R.id.distance_edit);
		// Distance is stored in metres and edited in kilometres with one decimal, e.g. 12345 shows
		// as "12.3".
		distEdit.setText(String.format(Locale.US, "%.1f", distance / 1000.0));

		((TextView)view.findViewById(R.id.ascent_label)).setText(ascentLabel);
		final EditText ascentEdit = (EditText)view.findViewById(R.id.ascent_edit);
		ascentEdit.setText(String.format(Locale.US, "%.0f", ascent));

		final TextView descLabel = (TextView)view.findViewById(R.id.desc_label);
		descLabel.setText(descriptionLabel);
		final EditText descEdit = (EditText)view.findViewById(R.id.desc_edit);
		descEdit.setText(desc);

		((TextView)view.findViewById(R.id.name_label)).setText("Name");
		final EditText nameEditText = (EditText)view.findViewById(R.id.name_edit);
		nameEditText.setText(trackName);

		if (importName != null) {  // importing - hide all others except name
			distTextLabel.setVisibility(View.GONE);
			descLabel.setVisibility(View.GONE);
			label1EditText.setVisibility(View.GONE);
			label2EditText.setVisibility(View.GONE);
			label3EditText.setVisibility(View.GONE);
			descEdit.setVisibility(View.GONE);
			label1Button.setVisibility(View.GONE);
			label2Button.setVisibility(View.GONE);
			label3Button.setVisibility(View.GONE);
			// In import mode the cursor goes to the end of the name so it can be typed straight
			// away.
			nameEditText.setSelection(trackName.length());
			nameEditText.requestFocus();
		}

		dialog.setSecondButton(importName != null ? importLabel : okText,
				new TrackEditListener(this, distEdit, ascentEdit,
						label1EditText, label2EditText, label3EditText, nameEditText, descEdit,
						f, data, importName, dialog));

		dialog.setFirstButton(cancelText, new DialogClickListener(this, importName, f, dialog, 8));

		dialog.cancelListener = new TrackCancelListener(this, importName, f, dialog);
		if (importName != null) {
			dialog.showDialog(false);
		} else {
			dialog.showDialog(true);
		}
	}

	/**
	 * Builds a list row for f: a 16-character date-time or course name, then either the file size
	 * or distance, time, ascent and average speed read from the track's misc pairs. The size form
	 * is used for the recording track and when isSTracks is false. Directories get only the name.
	 */
	public final String formatTrackLabel(File f, boolean isSTracks) {
		String path = f.getName();
		String name = path;
		boolean fullLabel = path.equals(currentTrack) ? false : isSTracks;
		if (coursesMode) {
			name = path.replace(".trk", "");
			// Course names lose ".trk" and are cut or padded to 16 characters so the columns line
			// up.
			name = String.format(Locale.US, "%-16s", name.length() > 16 ? name.substring(0,16) : name);
		} else {
			if (path.length() > 16) {
				char[] cArray = path.toCharArray();
				// Turns the name prefix "NNNN-NN-NN-NN-NN" into "NNNN-NN-NN NN:NN" and keeps the
				// first 16 characters.
				cArray[10] = ' ';
				cArray[16] = ':';
				cArray[13] = ':';
				name = new String(cArray, 0, 16);
			}
		}
		if (! f.isFile()) {
			return name;
		}
		if (! fullLabel) {  // special label for currently recorded track
			// Sizes under 100 kb get two decimals and larger ones one, e.g. 51200 bytes gives "
			// 50.00 kb" and 204800 gives " 200.0 kb".
			long bytes = f.length();
			float kb = ((float)bytes) / 1024;
			if (kb < 100) {
				String format = " %5.2f kb";
				return name + String.format(Locale.US, format, kb);
			} else {
				String format = " %5.1f kb";
				return name + String.format(Locale.US, format, kb);
			}
		}

		// get extra-data from edit-info
		TrackFile trackFile = new ActivityLogWriter(this, f, 2);
		String info = trackFile.readName();
		if (info != null) {
			info.replaceAll("@", "/");
		}

		long start = 0;
		long end   = 0;
		double distance = 0;
		double avgSpeed = 0;
		double ascent = 0;
		int time = 0;
		int breaks = 0;
		int points = 0;

		String misc = trackFile.readMisc();
		if (misc != null) {
			String[] a = misc.split(";");
			for (int i = 0; i < a.length; i++) {
				String s = a[i].trim();
				s = s.replace(",", ".");
				// A value that fails to parse is logged and skipped, and the remaining pairs are
				// still read.
				try {
					if (s.startsWith("start=")) {
						start = Long.parseLong(s.substring(6));
					}
					if (s.startsWith("end=")) {
						end = Long.parseLong(s.substring(4));
					}
					if (s.startsWith("dist=")) {
						distance = Float.parseFloat(s.substring(5));
					}
					if (s.startsWith("ascent=")) {
						ascent = Float.parseFloat(s.substring(7));
					}
					if (s.startsWith("time=")) {
						time = Integer.parseInt(s.substring(5));
					}
					if (s.startsWith("breaks=")) {
						breaks = Integer.parseInt(s.substring(7));
					}
					if (s.startsWith("maxspeed=")) {
						float dummy = Float.parseFloat(s.substring(9));
					}
					if (s.startsWith("avghrate=")) {
						float dummy = Float.parseFloat(s.substring(9));
					}
					if (s.startsWith("maxhrate=")) {
						float dummy = Float.parseFloat(s.substring(9));
					}
					if (s.startsWith("avgpower=")) {
						float dummy = Float.parseFloat(s.substring(9));
					}
					if (s.startsWith("maxpower=")) {
						float dummy = Float.parseFloat(s.substring(9));
					}
					if (s.startsWith("avgcadence=")) {
						float dummy = Float.parseFloat(s.substring(11));
					}
					if (s.startsWith("maxcadence=")) {
						float dummy = Float.parseFloat(s.substring(11));
					}
					if (s.startsWith("mintemp=")) {
						float dummy = Float.parseFloat(s.substring(8));
					}
					if (s.startsWith("maxtemp=")) {
						float dummy = Float.parseFloat(s.substring(8));
					}
					if (s.startsWith("points=")) {
						points = Integer.parseInt(s.substring(7));
					}
					if (s.startsWith("laps=")) {
						int laps = Integer.parseInt(s.substring(5));
					}
				} catch (NumberFormatException e) {
					logDebug(e.toString());
				}
			}
		}

		// Time is shown as hours and minutes, rounding on 30 seconds: 5430 s gives h 1, rest 1830,
		// m 30 plus one, so " 1:31 h".
		int h = time / 3600;
		int rest = time - h * 3600;
		int m = rest / 60;
		if (rest - m * 60 >= 30) {
			m++;
		}

		avgSpeed = distance / time;

		// Metric example: 20000 m in 3600 s gives " 20.0 km  1:00 h" then ascent and " 20.0 km/h";
		// the imperial branch converts with 0.621371192 mi per km and 3.280839895 ft per m.
		String format = " %5.1f km";
		if (unitSystem == 0) {  // km, m
			name += String.format(Locale.US, format, distance / 1000);
			format = " %2d:%02d h"; // only hours and minutes
			name += String.format(Locale.US, format, h, m);
			format = "  %4.0f m"; // ascent
			name += String.format(Locale.US, format, ascent);
			format = "  %4.1f km/h"; // avg speed
			name += String.format(Locale.US, format, avgSpeed * 3.6f);
		} else { // miles, feet
			format = " %5.1f mi";
			name += String.format(Locale.US, format, distance * 0.621371192 / 1000);
			format = " %2d:%02d h"; // only hours and minutes
			name += String.format(Locale.US, format, h, m);
			format = "  %4.0f ft"; // ascent
			name += String.format(Locale.US, format, ascent * 3.280839895);
			format = "  %4.1f mph"; // avgSpeed
			name += String.format(Locale.US, format, avgSpeed * 3.6f * 0.621371192);
		}
		return name;
	}

	/**
	 * Returns the course name without ".trk" in courses mode; otherwise a name starting
	 * "NNNN-NN-NN-NN-NN" becomes "NNNN-NN-NN NN:NN", and any other name gives an empty string.
	 */
	public final String getDisplayName(File f) {
		String path = f.getName();
		String name = path;
		if (coursesMode) {
			return name.replace(".trk", "");
		}
		if (path.length() < 16) { // needs time-label
			return "";
		}
		name = path.substring(0, 16);
		if (name.matches("\\d\\d\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d")) {
			char[] cArray = name.toCharArray();
			cArray[10] = ' ';
			cArray[13] = ':';
			name = new String(cArray, 0, 16);
			return name;
		}
		return "";
	}

	/**
	 * Rounds to the nearest pixel using 160 dpi as one dp, e.g. 480 dpi and 2 dp give 6.5, cast to
	 * 6.
	 */
	public final int dpToPx(float dp) {
		return (int)(self.getResources().getDisplayMetrics().densityDpi / 160f * dp + 0.5);
	}

	/**
	 * The dialog is shown through the handler so this can be called from worker threads; nothing
	 * is posted once the activity is finishing.
	 */
	public final void showMessage(String title, String message) {
		DialogBuilder dialog = new DialogBuilder(this, title);
		dialog.message = message;
		dialog.setSecondButton(okText, null);

		if (! isFinishing()) {
			handler.post(new DialogRunnable(dialog, 2));
		}
	}

	/**
	 * Opens the action menu for a long-pressed row. The recording track only gets a message;
	 * otherwise the menu depends on the current folder, then courses mode, then the default track
	 * menu, and TrackMenuClickListener receives the position and file.
	 */
	public final void confirmDelete(int position, File f) {
		String title = getDisplayName(f);
		if (f.getName().equals(currentTrack)) {
			showMessage(title, activeRecordingText);
			return;
		}

		DialogBuilder dialog = new DialogBuilder(this, title);
		String[] menuItems;
		if (f.isDirectory()) {
			menuItems = f.equals(trashDir) ? trashMenuEn : null;
		} else {
			if (currentDir == trashDir) {
				menuItems = trashTrackMenuEn;
			} else if (currentDir == serverDir) {
				menuItems = serverMenuEn;
			} else if (currentDir == stravaDir) {
				menuItems = stravaMenuEn;
			} else if (coursesMode) {
				menuItems = trackMenuEn;
			} else {
				menuItems = menuItemsEn;
			}
		}
		dialog.createList(new ItemAdapter(this, this, menuItems),
				new TrackMenuClickListener(this, f, title, position, dialog));
		dialog.showDialog(false);
	}

	/**
	 * Asks before acting on a whole folder: the trash is offered for permanent deletion, any other
	 * folder for moving all tracks to the trash, both through FileActionListener mode 2.
	 */
	public final void confirmClearFolder(File dir) {
		SimpleDialogFragment dialog = new DialogBuilder(this);
		if (dir == trashDir) {
			dialog.title = emptyTrashText;
			dialog.message = deleteAllPermanentlyText;
		} else {
			dialog.title = dir.getName();
			dialog.message = moveAllToTrashText;
		}
		FileActionListener listener = new FileActionListener(this, dir, 2);
		dialog.setSecondButton(okText, listener);
		dialog.setFirstButton(cancelText, new DismissDialogListener(12));
		dialog.showDialog(false);
	}

	public final void postDialog(DialogBuilder dialog) {
		handler.post(new UiActionTask(this, dialog, 5));
	}

	/**
	 * Downloads the files in list from the source named by data; "Strava" needs the full version
	 * and uses the active icon, any other source the normal one. The progress text starts at "0 /
	 * 0 kb" and SyncTask updates it.
	 */
	public final void downloadTracks(ArrayList list, String data) {
		ProgressDialog progressDialog = new ProgressDialog(this);
		if (data.equals("Strava")) {
			if (! requireFullVersion("Download")) {
				return;
			}
			progressDialog.style = 0;
			progressDialog.progressDrawable = activeIcon;
		} else {
			progressDialog.style = iconRes;
			progressDialog.progressDrawable = normalIcon;
		}
		progressDialog.setCancelable(true);
		progressDialog.title = data.concat(" Download");
		progressDialog.setTitle("Track");
		progressDialog.setProgressFormat("0 / 0 kb");
		progressDialog.createContent();

		SyncTask task = new SyncTask(this, list, progressDialog, data, 3);

		task.execute();
	}

	/**
	 * Writes inFile as a FIT file to outFile. The point count sets the progress maximum, each
	 * track gets a file-id and file-creator message before its records, and an activity message
	 * with the end time follows after all tracks, then the encoder is closed. The result is
	 * reported through the handler with fileName.
	 */
	public final void exportFit(File inFile, File outFile, ProgressDialog progressDialog, String fileName) {

		logDebug("export_fit: " + inFile.getName().replace(".trk",""));

		ArrayList<File> tracks = new ArrayList<File>();
		tracks.add(inFile);

		logDebug("export_fit: tracks = " + tracks.size());

		Short zero = (short) 0;
		// collect tracks & update progress-bar
		int count = 0;
		for (int i = 0; i < tracks.size(); i++) {
			count += new TrackFile(tracks.get(i)).countPoints();
		}
		FitWriter encoder = new FitWriter();
		try {
			encoder.encoder = new FileEncoder(outFile);
		} catch (FitRuntimeException e) {
			encoder.encoder = null;
		}
		// Lap and message counters start at zero; the final activity message reports messageCount.
		encoder.lapCount = 0;
		encoder.messageCount = 0;

		sessionIndex = 0;
		handler.post(new SelectIndexRunnable(progressDialog, count, 1));

		for (int fileIndex = 0; fileIndex < tracks.size(); fileIndex++) {

			File t = tracks.get(fileIndex);

			String name = t.getName().replace(".trk", "");

			encoder.previousLap = new SegmentStats(encoder);

			encoder.currentLap = new SegmentStats(encoder);

			// Session numbering continues from the laps written so far.
			encoder.sessionCount = encoder.lapCount;

			// FIT time stamps count seconds since 1989-12-31 00:00 UTC
			if (name.startsWith("20") && name.length() >= 16) {
				// A name "NNNN-NN-NN-NN-NN" is rebuilt as "NNNN-NN-NNTNN:NNZ" and read in the
				// default zone; names not starting with "20" or shorter than 16 fall back to the
				// current time.
				String isoName = name.substring(0, 10) + "T" + name.substring(11, 13) + ":" + name.substring(14, 16) + "Z";
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'");
				dateFormat.setTimeZone(TimeZone.getDefault());
				Date t1 = dateFormat.parse(isoName, new ParsePosition(0));
				if (t1 != null) {
					encoder.previousLap.startTime = (t1.getTime() - 631065600000L) / 1000L;
				}
			} else {
				encoder.previousLap.startTime = (new Date().getTime() - 631065600000L) / 1000L;
			}

			long systemTime = (new Date().getTime() - 631065600000L) / 1000L;

			Mesg fileId = new FileIdMesg();
			fileId.setFieldValue(0, (short) 4);
			fileId.setFieldValue(1, 1);
			fileId.setFieldValue(2, 1836);
			fileId.setFieldValue(3, 12345L);
			fileId.setFieldValue(4, new DateTime(systemTime).getTimestamp());

			FileEncoder writer = encoder.encoder;
			writer.write(fileId);  // write first

			Mesg fileCreator = new FileCreatorMesg();
			fileCreator.setFieldValue(0, 1440);
			fileCreator.setFieldValue(1, (short)255);

			writer.write(fileCreator);

			// Reads every point of the track and writes it through the shared encoder, updating
			// the progress dialog.
			new TrackExportListener(this, t, encoder, progressDialog).readAll();
		}

		long endTime = (new Date().getTime() - 631065600000L) / 1000L;

		ActivityMesg session = new ActivityMesg();
		session.setFieldValue(253, new DateTime(endTime).getTimestamp());
		session.setFieldValue(1, encoder.messageCount);
		// The activity message takes the encoder's start time as a float and zero for two further
		// fields, with a STOP event type.
		session.setFieldValue(0, (float)encoder.startTime);
		session.setFieldValue(2, zero);
		session.setFieldValue(3, zero);
		session.setEventType(EventType.STOP);
		FileEncoder f = encoder.encoder;
		f.write(session);

		// Closing writes the file header and the two checksum bytes, low byte first.
		f.close();

		handler.post(new ResultNotifier(progressDialog, count, fileName, 1));
	}

	/**
	 * Writes inFile as GPX to outFile: this method writes the XML declaration, the gpx root with
	 * its namespaces, the trk name and the opening trkseg, then GpxExportHandler gets writerState
	 * and the point count. The result is reported through the handler with fileName.
	 */
	public final void exportGpx(File inFile, File outFile, ProgressDialog progressDialog, String fileName) {

		logDebug("export_gpx: " + inFile.getName());

		String name = inFile.getName().replace(".trk","");

		// collect tracks & update progress-bar
		int count = new ActivityLogWriter(this, inFile, 1).countPoints();
		handler.post(new SelectIndexRunnable(progressDialog, count, 0));

		WriterState writerState = new WriterState();
		writerState.dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		// Point times are formatted in UTC, while the start time taken from the file name below is
		// read in the device's zone.
		writerState.dateFormat.setTimeZone(new SimpleTimeZone(0, "UTC"));
		writerState.lastTime = 0;
		writerState.count = 0;

		try {
			writerState.writer = new BufferedWriter(new FileWriter(outFile));
		} catch (IOException e) {
			e.printStackTrace();
		}

		// lastTime starts at the time in the name "NNNN-NN-NN-NN-NN" in milliseconds, or the
		// current time for other names.
		if (name.startsWith("20") && name.length() >= 16) {
			String isoName = name.substring(0, 10) + "T" + name.substring(11, 13) + ":" + name.substring(14, 16) + "Z";
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'");
			dateFormat.setTimeZone(TimeZone.getDefault());
			Date t = dateFormat.parse(isoName, new ParsePosition(0));
			if (t != null) {
				writerState.lastTime = t.getTime();
			}
		} else {
			writerState.lastTime = new Date().getTime();
		}
		BufferedWriter writer = writerState.writer;

		try { // write header
			writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\" ?>");
			writer.newLine();
			writer.write("<gpx xmlns=\"http://www.topografix.com/GPX/1/1\" xmlns:gpxx=\"http://www.garmin.com/xmlschemas/GpxExtensions/v3\" xmlns:gpxtpx=\"http://www.garmin.com/xmlschemas/TrackPointExtension/v1\" ");
			writer.write("creator =\"sTracks with barometer\" ");
			writer.write("version=\"1.1\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd http://www.garmin.com/xmlschemas/GpxExtensions/v3 http://www.garmin.com/xmlschemas/GpxExtensionsv3.xsd http://www.garmin.com/xmlschemas/TrackPointExtension/v1 http://www.garmin.com/xmlschemas/TrackPointExtensionv1.xsd\" >");
			writer.newLine();
			writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			writer.newLine();
			writer.write("<trk><name>" + name + "</name>");
			writer.newLine();
			writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			writer.write("<trkseg>");
			writer.newLine();
			writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}

		new GpxExportHandler(this, inFile, progressDialog, writerState, count).readAll();
		handler.post(new ResultNotifier(progressDialog, count, fileName, 0));
	}

	/**
	 * Shows a "FIT Import" dialog with a progress bar and runs ImportTrackTask in mode 0 with the
	 * file name minus ".fit" as track name.
	 */
	public final void importFitFile(File inFile) {
		String fileName = inFile.getName();
		String importName = fileName.replace(".fit", "");

		// Padding is in dp steps: 10 left and right, 5 above and 20 below.
		int padding = dpToPx(1.0f);

		DialogBuilder dialogBuilder = new DialogBuilder(this, "FIT Import");
		dialogBuilder.message = fileName;
		ProgressBar importProgress = dialogBuilder.createProgressBar();
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding * 10, padding * 5, padding * 10, padding * 20);
		layout.addView(importProgress);
		dialogBuilder.setContentView(layout);
		dialogBuilder.showDialog(false);

		new ImportTrackTask(this, inFile, importProgress, dialogBuilder, importName, 0).execute();
	}

	/**
	 * GPX counterpart of importFitFile: same dialog layout, ImportTrackTask mode 1 and ".gpx"
	 * stripped from the name.
	 */
	public final void importGpxFile(File inFile) {
		String fileName = inFile.getName();
		String importName = fileName.replace(".gpx", "");

		int padding = dpToPx(1.0f);

		DialogBuilder dialogBuilder = new DialogBuilder(this, "GPX Import");
		dialogBuilder.message = fileName;
		ProgressBar importProgress = dialogBuilder.createProgressBar();
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding * 10, padding * 5, padding * 10, padding * 20);
		layout.addView(importProgress);
		dialogBuilder.setContentView(layout);
		dialogBuilder.showDialog(false);

		new ImportTrackTask(this, inFile, importProgress, dialogBuilder, importName, 1).execute();
	}

	/**
	 * Writes text to logcat and, when the log file is open, as one line there; empty text gives a
	 * blank line. Each line is flushed so the file is complete up to the last call, and write
	 * errors are ignored.
	 */
	public final void logDebug(String text) {
		Log.v("sTracks", text);
		if (log == null) {
			return;
		}
		try {
			if (text.length() > 0) {
				log.write(text);
			}
			log.newLine();
			log.flush();
		} catch (IOException sink) {
			// ignore
		}
	}

	/**
	 * Asks before moving srcFile to dstDir; confirming runs RenameConfirmListener mode 7 and
	 * cancelling runs DialogChoiceListener 3.
	 */
	public final void moveFileTo(File srcFile, File dstDir, String title) {
		SimpleDialogFragment dialog = new DialogBuilder(this, title);
		dialog.message = getDisplayName(srcFile);

		RenameConfirmListener listener = new RenameConfirmListener(this, dstDir, srcFile, 7, false);
		dialog.setSecondButton(okText, listener);

		dialog.setFirstButton(cancelText, new DialogChoiceListener(this, 3));

		dialog.showDialog(false);
	}

	/**
	 * Moves several files after one confirmation listing their display names one per line, with
	 * "(N Tracks)" added to the title. A single file uses moveFileTo.
	 */
	public final void moveFiles(ArrayList list, File dstDir, String title) {

		int count = list.size();
		if (count == 1) {
			moveFileTo((File)list.get(0), dstDir, title);
			return;
		}
		String[] names = new String[count];
		String msg = "";
		for (int i = 0; i < count; i++) {
			String name = names[i] = getDisplayName((File)list.get(i));
			if (i > 0) msg = msg + "\n";
			msg = msg + name;
		}
		if (count > 1) {
			title = title + String.format(Locale.US, "  (%d Tracks)", count);
		}
		SimpleDialogFragment dialog = new DialogBuilder(this, title);
		dialog.message = msg;

		FileDeleteListener listener = new FileDeleteListener(this, count, list, dstDir);

		dialog.setSecondButton(okText, listener);
		dialog.setFirstButton(cancelText, null);

		dialog.showDialog(false);
	}

	/**
	 * Handles results of started activities: only RESULT_OK counts, course loads are ignored,
	 * exports copy exportSource to the chosen document, and imports are dispatched by file
	 * extension.
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent intent) {

		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_LOAD_COURSE) {
			return;
		}
		if (requestCode == REQUEST_EXPORT) {  // Export
			if (intent != null) {
				Uri uri = intent.getData();
				try {
					OutputStream outputStream = getContentResolver().openOutputStream(uri);
					File file = exportSource;
					// Copies in 1 KB blocks until read returns -1; read and write errors end the
					// copy without a message.
					byte[] buf = new byte[1024];
					try {
						FileInputStream fs = new FileInputStream(file);
						while (true) {
							int n = fs.read(buf);
							if (n == -1) {
								fs.close();
								break;
							}
							outputStream.write(buf, 0, n);
						}
					} catch (IOException e) {
					}
					outputStream.close();
				} catch (Exception e) {
				}
			}
			return;
		}

		if (requestCode != REQUEST_IMPORT) {
			return;
		}
		// The folder the file was picked from is stored under "import_tracks_directory" so later
		// imports can start there.
		if (intent.hasExtra("dir_path")) { // remember import directory
			String path = intent.getStringExtra("dir_path");
			SharedPreferences.Editor prefsEdit = getSharedPreferences("sTracksPrefsFile", Context.MODE_PRIVATE).edit();
			prefsEdit.putString("import_tracks_directory", path);
			prefsEdit.commit();
		}
		if (intent.hasExtra("file_path")) {
			String path = intent.getStringExtra("file_path");
			File f = new File(path);
			if (path.endsWith(".fit")) {
				importFitFile(f);
				return;
			}
			if (path.endsWith(".gpx")) {
				importGpxFile(f);
				return;
			}
			// ".gps" and ".osm" files are not imported here: the path goes back to the caller with
			// a flag extra and the screen closes.
			if (path.endsWith(".gps")) { // open sTracks
				Intent gpsIntent = new Intent();
				gpsIntent.putExtra("extra_file_path", path);
				gpsIntent.putExtra("extra_gps_file", 1);
				setResult(RESULT_OK, gpsIntent);
				finish();
				return;
			}
			if (path.endsWith(".osm")) { // open sTracks
				Intent gpsIntent = new Intent();
				gpsIntent.putExtra("extra_file_path", path);
				gpsIntent.putExtra("extra_osm_file", 1);
				setResult(RESULT_OK, gpsIntent);
				finish();
				return;
			}
			if (path.endsWith(".txt")) {
				viewFile(f);
			}
		}
	}

	/**
	 * The result is set before finish so the caller receives RESULT_OK also when leaving with
	 * back.
	 */
	@Override
	public final void onBackPressed() {
		setResult(RESULT_OK, new Intent());
		finish();
		super.onBackPressed();
	}

	/**
	 * Sets up the whole screen in a fixed order: views, screen metrics, intent extras and
	 * preferences, folders and log, localisation, tabs, server connection, then the first folder.
	 * An upload or import named in the extras starts at the end. extra_track_folder must be
	 * present, as trackDir is used without a null check.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		destroyed = false;
		packageName = getPackageName();
		setContentView(R.layout.track_list_screen);
		if (Build.VERSION.SDK_INT >= 35) {
			applyStatusBarInset(findViewById(R.id.track_list_screen));
		}
		trackListView = (ListView)findViewById(R.id.track_list);
		progressLayout = findViewById(R.id.server_dialog);
		progressLayout.setVisibility(View.GONE);

		// The version code is scaled by 0.001, e.g. 1234 gives 1.234, and handed to the server
		// connection.
		appVersion = androidx.core.widget.AppHelper.versionCode(this) * 0.001f;

		self = this;
		handler = new Handler();

		float fontScale = getResources().getConfiguration().fontScale;

		display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		Point size = new Point();
		display.getSize(size);
		screenWidth = size.x;
		screenHeight = size.y;
		// Rounds density to whole pixels per dp, e.g. 420 dpi gives 2.625 + 0.5, cast to 3.
		densityPx = (int)(self.getResources().getDisplayMetrics().densityDpi / 160f + 0.5f);

		try {
			// getPackageInfo throws when the package is not installed, which is how hasGarminApp
			// becomes false.
			getPackageManager().getPackageInfo(garminPackage, 0);
			hasGarminApp = true;
		} catch (Exception sink) {
			hasGarminApp = false;
		}

		// process intent-extras
		Intent intent = getIntent();

		if (intent.hasExtra("extra_server_host")) {
			serverHost = intent.getStringExtra("extra_server_host");
		}

		if (intent.hasExtra("extra_server_port")) {
			serverPort = intent.getIntExtra("extra_server_port", 0);
		}

		prefs = getSharedPreferences("sTracksPrefsFile", Context.MODE_PRIVATE);
		trackLabels1 = prefs.getString("track_labels1", "");
		trackLabels2 = prefs.getString("track_labels2", "");
		trackLabels3 = prefs.getString("track_labels3", "");
		stracksUser = prefs.getString("user", "");
		stracksPassword = prefs.getString("password", "");
		stravaUser = prefs.getString("strava_user", "");
		stravaAccessToken  = prefs.getString("strava_access_token", "");
		stravaRefreshToken = prefs.getString("strava_refresh_token", "");
		stravaExpiresAt = prefs.getLong("strava_expires_at", 0);

		// The Strava client gets the stored tokens and expiry so its requests can refresh and use
		// them.
		stravaApi.accessToken = stravaAccessToken;
		stravaApi.refreshToken = stravaRefreshToken;
		stravaApi.expiresAt = stravaExpiresAt;

		if (intent.hasExtra("extra_language")) {
			language = intent.getStringExtra("extra_language");
		}

		if (intent.hasExtra("extra_unit_system")) {
			unitSystem = intent.getIntExtra("extra_unit_system", 0);
		}

		if (intent.hasExtra("extra_dialog_style")) {
			dialogStyle = intent.getIntExtra("extra_dialog_style", 0);
		}

		if (intent.hasExtra("extra_show_help")) {
			showHelp = intent.getBooleanExtra("extra_show_help", true);
		}

		if (intent.hasExtra("extra_track_folder")) {
			trackDir = new File(intent.getStringExtra("extra_track_folder"));
		}

		// selectedTrackFile depends on trackDir, so the track folder extra has to be read before
		// this one.
		if (intent.hasExtra("extra_selected_track")) {
			String selectedTrackName = intent.getStringExtra("extra_selected_track");
			selectedTrackFile = new File(trackDir, selectedTrackName);
		}

		if (intent.hasExtra("extra_current_track")) {
			currentTrack = intent.getStringExtra("extra_current_track");
		} else {
			currentTrack = "";
		}

		uploadFile = null;
		// An upload path is kept only when it names an existing file; otherwise uploadFile stays
		// null and the list is refreshed.
		if (intent.hasExtra("extra_file_path")) { // must be 'upload'
			uploadPath = intent.getStringExtra("extra_file_path");
			File t = new File(uploadPath);
			if (t.isFile()) {
				uploadFile = t;
			}
		}

		if (intent.hasExtra("extra_import_path")) {
			importPath = intent.getStringExtra("extra_import_path");
			File t = new File(importPath);
			if (t.isFile()) {
				importFile = t;
			}
		}

		if (intent.hasExtra("sd_external_path")) {
			File sdDir = new File(intent.getStringExtra("sd_external_path"));
		}

		// A given upload mask also shows the progress area, which is hidden by default.
		if (intent.hasExtra("extra_upload_mask")) {
			uploadMask = intent.getIntExtra("extra_upload_mask", 0);
			progressLayout.setVisibility(View.VISIBLE);
		}

		// In a folder named "Courses" the Strava login fields are cleared, so the Strava tab stays
		// hidden and requireStravaLogin fails.
		if (trackDir.getName().equals("Courses")) {
			coursesMode = true;
			stravaAccessToken = "";
			stravaRefreshToken = "";
			stravaExpiresAt = 0L;
			stravaUser = "";
		}

		fileViewerHelper = new DefaultWidgetHelper();

		sortByName = new FileSortComparator(2);
		sortByDate = new FileSortComparator(3);
		sortBySize = new FileSortComparator(4);

		headerBox = (TextView)findViewById(R.id.header_text);
		filterTab =  (TextView)findViewById(R.id.filter_view);
		filterTab.setVisibility(View.GONE);
		int[] headerColors = new int[] { 0xFF555555, 0xFF000000, 0xFF666666 };
		GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;
		GradientDrawable lgd = new GradientDrawable(orientation, headerColors);
		lgd.setStroke(densityPx, 0xFF000000);
		headerBox.setBackground(lgd);
		GradientDrawable lgd4 = new GradientDrawable(orientation, headerColors);
		lgd4.setStroke(densityPx, 0xFF000000);
		filterTab.setBackground(lgd4);
		filterTab.setTextColor(0xFFC0C0C0);

		GradientDrawable lgd3 = new GradientDrawable(orientation,
				new int[] { 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF} );
		lgd3.setStroke(densityPx, 0xFF000000);

		// let text size depend on smaller screen dimension
		float x = (float)screenWidth;
		float y = (float)screenHeight;
		float screenSize = (x > y)? y : x;
		columnHeader = (TextView)findViewById(R.id.column_header);
		float textSize = screenSize / 19f;
		columnHeader.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		String text = language.equals("Deutsch") ? //deutsch
				"          Datum              Start           Distanz             Zeit               Aufstieg          Speed" :
				"          Date                 Start          Distance            Time              Ascent          Speed";
		columnHeader.setText(text);

		progressBar = (ProgressBar)findViewById(R.id.progress_bar);
		progressBar.setVisibility(View.INVISIBLE);

		localTab = (TextView)findViewById(R.id.local_tab);
		sTracksTab = (TextView)findViewById(R.id.stracks_tab);
		stravaTab = (TextView)findViewById(R.id.strava_tab);
		trashTab = (TextView)findViewById(R.id.trash_tab);
		routeTab = (TextView)findViewById(R.id.path_view);
		courseTab = (TextView)findViewById(R.id.courses_view);
		uploadTab =  (TextView)findViewById(R.id.upload_view);
		normalIcon = getDrawable(R.drawable.large_progressbar);
		activeIcon = getDrawable(R.drawable.large_circle);

		localTab.setText("Local");   //english
		localTab.setBackgroundColor(Color.BLACK);
		localTab.setTextColor(colorLocal);

		sTracksTab.setText("sTracks");
		sTracksTab.setBackgroundColor(colorHeader);
		// The sTracks tab shows only with a stored user, the Strava tab only with a stored access
		// token.
		if (stracksUser.equals("")) {
			sTracksTab.setTextColor(colorOff);
			sTracksTab.setVisibility(View.GONE);
		} else {
			sTracksTab.setTextColor(colorSignedIn);
			sTracksTab.setVisibility(View.VISIBLE);
		}

		stravaTab.setText("Strava");
		stravaTab.setBackgroundColor(colorHeader);
		if (stravaAccessToken.equals("")) {
			stravaTab.setTextColor(colorOff);
			stravaTab.setVisibility(View.GONE);
		} else {
			stravaTab.setTextColor(colorStravaOn);
			stravaTab.setVisibility(View.VISIBLE);
		}

		trashTab.setText("Trash");
		trashTab.setBackgroundColor(colorHeader);
		trashTab.setTextColor(colorTrashOn);

		// One touch handler serves every tab; it gets the white and grey backgrounds for its use.
		app.tracks.TextUtil touchHandler = new app.tracks.TextUtil(this, lgd3, lgd4, this, 0);
		localTab.setOnTouchListener(touchHandler);
		sTracksTab.setOnTouchListener(touchHandler);
		stravaTab.setOnTouchListener(touchHandler);
		trashTab.setOnTouchListener(touchHandler);
		routeTab.setOnTouchListener(touchHandler);
		courseTab.setOnTouchListener(touchHandler);
		uploadTab.setOnTouchListener(touchHandler);
		filterTab.setOnTouchListener(touchHandler);

		fileList = new ArrayList<File>();
		trashList = new ArrayList<File>();
		serverList = new ArrayList<File>();
		courseList = new ArrayList<File>();
		stravaFiles = new ArrayList<File>();
		stravaList = new ArrayList<String>();
		// The adapter is bound to fileList here, which is why that list is changed in place and
		// never replaced.
		listAdapter = new FileListAdapter(this, this, fileList);
		trackListView.setAdapter(listAdapter);

		if (! showHelp) {
			filterTab.setVisibility(View.GONE);
		}

		SimpleDialogFragment.defaultTheme = dialogStyle;
		SimpleDialogFragment.defaultIconRes = R.drawable.ic_notification;

		baseDir = trackDir.getParentFile();
		coursesDir = new File(baseDir, "Courses");
		new File(baseDir, "gpx");
		exportDir  = new File(baseDir, "export");
		logDir     = new File(baseDir, "log");
		// tmpDir is also the Strava client's save directory, where its info, stream and error
		// files go.
		tmpDir     = stravaApi.saveDir = new File(baseDir, "tmp");

		// The folders this screen writes to are made on first use.
		tmpDir.mkdirs();
		exportDir.mkdirs();
		logDir.mkdirs();
		File logFile = new File(logDir, "tracklist_log.txt");
		try {
			// The log is truncated on each start; if it cannot be opened, log stays null and only
			// logcat gets output.
			log = new BufferedWriter(new FileWriter(logFile, false));
		} catch (Exception sink) { }

		logDebug("TrackListActivity");
		logDebug("");
		logDebug("stracks_user = " + stracksUser);
		logDebug("strava_user  = " + stravaUser);
		logDebug("strava_access_token = " + (stravaAccessToken.equals("") ? "" : "<hidden>"));
		logDebug("strava_refresh_token = " + (stravaRefreshToken.equals("") ? "" : "<hidden>"));
		logDebug("");
		logDebug("track_dir = " + trackDir);
		logDebug("current_track = " + currentTrack);
		logDebug("");
		logDebug("upload_path = " + uploadPath);
		if (uploadFile != null) {
			logDebug("upload_file = " + uploadFile.getPath());
		} else {
			logDebug("upload_file = null");
		}
		logDebug("upload_mask = " + uploadMask);
		logDebug("upload_name = " + uploadName);
		logDebug("upload_description = " + uploadDescription);
		logDebug("");
		logDebug("import_path = " + importPath);
		if (importFile != null) {
			logDebug("import_file = " + importFile.getPath());
		} else {
			logDebug("import_file = null");
		}

		// For German the menu arrays and strings are swapped before the playback entry is added,
		// so the extra item is appended to the menu in use.
		if (language.equals("Deutsch")) {  //deutsch
			menuItemsEn = menuItemsDe;
			trackMenuEn = trackMenuDe;
			trashMenuEn = trashMenuDe;
			trashTrackMenuEn = trashTrackMenuDe;
			serverMenuEn = serverMenuDe;
			stravaMenuEn = stravaMenuDe;
			cancelText    = "Abbrechen";
			restoreLabel  = "Wiederherstellen";
			reverseLabel  = "umdrehen";
			deleteLabel       = "Löschen";
			deleteTrackLabel  = "Track löschen";
			deleteCourseLabel = "Route löschen";
			continueText = "Weiter";
			yesText      = "Ja";
			noText       = "Nein";
			editText    = "Bearbeiten";
			downloadText = "Herunterladen";
			uploadText  = "Hochladen";
			uploadedText = "hochgeladen";
			ifText         = ", wenn";
			smallerThanText = " kleiner als";
			shorterThanText = " kürzer als";
			olderThanText   = " älter als";
			removeAllText   = " alle entfernen";
			filterTracksText = "Tracks filtern";
			moveToTrashText  = "In den Papierkorb werfen";
			moveAllToTrashText  = "Alle Tracks in den Papierkorb verschieben";
			deletePermanentlyText   = "Permanent löschen";
			deleteAllPermanentlyText   = "Alle Tracks permanent löschen";
			emptyTrashText  = "Papierkorb leeren";
			restoreAllText  = "Alle Tracks wiederherstellen.";
			nothingToDoText = "Nichts zu tun.";
			courseLabel   = "Route";
			coursesLabel  = "Routen";
			exportLabel   = "Exportieren";
			ascentLabel   = "Aufstieg";
			descriptionLabel = "Beschreibung";
			distanceLabel = "Distanz";
			loadTrackText = "Track laden";
			loadCourseText = "Route laden";
			loginRequiredText = "Anmeldung erforderlich";
			loginNowText = "Anmelden";
			loadingText = "Lade Daten ... ";
			activeRecordingText = "Laufende Aufzeichnung";
			importLabel  = "Importieren";
			importCourseLabel = "Route importieren";
			importTrackLabel = "Track importieren";
			shareText  = "Teilen";
			storeText  = "Speichern";
			openText    = "Öffnen";
			fullVersionText = "nur in sTracks Voll-Version verfügbar.";
		}

		// Courses show a name column in place of date and start.
		if (coursesMode) {
			text = text.replace("Datum", "Name ").
					replace("Date ", "Name ").
					replace("Start","     ");
			columnHeader.setText(text);
		}

		if (sTracksRoot.playbackEnabled) {
			int count = menuItemsEn.length;
			String[] menuItems = new String[count + 1];
			for (int i = 0; i < count; i++) {
				menuItems[i] = menuItemsEn[i];
			}
			menuItems[count] = "Playback";   // not translated
			menuItemsEn = menuItems;
		}

		// Trash, Strava and server folders lie inside trackDir; only the trash is created on disk.
		trashDir = new File(trackDir, "Trash");
		stravaDir = new File(trackDir, "Strava");
		serverDir = new File(trackDir, "Server");
		trashDir.mkdirs();

		serverConnection = new WebLoginCallback(this, this, appVersion, 2);
		serverConnection.host = serverHost;
		serverConnection.port = serverPort;
		serverConnection.user = stracksUser;
		serverConnection.password = stracksPassword;
		serverConnection.setTimeout(maxRecords);

		// The first folder is set without a refresh; the branch below either starts the upload or
		// refreshes sorted by order 3.
		setFolder(trackDir, false);

		if (uploadFile != null) {
			if (uploadMask == 1) { // upload-mode Track
				ArrayList list = new ArrayList();
				list.add(uploadFile);
				uploadTracks(list, false, true);
			}
			if (uploadMask == 2) { // upload-mode FIT
				uploadFit(uploadFile);
			}
			if (uploadMask == 3) { // upload-mode Course
				ArrayList list = new ArrayList();
				list.add(uploadFile);
				uploadTracks(list, true, false);
			}
		} else {
			refreshList(3, false);
		}

		// While a track is recording, a timer starts after 5 seconds and runs every second.
		if (! currentTrack.equals("")) {  // refresh
			MapTimerTask mapTimer = new MapTimerTask(2, this);
			new Timer().schedule(mapTimer, 5000L, 1000L);
		}

		trackListView.setOnItemClickListener(new ItemClickListener(1, this));
		trackListView.setOnItemLongClickListener(new ItemLongClickListener(1, this));

		// An import named in the extras starts after the list listeners are set; only ".fit" and
		// ".gpx" files are handled.
		if (importFile != null) {
			if (importFile.getName().endsWith(".fit")) {
				importFitFile(importFile);
			}
			if (importFile.getName().endsWith(".gpx")) {
				importGpxFile(importFile);
			}
		}
	}

	/**
	 * Pending handler runnables are removed so none runs on the destroyed screen; the log is
	 * closed and destroyed set for tasks that check it.
	 */
	@Override
	public final void onDestroy() {
		logDebug("onDestroy");
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		try {
			if (log != null) {
				log.close();
			}
		} catch (Exception sink) {
			// ignore
		}
		destroyed = true;
		super.onDestroy();
	}

	@Override
	public final void onResume() {
		logDebug("onResume");
		super.onResume();
	}

	/**
	 * Opens file in another app through a FileProvider URI whose authority is the package name,
	 * granting read access; a target package restricts the receiver, and a failure to start shows
	 * a toast.
	 */
	public final void openFile(File file, String mimeType, String targetPackage) {
		Uri uri = FileProvider.getUriForFile(this, packageName, file);
		showToast(mimeType);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		if (targetPackage != null) {
			intent.setPackage(targetPackage);
		}
		intent.setDataAndType(uri, mimeType);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			startActivity(intent);
		} catch (Exception e) {
			showToast("Cannot open this type of file.");
		}
	}

	/**
	 * Shows the file in FileViewerActivity with an update interval of 0.
	 */
	public final void viewFile(File f) {
		Bundle data = new Bundle();
		data.putString("file_name", f.getPath());
		data.putInt("update_interval", 0);

		Intent intent = new Intent(this, FileViewerActivity.class);
		intent.putExtras(data);
		startActivity(intent);
	}

	/**
	 * Builds the status line for the current folder: count, then total distance and ascent when
	 * set, e.g. 3 tracks with 42 and 510 give "3 Tracks      42 km      510 ↑m". Courses show only
	 * "N  Course" or "N  Courses". For the track, server and Strava folders each list row must
	 * have a trackStatus entry.
	 */
	public final void updateStatusText() {
		String status;
		int common = 0;
		int count;
		if (currentDir == trackDir) {
			count = fileList.size();
		} else if (currentDir == trashDir) {
			count = fileList.size();
		} else if (currentDir == serverDir) {
			count = serverList.size();
		} else if (currentDir == stravaDir) {
			count = stravaCount;
			totalDistance = stravaTotalDistance;
			totalAscent   = stravaTotalAscent;
		} else {
			count = 0;
		}
		if (coursesMode) {
			if (count == 1) {
				status = String.format(Locale.US, "%d  ", count) + courseLabel;
			} else {
				status = String.format(Locale.US, "%d  ", count) + coursesLabel;
			}
		} else {
			// "Track" gets an "s" unless the count is one, but only when no totals are shown; with
			// totals the plural is always used.
			if (totalDistance == 0 && totalAscent == 0) {
				status = String.format(Locale.US, "%d Track", count);
				if (count != 1) {
					status = status + "s";
				}
			} else {
				status = String.format(Locale.US, "%d Tracks", count);  // English
			}
			if (totalDistance > 0) {
				status += String.format(Locale.US, "  %6.0f km", totalDistance);
			}
			if (totalAscent > 0) {
				status += String.format(Locale.US, "  %7.0f ↑m", totalAscent);
			}
		}
		if (currentDir == trackDir || currentDir == serverDir || currentDir == stravaDir) {
			if (fileList.size() != trackStatus.length) {
				logDebug("file_list: size  = " + fileList.size());
				logDebug("track_status: sz = " + trackStatus.length);
			}
			for (int i = 0; i < fileList.size(); i++) {
				boolean check = false;
				if (i < trackStatus.length) {
					check = true;
				}
				if (! check) {
					logDebug("Assertion failed: i < track_status.length");
				}
				// Divides by zero when a row has no status entry, which throws ArithmeticException
				// before trackStatus is read past its end.
				common = 1 / (check ? 1 : 0); // divide by zero kills process
				common = trackStatus[i];
			}
		}

		setStatusText(status);
	}

	/**
	 * The rebuild is posted, so it runs on the UI thread after the current work and can be
	 * requested from any thread.
	 */
	public final void refreshList(int sortOrder, boolean flag) {
		handler.post(new RefreshTrackListTask(this, sortOrder, flag));
	}

	/**
	 * Asks before restoring every track in f, through FileActionListener mode 1.
	 */
	public final void confirmRestore(File f) {
		SimpleDialogFragment dialog = new DialogBuilder(this);
		dialog.title = f.getName();
		dialog.message = restoreAllText;

		FileActionListener listener = new FileActionListener(this, f, 1);
		dialog.setSecondButton(okText, listener);
		dialog.setFirstButton(cancelText, null);

		dialog.showDialog(false);
	}

	/**
	 * Shows one of the three stored label sets, chosen by mode 1 to 3, as a list; choosing an
	 * entry goes to text. Any other mode splits an empty string, giving a single empty entry.
	 */
	public final void showFilterDialog(String title, EditText text, int mode) {
		String labels = "";
		if (mode == 1) {
			labels = trackLabels1;
		}
		if (mode == 2) {
			labels = trackLabels2;
		}
		if (mode == 3) {
			labels = trackLabels3;
		}
		String[] labelArray = labels.split("@");

		DialogBuilder dialog = new DialogBuilder(this, title);
		dialog.title = title;
		ListView listView = dialog.setItems(labelArray,
				new DialogClickListener(this, text, labelArray, dialog, 7));

		dialog.showListener = new DialogShowListener(this, listView, labelArray, mode, dialog, 1);

		dialog.showDialog(false);
	}

	/**
	 * A label list changed by a removal is written to the log, as the other list changes are.
	 */
	public final void updateLabels(String labels) {
		logDebug("track_labels = " + labels);
	}

	/**
	 * Asks before deleting a track through RenameConfirmListener mode 6; Strava activities are
	 * refused with a message.
	 */
	public final void confirmDeleteTrack(File f, String data) {
		String title = deleteTrackLabel;
		if (data.equals("Strava")) {
			String msg = language.equals("Deutsch") ? //deutsch
					"Activities können nur auf der Strava Webseite gelöscht werden." :
					"Activities can only be delete on Strava web page.";
			showMessage(title, msg);
			return;
		}
		String trackName = getDisplayName(f);

		SimpleDialogFragment dialog = new DialogBuilder(this, title);
		dialog.message = trackName;
		RenameConfirmListener listener = new RenameConfirmListener(this, data, trackName, 6);
		dialog.setSecondButton(okText, listener);
		dialog.setFirstButton(cancelText, new DialogChoiceListener(this, 1));

		dialog.showDialog(false);
	}

	/**
	 * Switches to dir and posts the tab and list update. currentDir changes first, so after a
	 * failed login check it already points to dir, though no update or refresh follows.
	 */
	public final void setFolder(File dir, boolean refresh) {
		currentDir = dir;
		if (dir == serverDir) {
			if (! checkSTracksLogin(true)) {
				return;
			}
		}

		if (currentDir == stravaDir) {
			if (! requireStravaLogin(true)) {
				return;
			}
		}
		handler.post(new UiActionTask(this, dir, 10));
		if (refresh) {
			refreshList(0, false);
		}
	}

	/**
	 * Enlarges the "↑" ascent mark to 1.4 times the text size and posts the text to the UI thread.
	 */
	public final void setStatusText(String text) {
		SpannableString span = new SpannableString(text);
		int offset = text.indexOf("↑");
		if (offset != -1) {
			span.setSpan(new RelativeSizeSpan(1.4f), offset, offset + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		handler.post(new UiActionTask(this, span, 6));
	}

	public final void setProgressVisible(boolean visible) {
		handler.post(new ViewUpdateTask(this, visible, 2));
	}

	/**
	 * Builds the toast now and shows it through the handler, so it can be called from worker
	 * threads.
	 */
	public final void showToast(String message) {
		ToastBuilder toastBuilder = new ToastBuilder(self, message);
		handler.post(new ToastRunnable(toastBuilder, 0));
	}

}
