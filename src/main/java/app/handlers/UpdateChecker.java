/*
 * Gathers device facts at construction: screen size, maximum heap, whether a barometer exists and
 * free internal storage. checkRemoteVersion starts an ActivityTask with a report line built from
 * those facts, then asks updateHost on port 9668 to cat version.txt, revision.txt and
 * buildtime.txt under path. It parses the whitespace-separated reply into the remote version,
 * revision and build time. downloadUpdate checks the download folder, saves the release-notes
 * preference, builds the apk name and starts an InstallUpdateTask. setUpdateHost clears the remote
 * fields so values from the previous host are not mixed in.
 */
package app.handlers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.dialog.DialogBuilder;
import app.net.DownloadListener;
import app.update.InstallUpdateTask;
import com.cyratia.share.activity.ActivityTask;
import com.cyratia.share.activity.DismissDialogListener;
import com.cyratia.stracks.sTracksActivity;
import com.cyratia.stracks.sTracksInit;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

public final class UpdateChecker {

	public final sTracksInit init;
	public final String appName;
	public final String packageName;
	public final File downloadDir;
	public final File apkFile;

	public final int screenWidth;
	public final int screenHeight;
	/**
	 * Runtime.maxMemory in units of 1048576 bytes.
	 */
	public final float maxMemoryMb;
	public final float freeSpaceGb;
	public boolean hasBarometer = false;

	/**
	 * A no-argument Handler binds to the Looper of the constructing thread, so the constructor
	 * must run on a thread that has one, such as the main thread.
	 */
	public final Handler handler = new Handler();

	public DialogBuilder progressDialog = null;
	public SharedPreferences prefs;
	public TextView statusText = null;
	public TextView detailText = null;
	public ProgressBar progressBar = null;
	public CheckBox releaseNotesBox = null;

	public String updateHost = "updates.example";

	public Activity activity = null;
	public float currentVersion = 0;
	/**
	 * folder and path must stay in step; setFolder updates both.
	 */
	public String folder;
	public String path;
	/**
	 * Appended after a "-" whenever it is not null, so the empty default gives a revision such as
	 * "1.25-".
	 */
	public String buildSuffix = "";
	public String remoteRevision = "";
	public String remoteBuildTime = "";
	public float remoteVersion = 0;
	public String userName = "unknown.user";
	public String antParams = "&ant=0";
	public String apkName;
	/**
	 * Set only when downloadUpdate finds no download folder; otherwise it is reset to null.
	 */
	public String errorMessage = null;

	public boolean checking = false;
	public boolean downloading = false;
	public boolean updateRequested = false;
	public boolean cancelled = false;

	public UpdateChecker(sTracksActivity init, sTracksActivity activity, File downloadDir, float currentVersion) {

		this.init = init;

		this.activity = activity;
		this.packageName = activity.getPackageName();
		this.downloadDir = downloadDir;
		this.appName = "sTracks";
		this.apkName = "sTracks.apk";

		// logMessage goes through init, so these log calls must stay after init is assigned.
		logMessage("");
		logMessage("SoftwareUpdate");

		this.currentVersion = currentVersion;
		this.folder = "stracks";
		this.path = "www/android/" + folder;

		// get screen size
		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point screen_size = new Point();
		display.getSize(screen_size);

		this.screenWidth = screen_size.x;
		this.screenHeight = screen_size.y;

		// get memory
		this.maxMemoryMb = Runtime.getRuntime().maxMemory() / 1048576.0f;
		// For example, a maxMemory of 268435456 bytes logs as 256.0 MB.
		logMessage(formatText("Max Memory : %5.1f MB", maxMemoryMb));

		// get barometer
		SensorManager sensor_manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		this.hasBarometer = sensor_manager.getDefaultSensor(Sensor.TYPE_PRESSURE) != null;

		// get free space
		File storage_dir = activity.getFilesDir();
		StatFs statFs = new StatFs(storage_dir.getPath());
		long availableBlocks = statFs.getAvailableBlocksLong();
		// Block size times available blocks, divided by 2^30; 4096 × 2621440 bytes gives 10.0 GB.
		this.freeSpaceGb = (statFs.getBlockSizeLong() * availableBlocks) / 1073741824.0f;

		logMessage(formatText("Free Space : %5.1f GB", freeSpaceGb));

		// The file name here is fixed, independent of apkName, which downloadUpdate changes.
		this.apkFile = new File (this.downloadDir, "sTracks.apk");
		logMessage("apk_file: " + apkFile.getPath());
	}

	/**
	 * Locale.US keeps '.' as the decimal point; any formatting exception returns an empty string
	 * instead of throwing.
	 */
	public static String formatText(String format, Object... args) {

		String s = "";

		try {
			s = String.format(Locale.US, format, args);
		} catch (Exception ignored) {
		}

		return s;
	}

	/**
	 * Formats to three decimals and then drops at most one trailing zero: 1.25 gives "1.25", 1.2
	 * gives "1.20" and 2 gives "2.00".
	 */
	public static String formatVersion(float v) {

		String s = formatText("%.3f", v);

		if (s.endsWith("0")) {

			s = s.substring(0, s.length() - 1);
		}

		return s;
	}

	/**
	 * Scales by densityDpi / 160 and rounds half up; 10 dp at 480 dpi gives 30.
	 */
	public int dpToPixels(float dp) {

		DisplayMetrics metrics = this.activity.getResources().getDisplayMetrics();
		float scale = metrics.densityDpi / 160.0F;

		return (int) (dp * scale + 0.5);
	}

