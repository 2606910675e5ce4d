/*
 * Lists the non-hidden files of a waypoint directory and lets the user show, edit, upload, delete
 * or open them through a long-press context menu. onCreate reads server, language, directory and
 * dialog-style settings from intent extras, builds the views and a configured server client;
 * onResume then rebuilds the list each time the screen returns, so onCreate must have set
 * filePath, uiHandler and adapter first. A request-9000 result saves a new .wpt file and opens it
 * in the edit dialog. The file list is shared with the adapter and mutated in place.
 */
package com.cyratia.activity;

import app.dialog.DialogBuilder;
import app.dialog.ItemClickListener;
import app.dialog.MultiTouchListener;
import app.dialog.ProgressDialog;
import app.dialog.SimpleDialogFragment;
import app.handlers.DialogActionListener2;
import app.handlers.DialogButtonListener;
import app.handlers.DialogConfirmListener;
import app.handlers.GeocodeTask;
import app.handlers.TextUtil;
import app.track.Waypoint;
import app.tracks.FileListAdapter;
import app.tracks.ShareTracksTask;
import app.tracks.ShowMessageTask;
import pellavan.TracksClient;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyratia.share.activity.DeleteConfirmListener;
import com.cyratia.share.activity.FileSortComparator;
import com.cyratia.share.activity.FileViewerActivity;
import com.cyratia.share.compat.Activity;
import com.cyratia.stracks.R;
import com.cyratia.stracks.sTracksRoot;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class WayPointListActivity extends Activity {

    /**
     * Zero, used both as the ShowMessageTask mode for errors and as the context menu group id and
     * the first item's id and order.
     */
    public static final int DEFAULT_MODE = 0;

    /**
     * Created in onCreate; formatString and reloadWayPoints post messages through it, so neither
     * may run earlier.
     */
    public Handler uiHandler;
    public WayPointListActivity hostActivity;
    public WayPointListActivity mainActivity;
    /**
     * Only the exact value "Deutsch" switches the labels below to German; any other value keeps
     * English.
     */
    public String language = "English";
    public final String okLabel = "OK";
    public String cancelLabel = "Cancel";
    public String newLabel = "New";
    public String openLabel = "Open";
    public String deleteLabel = "Delete";
    public String deleteWaypointLabel = "Delete Waypoint";
    public String deleteFotoLabel = "Delete Foto";
    public String deleteFileLabel = "Delete File";
    public String deleteAllLabel = "Delete all waypoints";
    public String editLabel = "Edit";
    public String uploadLabel = "Upload";
    public String downloadLabel = "Download";
    public final String waypointLabel = "Waypoint";
    public final String addressLabel = "Adress";
    /**
     * Holds File entries; the adapter built in onCreate displays this same list, so it is cleared
     * and refilled rather than replaced.
     */
    public ArrayList wayPoints;
    public TextView titleView;
    public ListView wayPointList;
    public FileListAdapter adapter;
    /**
     * Directory scanned for waypoints; its parent becomes baseDir, which in turn holds the tmp and
     * Fotos subdirectories.
     */
    public File filePath;
    public File baseDir;
    public File photosDir;
    public File tmpDir;
    /**
     * Default server settings; each is replaced only when the matching extra is present, then
     * copied into serverClient.
     */
    public String serverHost = sTracksRoot.serverHosts[0];
    public int serverPort = 9667;
    public String userName = "";
    public String password = "";
    public TracksClient serverClient;
    /**
     * 10 000 ms, a 10-second timeout for the server client.
     */
    public final int timeoutMs = 10000;
    /**
     * versionCode scaled by 0.001, so a versionCode of 1234 becomes 1.234.
     */
    public float appVersion = 0;
    /**
     * Copied into SimpleDialogFragment.defaultTheme in onCreate, so that static default comes from
     * the extra or stays 2.
     */
    public int dialogStyle = 2;

    public WayPointListActivity() {
        int[] dialogStyles = SimpleDialogFragment.THEMES;
    }

    public static void logVerbose(String message) {
        Log.v("sTracksLog", message);
    }

    /**
     * Always formats with Locale.US so decimals use a dot: "%.6f" of 48.1 gives "48.100000" on any
     * device. A bad pattern or argument posts the exception text in mode 0 and returns an empty
     * string instead of throwing.
     */
    public final String formatString(String str, Object... objArr) {
        String str2 = "";
        try {
            return String.format(Locale.US, str, objArr);
        } catch (Exception e) {
            String exc = e.toString();
            uiHandler.post(new ShowMessageTask(this, exc, DEFAULT_MODE));
            return str2;
        }
    }

    public final void reloadWayPoints() {
        wayPoints.clear();
        // listFiles() returns null when filePath is not a readable directory; the list then stays
        // empty and the count shows 0.
        File[] listFiles = filePath.listFiles();
        if (listFiles != null) {
            for (File file : listFiles) {
                if (!file.isHidden()) {
                    wayPoints.add(file);
                }
            }
            // Sorting is skipped when the directory could not be listed.
            Collections.sort(wayPoints, new FileSortComparator(5));
        }
        // Counts every visible file, not only .wpt ones: 1 gives " 1  Waypoint", while 0 or 3 get
        // the trailing s.
        String formatString = formatString(" %d  Waypoint", wayPoints.size());
        if (wayPoints.size() != 1) {
            formatString = formatString + "s";
        }
        uiHandler.post(new ShowMessageTask(this, formatString, 1));
        // Called directly, not through uiHandler, so this method must run on the main thread, as
        // it does from onResume.
        adapter.notifyDataSetChanged();
    }

    /**
     * Loads a waypoint file into an edit dialog: name, latitude and longitude to six decimals,
     * altitude to two, plus a street address label handed to a GeocodeTask. The waypoint titled
     * "Home" gets the dialog title "Home Position" and its name row hidden.
     */
    public final void showEditDialog(File file) {
        Waypoint waypoint = new Waypoint();
        waypoint.load(file);
        String str = (String) waypoint.title;
        // The waypoint's title and location are cast here, so Waypoint.load must leave a String
        // and a Location in them.
        Location location = (Location) waypoint.location;
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        double altitude = location.getAltitude();
        String str2 = waypointLabel;
        if (str.equals("Home")) {
            str2 = "Home Position";
        }
        DialogBuilder dialogBuilder = new DialogBuilder(this, str2);
        dialogBuilder.cancelable = false;
        View inflateView = dialogBuilder.inflateView(R.layout.edit_waypoint_dialog);
        ((ImageView) inflateView.findViewById(R.id.dialog_Icon)).setImageResource(R.drawable.ic_wp);
        TextView textView = (TextView) inflateView.findViewById(R.id.tv_waypointAddress);
        TextView textView2 = (TextView) inflateView.findViewById(R.id.textView_name);
        textView.setText(addressLabel);
        TextView textView3 = (TextView) inflateView.findViewById(R.id.tv_address);
        textView2.setText("Name");
        EditText editText = (EditText) inflateView.findViewById(R.id.edittext_name);
        editText.setText(str);
        editText.setSelection(str.length());
        editText.requestFocus();
        if (str.equals("Home")) {
            // 8 is View.GONE, so the hidden row also takes no layout space.
            textView2.setVisibility(8);
            editText.setVisibility(8);
        }
        TextView textView4 = (TextView) inflateView.findViewById(R.id.textView_lat);
        textView4.setText("Latitude");
        EditText editText2 = (EditText) inflateView.findViewById(R.id.edittext_lat);
        editText2.setText(formatString("%.6f", Double.valueOf(latitude)));
        TextView textView5 = (TextView) inflateView.findViewById(R.id.textView_lon);
        textView5.setText("Longitude");
        EditText editText3 = (EditText) inflateView.findViewById(R.id.edittext_lon);
        editText3.setText(formatString("%.6f", Double.valueOf(longitude)));
        TextView textView6 = (TextView) inflateView.findViewById(R.id.textView_alt);
        textView6.setText("Altitude");
        EditText editText4 = (EditText) inflateView.findViewById(R.id.edittext_alt);
        editText4.setText(formatString("%.2f", Double.valueOf(altitude)));
        // The confirm listener receives the name, longitude, latitude and altitude fields in that
        // order, along with the file and the builder.
        dialogBuilder.setSecondButton("OK", new DialogConfirmListener(this, editText, editText3, editText2, editText4, file, dialogBuilder, 2));
        dialogBuilder.setFirstButton("Cancel", new DialogButtonListener(dialogBuilder, 8));
        dialogBuilder.showDialog(true);
        // The address label is blanked after the dialog is shown, then handed to a GeocodeTask for
        // these coordinates.
        textView3.setText("");
        new GeocodeTask(this, latitude, longitude, textView3, 1).execute();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is RESULT_OK; cancelled or failed results are ignored.
        if (resultCode != -1) {
            return;
        }
        if (data == null) {
            logVerbose("data = null");
            return;
        }
        // Only request 9000 is handled; each missing extra falls back to 0.0 or an empty name.
        if (requestCode == 9000) {
            double doubleExtra;
            double doubleExtra2;
            double doubleExtra3;
            String str = "";
            if (data.hasExtra("waypoint_latitude")) {
                doubleExtra = data.getDoubleExtra("waypoint_latitude", 0.0d);
            } else {
                doubleExtra = 0.0d;
            }
            if (data.hasExtra("waypoint_longitude")) {
                doubleExtra2 = data.getDoubleExtra("waypoint_longitude", 0.0d);
            } else {
                doubleExtra2 = 0.0d;
            }
            if (data.hasExtra("waypoint_altitude")) {
                doubleExtra3 = data.getDoubleExtra("waypoint_altitude", 0.0d);
            } else {
                doubleExtra3 = 0.0d;
            }
            if (data.hasExtra("waypoint_name")) {
                str = data.getStringExtra("waypoint_name");
            }
            if (data.hasExtra("waypoint_selected")) {
                data.getBooleanExtra("waypoint_selected", false);
            }
            Location location = new Location("map");
            location.setLatitude(doubleExtra);
            location.setLongitude(doubleExtra2);
            // -9999 marks an unknown altitude; otherwise adding 0.5 and truncating rounds 12.5 to
            // 13 and 12.4 to 12, while a negative -3.7 becomes -3 because the cast truncates
            // toward zero.
            if (doubleExtra3 != -9999.0d) {
                location.setAltitude((int) (0.5d + doubleExtra3));
            }
            // The file is named after the waypoint: "Camp" gives Camp.wpt in filePath, while an
            // empty name gives just ".wpt", which isHidden reports as hidden on Unix-like file
            // systems, so reloadWayPoints would skip it.
            File file = new File(this.filePath, TextUtil.concatStrings(str, ".wpt"));
            GregorianCalendar gregorianCalendar = new GregorianCalendar();
            Date time = gregorianCalendar.getTime();
            String formatDate = TextUtil.formatDate("yyyy-MM-dd", time);
            String formatDate2 = TextUtil.formatDate("HH:mm:ss", time);
            // Date and time strings come from the current clock, and this constructor takes
            // longitude before latitude.
            new Waypoint(str, formatDate, formatDate2, doubleExtra2, doubleExtra, doubleExtra3).save(file);
            showEditDialog(file);
        }
    }

    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The pressed row's File comes from the list position in the menu info; directories get no
        // action.
        File file = (File) wayPointList.getItemAtPosition(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
        if (file.isDirectory()) {
            return true;
        }
        // Item ids match those added in onCreateContextMenu: 0 Position, 1 Edit, 2 Upload, 3
        // Delete, 4 Open.
        if (itemId == 0) {
            Intent intent = new Intent();
            // Returns the file path with a show-waypoint flag of 1 to the caller as RESULT_OK and
            // closes this screen.
            intent.putExtra("extra_file_path", file.getPath());
            intent.putExtra("extra_show_waypoint", 1);
            setResult(-1, intent);
            finish();
        } else if (itemId == 1) {
            showEditDialog(file);
        } else if (itemId == 2) {
            File[] fileArr = new File[1];
            fileArr[DEFAULT_MODE] = file;
            formatString("%d Waypoints", 1);
            String replace = fileArr[DEFAULT_MODE].getName().replace(".wpt", "");
            // The upload runs with a non-cancellable progress dialog titled with the name minus
            // .wpt; the task's own dialog is what gets shown.
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.style = 1;
            progressDialog.setTitle(replace);
            progressDialog.setCancelable(false);
            ((DialogBuilder) new ShareTracksTask(this, this, "Upload Waypoint", replace, fileArr, progressDialog).dialog).showDialog(false);
        } else if (itemId == 3) {
            DialogBuilder dialogBuilder = new DialogBuilder(this);
            String name = file.getName();
            LinearLayout linearLayout = new LinearLayout(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
            layoutParams.leftMargin = 15;
            layoutParams.topMargin = -5;
            layoutParams.bottomMargin = 10;
            CheckBox checkBox = dialogBuilder.createCheckBox();
            checkBox.setText("  delete on server");
            checkBox.setChecked(false);
            // The confirm listener receives this checkbox in every case; it starts unchecked and
            // hidden, and only .wpt deletions put its layout into the dialog.
            checkBox.setVisibility(8);
            linearLayout.addView(checkBox, layoutParams);
            int i = 12;
            if (name.endsWith(".wpt")) {
                dialogBuilder.title = deleteWaypointLabel;
                // replace strips every ".wpt" occurrence, not only the suffix, so "a.wpt.wpt"
                // shows as "a".
                dialogBuilder.message = name.replace(".wpt", "");
                dialogBuilder.setContentView(linearLayout);
            } else if (name.endsWith(".jpg")) {
                dialogBuilder.title = deleteFotoLabel;
                dialogBuilder.message = name.replace(".jpg", "");
            } else {
                dialogBuilder.title = deleteFileLabel;
                dialogBuilder.message = name;
            }
            dialogBuilder.setSecondButton(okLabel, new DialogActionListener2(this, file, dialogBuilder, checkBox, name));
            dialogBuilder.setFirstButton(cancelLabel, new DeleteConfirmListener(this, dialogBuilder, i));
            dialogBuilder.showDialog(false);
        } else if (itemId == 4) {
            String path = file.getPath();
            Intent intent2 = new Intent();
            intent2.setAction("android.intent.action.VIEW");
            // Known extensions open through an ACTION_VIEW intent with a matching MIME type; any
            // other file opens in FileViewerActivity with an update interval of 0.
            if (path.endsWith(".html") || path.endsWith(".htm")) {
                intent2.setDataAndType(Uri.fromFile(file), "text/html");
            } else if (path.endsWith(".pdf")) {
                intent2.setDataAndType(Uri.fromFile(file), "application/pdf");
            } else if (path.endsWith(".jpg") || path.endsWith(".jpeg")) {
                intent2.setDataAndType(Uri.fromFile(file), "image/jpg");
            } else if (path.endsWith(".png")) {
                intent2.setDataAndType(Uri.fromFile(file), "image/png");
            } else if (path.endsWith(".mp3")) {
                intent2.setDataAndType(Uri.fromFile(file), "audio/mpeg");
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("file_name", path);
                bundle.putInt("update_interval", 0);
                intent2 = new Intent(this, FileViewerActivity.class);
                intent2.putExtras(bundle);
            }
            // startActivity throws ActivityNotFoundException when no installed app handles the
            // intent.
            startActivity(intent2);
        }
        return true;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(android.R.style.Theme_Holo_Light);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.waypoint_list);

        // The status-bar inset is applied only from API 35, where apps draw edge-to-edge by
        // default.
        if (Build.VERSION.SDK_INT >= 35) {
            applyStatusBarInset(findViewById(R.id.waypoint_layout));
        }

        this.appVersion = androidx.core.widget.AppHelper.versionCode(this) * 0.001f;
        hostActivity = this;
        mainActivity = this;
        wayPointList = findViewById(R.id.waypoint_list);
        uiHandler = new Handler();
        titleView = findViewById(R.id.dialog_title_label);
        // Title bar background: a three-colour top-to-bottom gradient with a 1-pixel stroke.
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{-11184811, -16777216, -10066330});
        drawable.setStroke(1, -16777216);
        titleView.setBackground(drawable);
        TextView newButton = findViewById(R.id.button_New);
        TextView downloadButton = findViewById(R.id.button_Download);
        TextView deleteButton = findViewById(R.id.button_Delete);
        // One touch listener instance serves all three buttons.
        MultiTouchListener touchListener = new MultiTouchListener(3, this);
        newButton.setOnTouchListener(touchListener);
        downloadButton.setOnTouchListener(touchListener);
        deleteButton.setOnTouchListener(touchListener);
        wayPoints = new ArrayList();
        adapter = new FileListAdapter(this, this, wayPoints);
        wayPointList.setAdapter(adapter);
        // Long-presses on rows open the context menu built in onCreateContextMenu.
        registerForContextMenu(wayPointList);
        wayPointList.setOnItemClickListener(new ItemClickListener(2, this));
        Intent intent = getIntent();
        if (intent.hasExtra("extra_server_host")) {
            serverHost = intent.getStringExtra("extra_server_host");
        }
        if (intent.hasExtra("extra_server_port")) {
            serverPort = intent.getIntExtra("extra_server_port", 0);
        }
        if (intent.hasExtra("extra_user_name")) {
            userName = intent.getStringExtra("extra_user_name");
        }
        if (intent.hasExtra("extra_password")) {
            password = intent.getStringExtra("extra_password");
        }
        if (intent.hasExtra("extra_language")) {
            language = intent.getStringExtra("extra_language");
        }
        if (intent.hasExtra("extra_file_path")) {
            // Required: without extra_file_path, filePath stays null and getParentFile below
            // throws.
            filePath = new File(intent.getStringExtra("extra_file_path"));
        }
        if (intent.hasExtra("extra_dialog_style")) {
            dialogStyle = intent.getIntExtra("extra_dialog_style", DEFAULT_MODE);
        }
        SimpleDialogFragment.defaultTheme = this.dialogStyle;

        // The German labels apply only for "Deutsch"; open and download keep the same words in
        // both languages.
        String str = "Waypoint löschen";
        String str2 = "Foto löschen";
        String str3 = "Datei löschen";
        if (language.equals("Deutsch")) {
            cancelLabel = "Abbrechen";
            newLabel = "Neu";
            openLabel = "Open";
            deleteLabel = "Löschen";
            deleteWaypointLabel = str;
            deleteFotoLabel = str2;
            deleteFileLabel = str3;
            deleteAllLabel = "Alle Waypoints löschen";
            editLabel = "Bearbeiten";
            uploadLabel = "Hochladen";
            downloadLabel = "Download";
        }
        newButton.setText(newLabel);
        downloadButton.setText(downloadLabel);
        deleteButton.setText(deleteLabel);
        // An empty user name hides Download; onCreateContextMenu uses the same test to omit
        // Upload.
        if (userName.equals("")) {
            downloadButton.setVisibility(8);
        }
        this.baseDir = this.filePath.getParentFile();
        this.tmpDir = new File(this.baseDir, "tmp");
        this.photosDir = new File(this.baseDir, "Fotos");
        // The server client gets the settings resolved above, so it must be built after the extras
        // are read.
        this.serverClient = new TracksClient(this, this.appVersion);
        this.serverClient.host = serverHost;
        this.serverClient.port = serverPort;
        this.serverClient.user = userName;
        this.serverClient.password = password;
        this.serverClient.setTimeout(this.timeoutMs);
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        String str = "";
        // The header shows the file name with .wpt removed.
        File file = (File) wayPointList.getItemAtPosition(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
        String name = file.getName();
        menu.setHeaderTitle(name.replace(".wpt", str));
        file.isDirectory();
        // Photos get Open and Delete, waypoints get Position, Edit, Upload when a user name is
        // set, and Delete; any other file gets no items.
        if (name.endsWith(".jpg")) {
            menu.add(DEFAULT_MODE, 4, 4, openLabel);
            menu.add(DEFAULT_MODE, 3, 3, this.deleteLabel);
        } else if (name.endsWith(".wpt")) {
            menu.add(DEFAULT_MODE, DEFAULT_MODE, DEFAULT_MODE, "Position");
            menu.add(DEFAULT_MODE, 1, 1, editLabel);
            if (!userName.equals(str)) {
                menu.add(DEFAULT_MODE, 2, 2, uploadLabel);
            }
            menu.add(DEFAULT_MODE, 3, 3, deleteLabel);
        }
    }

    @Override
    public final void onResume() {
        // Rebuilds the list on every return to the screen, including the first start right after
        // onCreate, so added or deleted files show up.
        reloadWayPoints();
        super.onResume();
    }
}
