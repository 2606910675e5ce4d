/*
 * Runs one of several jobs in run(), chosen by the mode fixed at construction, with the three
 * Object fields cast differently in each branch: target is the owning screen or service, data is
 * the main input, and extra carries a helper such as a dialog, client, action string or byte
 * payload. Mode 0 deletes a file tree, 1 saves a bitmap and uploads it over a socket, 2 uploads a
 * waypoint file, 3 imports whatever an incoming intent URI points to, 4 deletes or downloads a
 * tile, 5 downloads all waypoints and splits them into files, 6 sends an update request, 7 starts
 * a BLE scan, 8 writes a GATT descriptor, and any other mode writes a GATT characteristic. Several
 * branches end by posting a runnable that carries this task to a handler of the owner.
 */
package com.cyratia.share.activity;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.OpenableColumns;

import com.cyratia.activity.TrackListActivity;
import com.cyratia.activity.WayPointListActivity;
import com.cyratia.share.bluetooth.BluetoothLeService;
import com.cyratia.stracks.sTracksActivity;
import com.cyratia.stracks.sTracksBasic;
import com.cyratia.stracks.sTracksLayout;

import app.ble.BleScanCallback;
import app.ble.CountdownRunnable;
import app.ble.GattWriter;
import app.ble.ScanScreen;
import app.dialog.BackgroundTask;
import app.dialog.ProgressDialog;
import app.dialog.DelayedLayoutRunnable;
import app.handlers.Srtm3Loader;
import app.handlers.TrackOverlay;
import app.handlers.UpdateChecker;
import app.net.DownloadListener;
import app.net.ServerConnection;
import app.track.ActionTask;
import app.tracks.PageProgressListener;
import app.tracks.UploadProgressListener;
import pellavan.TracksClient;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public final class ActivityTask extends BackgroundTask {
    /**
     * Selects the branch of run; it is final, so an instance always performs the same job.
     */
    public final int mode;

    /**
     * Cast per branch to the explorer, activity, layout, update checker, scan screen or BLE
     * service that owns the job.
     */
    public final Object target;
    public final Object data;
    public final Object extra;

    /**
     * General constructor; the runtime types passed must match the casts in the branch for m, or
     * run throws ClassCastException there.
     */
    public ActivityTask(Object target, Object data, Object extra, int m) {
        super(1);
        this.mode = m;

        this.target = target;
        this.data = data;
        this.extra = extra;
    }

    /**
     * Shortcut for the waypoint upload branch; note the client goes into extra and the file into
     * data, the reverse of the parameter order.
     */
    public ActivityTask(sTracksBasic target, TracksClient client, File file) {
        super(1);
        this.mode = 2;

        this.target = target;
        this.extra = client;
        this.data = file;
    }

    @Override
    public final void run() {
        // Throughout run, d always holds extra and f always holds data.
        Object d = this.extra;
        Object f = this.data;
        Object t = this.target;

        switch(this.mode) {
            case 0: {
                // Deletes the whole tree, then holds 1.5 s so the progress dialog passed in extra
                // stays up at least that long before it is dismissed and the explorer is handed
                // this task.
                FileExplorerActivity.deleteRecursively((File) f);
                pause(1500);

                ((ProgressDialog) d).dismiss();
                ((FileExplorerActivity) t).handler.post(new DelayedActionRunnable(1, this));
                break;
            }

            case 1: {
                // The local name is fixed, so each send overwrites the previous waypoint.jpg in
                // the photo directory.
                File outfile = new File(((sTracksActivity) t).photoDir, "waypoint.jpg");

                ((sTracksActivity) t).log("send_bitmap: name = " + outfile.getName());

                Calendar cal = new GregorianCalendar();
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
                // Year-to-second stamp with hyphens between every field, used only in the header
                // line sent to the server.
                String timestamp = dateFormat.format(cal.getTime());

                Bitmap bmp = (Bitmap) f;
                // With a null bitmap nothing is written, and whatever waypoint.jpg already holds
                // is what gets sent.
                if (bmp != null) {
                    try {
                        FileOutputStream out = new FileOutputStream(outfile);
                        bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
                        ((sTracksActivity) t).showStatus("Bitmap: " + outfile.getPath(), false);
                        out.close();
                    } catch (Exception e) {
                    }
                } else {
                    ((sTracksActivity) t).showStatus("JPG-File: " + outfile.getPath(), false);
                }

                ((sTracksActivity) t).log("send: " + outfile.getPath());
                ((sTracksActivity) t).log("size =  " + (int) outfile.length());

                ServerConnection c = new UploadProgressListener(((sTracksActivity) t), (ProgressDialog) d, 2);
                c.timeout = 5000;
                boolean connected = c.connect(((sTracksActivity) t).serverHost, 8888);
                if (!connected) {
                    ((sTracksActivity) t).log("send_bitmap: connect failed");
                } else {
                    // Header is device name, version with two decimals (1.5 becomes "1.50"), the
                    // word bmp and the timestamp; the server must answer "ok" before the file goes
                    // out and again after it, and any other reply is logged and ends the exchange.
                    c.send(((sTracksActivity) t).format("%s %.2f bmp %s",
                            ((sTracksActivity) t).deviceName, ((sTracksActivity) t).clientVersion, timestamp));
                    String state = c.receive();

                    if (!state.equals("ok")) {
                        ((sTracksActivity) t).log("send_bitmap: " + state);
                        c.close();
                    } else {
                        pause(1000);
                        c.sendFile(outfile);
                        ((sTracksActivity) t).log("send_bitmap finished");
                        state = c.receive();
                        if (!state.equals("ok")) {
                            ((sTracksActivity) t).log("send_bitmap: " + state);
                            c.close();
                        } else {
                            pause(1000);
                            c.close();
                        }
                    }
                }
                ((sTracksActivity) t).handler.post(new DelayedLayoutRunnable(7, this));
                break;
            }

            case 2: {
                // A return of 0 means connected; any other value shows the client's response text
                // instead of uploading.
                int connected = ((TracksClient) d).connect();
                if (connected != 0) {
                    ((sTracksBasic) t).showToast("Upload Waypoint: " + ((TracksClient) d).response);
                } else {
                    File wptFile = (File) f;
                    boolean uploaded = ((TracksClient) d).uploadWaypoints(new File[]{wptFile});
                    if (!uploaded) {
                        ((sTracksBasic) t).showToast("Upload Waypoint: " + ((TracksClient) d).response);
                    } else {
                        ((sTracksBasic) t).showToast(wptFile.getName() + " uploaded.");
                    }
                }
                break;
            }

            case 3: {
                // handle an incoming intent uri
                File file = null;
                Uri intentUri = (Uri) f;
                // The decoded text is only logged and matched against the OAuth prefix; the steps
                // below keep working on the Uri itself.
                String intentUriString = URLDecoder.decode(intentUri.toString());
                ContentResolver cR = ((sTracksBasic) t).getContentResolver();
                String type = cR.getType(intentUri);
                String scheme = intentUri.getScheme();

                String action = (String) d;

                ((sTracksBasic) t).log("intent action: " + action);
                ((sTracksBasic) t).log("intent uri:    " + intentUriString);
                ((sTracksBasic) t).log("intent scheme: " + scheme);
                ((sTracksBasic) t).log("intent mime:   " + type);
                ((sTracksBasic) t).log("");

                // The code is the text after "code=" up to the next "&" or the end; for
                // "...?code=abc&scope=x", start points at "code=", start + 5 at "a", and substring
                // gives "abc".
                if (intentUriString.startsWith("oauth://stracks/strava")) {
                    int start = intentUriString.indexOf("code=");
                    if (start == -1) {
                        ((sTracksBasic) t).showToast("Strava: no code received.");
                    } else {
                        int end = intentUriString.indexOf("&", start);
                        if (end == -1) {
                            end = intentUriString.length();
                        }
                        String code = intentUriString.substring(start + 5, end);
                        ((sTracksBasic) t).showToast(code);
                        // The extracted code is passed to a separate ActionTask on the Strava
                        // client, so the token exchange does not block this branch.
                        new ActionTask(((sTracksBasic) t).stravaClient, code, 4).start();
                    }
                } else {
                    ((sTracksBasic) t).log("contentToFile");
                    // A content URI has no usable file path, so its bytes are copied into
                    // importDir under the name the provider reports.
                    if (intentUri.getScheme().equals("content")) {
                        ContentResolver cR2 = ((sTracksBasic) t).getContentResolver();
                        String mimeType = cR2.getType(intentUri);
                        Cursor returnCursor = cR2.query(intentUri, null, null, null, null);

                        // The first row of the provider query supplies the display name and size;
                        // both are only logged apart from building the target name.
                        int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                        int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);
                        returnCursor.moveToFirst();
                        String fname = (returnCursor.getString(nameIndex));
                        long fsize = (returnCursor.getLong(sizeIndex));
                        returnCursor.close();

                        ((sTracksBasic) t).log("fname = " + fname);
                        ((sTracksBasic) t).log("size =  " + fsize);
                        ((sTracksBasic) t).log("mime =  " + mimeType);

                        // getName keeps only the last segment of the display name, so directory
                        // parts in it are dropped before joining with importDir.
                        file = new File(((sTracksBasic) t).importDir, new File(fname).getName());

                        try {
                            InputStream ins = cR2.openInputStream(intentUri);
                            try {
                                OutputStream output = new FileOutputStream(file);
                                // Copies in 1 KB chunks until read returns -1 at end of stream.
                                byte[] buffer = new byte[1024];
                                int size;
                                while ((size = ins.read(buffer)) != -1) {
                                    output.write(buffer, 0, size);
                                }
                                ins.close();
                                output.close();
                            } catch (IOException e) {
                                String s = e.toString();
                            }
                        } catch (Exception e) {
                            ((sTracksBasic) t).showToast("cannot open: " + intentUri.toString());
                        }
                    } else {
                        // Any other scheme is treated as a path: percent escapes are decoded, so
                        // "/my%20track.gpx" becomes "/my track.gpx".
                        String oldPath = intentUri.getEncodedPath();
                        ((sTracksBasic) t).log("encoded path = " + oldPath);
                        String newPath = Uri.decode(oldPath);
                        ((sTracksBasic) t).log("decoded path = " + newPath);
                        file = new File(newPath);
                    }
                    String path = file.getPath();
                    ((sTracksBasic) t).log("intent path: " + path);
                    // Files ending in .gps load straight into the map; every other file goes to
                    // the track list screen as an import path, with the server, folder and display
                    // settings copied into extras.
                    if (path.endsWith(".gps")) {
                        ((sTracksBasic) t).loadGpsTrack(file, null, false);
                    } else {
                        ((sTracksBasic) t).log("Track List Import: " + file.getPath());
                        Intent intent = new Intent(((sTracksBasic) t), TrackListActivity.class);
                        intent.putExtra("extra_server_host", ((sTracksBasic) t).serverHost);
                        intent.putExtra("extra_server_port", 9667);
                        intent.putExtra("extra_track_folder", ((sTracksBasic) t).trackFolder.getPath());
                        intent.putExtra("extra_import_path", file.getPath());
                        // The external SD path is added only when known, so the track list must
                        // treat that extra as optional.
                        if (((sTracksBasic) t).externalSdDir != null) {
                            intent.putExtra("sd_external_path", ((sTracksBasic) t).externalSdDir.getPath());
                        }
                        intent.putExtra("extra_language", ((sTracksBasic) t).language);
                        intent.putExtra("extra_unit_system", ((sTracksBasic) t).unitSystem);
                        intent.putExtra("extra_dialog_style", ((sTracksBasic) t).dialogStyle);
                        ((sTracksBasic) t).startActivityForResult(intent, 9002);
                    }
                }
                break;
            }

            case 4: {
                File tile = (File) f;
                // Works as a toggle: an existing tile file is deleted, a missing one is
                // downloaded.
                boolean exists = tile.exists();
                Srtm3Loader loader = (Srtm3Loader) d;
                if (exists) {
                    ((sTracksLayout) t).showStatus("Delete " + tile.getName(), false);
                    tile.delete();
                    pause(1500);
                } else {
                    ((sTracksLayout) t).showStatus("Download " + tile.getName(), false);
                    boolean downloaded = loader.downloadTile(tile, ((sTracksLayout) t).progressDialog);
                    if (!downloaded) {
                        ((sTracksLayout) t).showError(tile.getName(), "Download failed.");
                        // A failed download returns at once, leaving the overlay selection and map
                        // unchanged.
                        return;
                    } else {
                        pause(500);
                    }
                }

                TrackOverlay drawer = ((sTracksLayout) t).trackOverlay;
                // Clearing the selection and flagging a redraw makes the overlay rebuild on the
                // next draw, which postInvalidate requests from this non-UI thread.
                drawer.selectedTile = "";
                drawer.redrawNeeded = true;
                ((sTracksLayout) t).mapView.postInvalidate();
                break;
            }

            case 5: {
                pause(500);

                WayPointListActivity activity = (WayPointListActivity) t;

                File file = (File) f;
                WayPointListActivity.logVerbose("receive_wp: file = " + file.getName());

                ServerConnection listener = new ServerConnection();
                // With a dialog in extra the connection reports progress into it; without one a
                // plain ServerConnection is used.
                if (d != null) {
                    listener = new PageProgressListener(activity, (ProgressDialog) d, 1);
                }

                // The connection must be installed before connect, since the exchange below talks
                // through client.connection.
                activity.serverClient.setConnection(listener);
                int flags = activity.serverClient.connect();
                if (flags != 0) {
                    WayPointListActivity.logVerbose(activity.serverClient.response);
                } else {
                    // request all waypoints into file
                    TracksClient client = activity.serverClient;
                    // Exchange: request all waypoints, expect "ok", answer "ok", then receive into
                    // the file; "exit" and close run whatever the reply was, and the connection
                    // field is nulled afterwards.
                    client.connection.send("getall-wpt");
                    // The reply is kept in client.response as well as compared.
                    if ((client.response = client.connection.receive()).equals("ok")) {
                        client.connection.send("ok");
                        client.connection.receiveFile(file);
                    }
                    client.connection.send("exit");
                    client.connection.close();
                    client.connection = null;
                }

                try {
                    // write each received line to its own .wpt file
                    BufferedReader buf = new BufferedReader(new FileReader(file));
                    String line;
                    while ((line = buf.readLine()) != null) {
                        // Each line becomes its own file named by its third space-separated field
                        // with "~" turned back into spaces, so "a b My~Spot ..." is written to "My
                        // Spot.wpt" in filePath.
                        String[] parts = line.split(" ");
                        // getName drops directory parts from the field; two lines with the same
                        // name leave only the later one, since FileWriter truncates.
                        String name = new File(parts[2].replaceAll("~", " ") + ".wpt").getName();

                        File out = new File(activity.filePath, name);
                        BufferedWriter writer = new BufferedWriter(new FileWriter(out));
                        writer.write(line);
                        writer.newLine();
                        writer.close();
                    }
                } catch(Exception e) {
                }

                pause(1000);
                // Hands this task back to the list screen after a short hold.
                activity.uiHandler.post(new DelayedLayoutRunnable(24, this));
                break;
            }

            case 6: {
                UpdateChecker c = (UpdateChecker) t;
                DownloadListener listener = new DownloadListener(c.updateHost, 9668);
                String dest = (String) d;
                // The destination is the directory passed in extra plus "/update.log", so "dir"
                // becomes "dir/update.log".
                dest += "/update.log";

                if (listener.open()) {
                    listener.send("app");
                    listener.send(dest);

                    String s;
                    s = listener.receive();
                    // Only after the server answers "ok" is the name in data sent and the listener
                    // closed.
                    if (s.equals("ok")) {
                        String file = (String) f;
                        listener.send(file);
                        listener.close();
                    }
                }
                break;
            }

            case 7: {
                pause(1000);
                ScanScreen s = (ScanScreen) t;
                // Without the filter option the scan is unfiltered; with it, the filter list in
                // data and the settings in extra are used.
                if (!s.filterChecked) {
                    s.leScanner.startScan(s.scanCallback);
                } else {
                    BluetoothLeScanner leScanner = s.leScanner;
                    BleScanCallback scanCallback = s.scanCallback;
                    List<ScanFilter> filters = (List<ScanFilter>) f;
                    leScanner.startScan(filters, (ScanSettings) d, scanCallback);
                }

                int time = 12000;
                // 12 s after the scan starts, a countdown runnable carrying this task is posted to
                // the scan screen's handler.
                s.handler.postDelayed(new CountdownRunnable(1, this), time);
                break;
            }

            case 8: {
                BluetoothLeService b = (BluetoothLeService) t;
                BluetoothGattDescriptor descriptor = (BluetoothGattDescriptor) f;

                int tries;
                // Up to five write attempts 250 ms apart; below API 33 the older writeDescriptor
                // returns a boolean, while from API 33 the overload taking the value in extra
                // returns a status code where 0 means success.
                for (tries = 0; tries < 5; tries++) {
                    boolean success = true;
                    if (Build.VERSION.SDK_INT < 33) {
                        if (!b.gatt.writeDescriptor(descriptor)) {
                            success = false;
                        }
                    } else {
                        if (b.gatt.writeDescriptor(descriptor, (byte[]) d) != 0) {
                            success = false;
                        }
                    }
                    if (success) {
                        break;
                    }

                    b.log("writeDescriptor failed: " + tries);
                    pause(250);
                }

                // Then waits at most ten 250 ms steps for writePending; this branch never sets
                // that flag or resets writeCount, so the wait ends only when other code sets the
                // flag or the count reaches 10.
                while (!b.writePending && (b.writeCount < 10)) {
                    b.writeCount++;
                    pause(250);
                }
                if (!b.writePending) {
                    b.log("WRITE_DESCRIPTOR FAILED");
                }
                break;
            }

            default: {
                BluetoothLeService b = (BluetoothLeService) t;
                BluetoothGattCharacteristic c = (BluetoothGattCharacteristic) f;

                int i;
                // Same five-try pattern for a characteristic, using GattWriter with the byte value
                // in extra from API 33 on and the older boolean call below it.
                for (i = 0; i < 5; i++) {
                    boolean success = true;
                    if (Build.VERSION.SDK_INT < 33) {
                        if (!b.gatt.writeCharacteristic(c)) {
                            success = false;
                        }
                    } else {
                        if (GattWriter.writeCharacteristic(b.gatt, c, (byte[]) d) != 0) {
                            success = false;
                        }
                    }
                    if (success) {
                        break;
                    }

                    b.log("writeCharacteristic failed: i = " + i);
                    pause(250);
                }

                // Polls characteristicWritten up to ten times at 250 ms; the counter is not reset
                // here, so a count left at 10 from an earlier write skips the wait.
                while (!b.characteristicWritten && (b.characteristicWriteCount < 10)) {
                    b.characteristicWriteCount++;
                    pause(250);
                }
                if (!b.characteristicWritten) {
                    b.log("WRITE_CHARACTERISTIC FAILED");
                }
                break;
            }
        }
    }
}