	public void showUpdateDialog(final String msg) {

		final DialogBuilder confirmDialog = new DialogBuilder(this.activity);
		confirmDialog.title = "Program Update";
		confirmDialog.message = msg;
		confirmDialog.setSecondButton("ok", new DismissDialogListener(14));

		// The dialog is shown through the handler, so it appears on the handler's thread whichever
		// thread calls this.
		handler.post(new DialogRunnable(confirmDialog, 3));
	}

	public void setUpdateHost(String host) {

		this.updateHost = host;

		this.remoteRevision = "";
		this.remoteVersion = 0;
		this.remoteBuildTime = "";
	}

	public void setFolder(String name) {

		this.folder = name;
		this.path = "www/android/" + name;
	}

	public void downloadUpdate(boolean show_notes, float v_update) {

		logMessage("program update: version = " + v_update);

		this.updateRequested = true;
		this.errorMessage = null;

		// A missing folder stops the update before the preference is saved or a task starts; any
		// open progress dialog is dismissed.
		if (!this.downloadDir.exists()) {

			this.errorMessage = "Cannot access download folder.";

			logMessage(this.errorMessage);

			this.init.showNotice("Update Error: " + this.errorMessage, false);

			if (this.progressDialog != null  &&  this.progressDialog.isShowing2()) {

				this.progressDialog.dismiss();
			}

			return;
		}

		// save "show release notes" to prefs
		if (this.prefs != null) {

			SharedPreferences.Editor editor = this.prefs.edit();
			editor.putBoolean("release_notes", show_notes);
			// commit writes synchronously, so the preference is stored before the install task
			// begins.
			editor.commit(); // write now
		}

		// A version of 1.25 gives "sTracks-1.25.apk"; a version of 0 or below gives "sTracks.apk".
		this.apkName = this.appName;

		if (v_update > 0) {

			this.apkName += "-" + formatVersion(v_update);
		}

		this.apkName += ".apk";

		InstallUpdateTask t = new InstallUpdateTask(this, v_update);
		t.execute();
	}

	// check if there is a newer version

	public void checkRemoteVersion() {

		String host = this.updateHost;
		String dir_name = this.path;

		logMessage("");
		logMessage("updateRemoteVersion");
		logMessage("update_host = " + host);
		logMessage("path = " + dir_name);

		long cur_time = System.currentTimeMillis();
		// Both formatters use the default locale and time zone.
		SimpleDateFormat date_str = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat time_str = new SimpleDateFormat("HH:mm:ss");
		String date = date_str.format(cur_time);
		String time = time_str.format(cur_time);

		// format version with 3 digits
		String version_str = formatVersion(this.currentVersion);
		String revision = version_str;

		if (this.buildSuffix != null) {

			revision += "-" + buildSuffix;
		}

		// The fixed-width padding (%-16s, %-12s, %-18s) lines up the report columns; antParams has
		// its '&' characters turned into spaces.
		String req_params = date + "  " + time;
		req_params += "  " + formatText("%-16s", this.userName) + " " + this.appName;
		req_params += " " + formatText("%-12s", revision);
		req_params += " " + formatText("%-18s", "Android-" + Build.VERSION.RELEASE + "/" + Build.VERSION.SDK_INT);
		req_params += " " + formatText("%-12s", Build.MODEL);
		req_params += " " + formatText("%dx%d", this.screenWidth, this.screenHeight);
		req_params += " " + formatText("%4.0f MB", this.maxMemoryMb);
		req_params += " " + formatText("%5.1f GB", this.freeSpaceGb) + " ";

		if (this.hasBarometer) {

			req_params += " baro";
		}

		req_params += " " + antParams.replaceAll("&", " ");

		String version_path = dir_name + "/version.txt";
		// The report task starts before the version query, independent of whether that query
		// succeeds.
		ActivityTask t = new ActivityTask(this, req_params, dir_name, 6);

		t.execute();

		DownloadListener connector = new DownloadListener(host, 9668);
		String run_params = "cat";

		String[] paths = new String[]{
			version_path,
				dir_name + "/revision.txt",
				dir_name + "/buildtime.txt"
		};

		for (String file_name : paths) {

			run_params += " ";

			// Relative names get a "~/" prefix, so the default command is "cat
			// ~/www/android/stracks/version.txt ~/www/android/stracks/revision.txt
			// ~/www/android/stracks/buildtime.txt".
			if (!file_name.startsWith("/")) {
				run_params += "~/";
			}

			run_params += file_name;
		}

		// run remote command
		String contents = null;

		if (connector.open()) {

			connector.send(run_params);
			contents = connector.readToEnd();
			connector.close();
		}

		// If the connection fails, the method returns before the reset below, so the previous
		// remote values stay in place.
		if (contents == null) {

			logMessage("software_update: connect failed.");
			return;
		}

		// Splitting on whitespace turns a reply with leading whitespace into an empty first token,
		// whose parse fails and leaves the version at 0.
		String[] args = contents.split("\\s+");

		this.remoteVersion = 0;
		this.remoteRevision = "";
		this.remoteBuildTime = "";

		try {
			this.remoteVersion = Float.parseFloat(args[0]);

		} catch (Exception ignored) {
		}

		if (args.length > 1) {
			this.remoteRevision = args[1];
		}

		if (args.length > 2) {
			this.remoteBuildTime = args[2];
		}

		// The build time may arrive as two tokens, which are joined with a space.
		if (args.length > 3) {
			this.remoteBuildTime += " " + args[3];
		}

		logMessage("remote_version = " + this.remoteVersion);
		logMessage("remote_revision = " + this.remoteRevision);
		logMessage("remote_build_time = " + this.remoteBuildTime);
	}

	public void logMessage(String msg) {

		this.init.log(msg);
	}
}
