/*
 * Runs one background job chosen by an integer kind, casting the stored target to the type that
 * kind expects and working through that object's fields. The jobs include delayed hand-offs back
 * to a UI handler, line-based server exchanges, Bluetooth LE connect and characteristic reads,
 * update checks, waypoint and track deletion, and bulk map tile download. Each server exchange
 * follows the same order: connect, send a command, read an ok, send data, read the result, send
 * "end" or "exit", close, then null the connection. Results reach the UI through posted runnables
 * or runOnUiThread. The only state is the final kind and target set in the constructor.
 */
package com.cyratia.share.activity;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.graphics.Color;
import android.os.PowerManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.cyratia.activity.TrackListActivity;
import com.cyratia.activity.WayPointListActivity;
import com.cyratia.activity.WayPointMapActivity;
import com.cyratia.share.bluetooth.BluetoothLeService;
import com.cyratia.stracks.sTracksAccount;
import com.cyratia.stracks.sTracksActivity;
import com.cyratia.stracks.sTracksConfig;
import com.cyratia.stracks.sTracksDialog;
import com.cyratia.stracks.sTracksInit;
import com.cyratia.stracks.sTracksLayout;
import com.cyratia.stracks.sTracksRoot;
import com.cyratia.stracks.sTracksTrack;

import app.dialog.DialogBuilder;
import app.dialog.ProgressDialog;
import app.dialog.DelayedLayoutRunnable;
import app.gps.BleSensorSession;
import app.gps.GpsPlaybackReader;
import app.gps.GpsPlayer;
import app.handlers.CancelListener;
import app.handlers.DialogActionListener;
import app.handlers.DialogActionListener2;
import app.handlers.DialogClickListener;
import app.handlers.DialogRunnable;
import app.handlers.ItemSelectListener;
import app.handlers.MapLayer;
import app.handlers.ProgressRunnable;
import app.handlers.StravaClient;
import app.handlers.TrackMenuHandler;
import app.handlers.UiActionTask;
import app.handlers.TextUtil;
import app.handlers.WebLoginCallback;
import app.handlers.ZoomUpdateTask;
import app.map.CancelHandler;
import app.map.ProgressTicker;
import app.map.TileMapView;
import net.HttpDownloader;
import app.net.ServerConnection;
import app.plugin.PluginServiceConnection;
import app.tracks.GattEventReceiver;
import app.tracks.PageProgressListener;
import app.tracks.ShareTracksTask;
import pellavan.TracksClient;
import app.update.ShowUpdateDialogRunnable;

import java.io.File;

//===========================================================================
// Runs one of several background jobs, selected by kind.
//===========================================================================
public final class BackgroundTask extends app.dialog.BackgroundTask {

  /**
   * The object the selected job works on; its runtime type must match what that case casts it to,
   * e.g. a ShareTracksTask for kind 15 or a BluetoothLeService for any unlisted kind, or the first
   * cast throws ClassCastException.
   */
  public final Object target;
  /**
   * Selects the switch branch in run; any value without its own case label goes to the default
   * branch, which opens a GATT connection.
   */
  public final int kind;
  //===========================================================================

  public BackgroundTask(int a1, Object a2) {

    super(1);
    kind = a1;
    target = a2; }
  //===========================================================================

  @Override
  public final void run() {

    // The order of the case labels does not matter, since Java jumps straight to the matching
    // label; each branch ends in break (kind 10 may also return), so none falls through into the
    // next.
    switch (kind) {

      // WebViewActivityClient.onPageFinished()
      //=========================================================================
      case 0: {
        WebViewActivityClient client = (WebViewActivityClient)target;
        // Kind 0 only queues a no-op on the activity's UI thread and does nothing else.
        client.activity.runOnUiThread(new EmptyRunnable());
      } break;

      //=========================================================================
      case 11: {
        sTracksTrack track = (sTracksTrack)target;

        // Waits 2.5 s, then hands this task to DelayedLayoutRunnable 15 on the track's handler.
        sleep(2500);
        track.handler.post(new DelayedLayoutRunnable(15, this)); }
      break;

      //=========================================================================
      case 15: {
        ShareTracksTask task = (ShareTracksTask)target;

        sleep(500);
        WayPointListActivity.logVerbose("send_wp_files: format");
        task.activity.uiHandler.post(new ProgressTicker(task.progress, 2));
        // The progress listener is installed before connect so the connection reports to the same
        // progress view the ticker above uses.
        task.activity.serverClient.setConnection(new PageProgressListener(task.activity, task.progress, 0));
        // A nonzero connect result means failure; only the server response is logged and the
        // upload is skipped.
        if (task.activity.serverClient.connect() != 0) {
          WayPointListActivity.logVerbose(task.activity.serverClient.response); }

        else task.activity.serverClient.uploadWaypoints(task.files);

        // The pause and the posting of DelayedLayoutRunnable 23 happen whether or not the upload
        // ran, so the UI follow-up does not depend on success.
        sleep(1000);
        task.activity.uiHandler.post(new DelayedLayoutRunnable(23, this)); }
      break;

      //=========================================================================
      case 20: {
        PluginServiceConnection psc = (PluginServiceConnection)target;

        sleep(500);
        // psc.target must be a BleSensorSession, and psc.extras must be the String handed to
        // connect together with the session's connection id.
        BleSensorSession session = (BleSensorSession) psc.target;
        BluetoothLeService leService = session.leService;
        // The null check short-circuits, so connect is never called without a service; a missing
        // service and a false return both log FAILED with the session mode.
        if ((leService != null) && leService.connect(
          (String) psc.extras, session.connectionId)) {
          session.log("btLeService.connect(" + session.mode + "): OK "); }

        else { session.log("btLeService.connect(" + session.mode + "): FAILED "); } }
      break;

      //=========================================================================
      case 19: {
        GattEventReceiver eventReceiver = (GattEventReceiver)target;

        // After a one-second pause, reads the battery and data characteristics, each only if the
        // session holds one.
        sleep(1000);
        BleSensorSession session = (BleSensorSession) eventReceiver.target;
        BluetoothLeService leService = session.leService;
        if (leService == null) {
          session.log("ACTION_SERVICES_DISCOVERED: btLeService = null"); }

        else {
          BluetoothGattCharacteristic battery = session.batteryCharacteristic;
          if (battery != null) {
            leService.readCharacteristic(battery); }

          BluetoothGattCharacteristic data = session.dataCharacteristic;
          if (data != null) {
            session.leService.readCharacteristic(data); }

          // The zero-offset write is issued only for an active session that also has a control
          // characteristic.
          if (session.active && (session.controlCharacteristic != null)) {
            session.writeZeroOffset("0x0c"); } } }
      break;

      //=========================================================================
      default: {
        BluetoothLeService service = (BluetoothLeService)target;
        sleep(1000);
        // The result is stored in service.gatt; the last argument 2 is the transport parameter of
        // BluetoothDevice.connectGatt, where 2 is TRANSPORT_LE.
        service.gatt = service.device.connectGatt(
          service.getApplicationContext(), service.autoConnect, service.gattCallback, 2); }
      break;

      // create a new password on the server
      //=========================================================================
      case 3: {
        // listener.data must be a TracksClient and listener.target an sTracksAccount.
        DeleteConfirmListener listener = (DeleteConfirmListener)target;

        // Only when connect returns 0 does the create-passwd exchange run and the password notice
        // appear; a failed connect shows nothing.
        if (((TracksClient) listener.data).connect() == 0) {
          ((TracksClient) listener.data).log("client: create password");
          ((TracksClient) listener.data).connection.send("create-passwd");
          ((TracksClient) listener.data).connection.readOk();
          ((TracksClient) listener.data).connection.send("ok");

          ((TracksClient) listener.data).connection.send("exit");
          ((TracksClient) listener.data).log("disconnect");
          ((TracksClient) listener.data).connection.close();
          ((TracksClient) listener.data).connection = null;

          ((sTracksAccount) listener.target).showNotice(((sTracksAccount) listener.target).passwordMessage, false); } }
      break;

      //=========================================================================
      case 4: {
        DeleteConfirmListener listener = (DeleteConfirmListener)target;

        // The email is trimmed and lowercased; an empty result shows the empty-email notice and
        // makes no network call.
        String email = ((EditText) listener.data).getText().toString().trim().toLowerCase();
        if (email.equals("")) {
          ((sTracksAccount) listener.target).showNotice(((sTracksAccount) listener.target).emptyEmailMessage, false); }

        else {
          // A new client is built for port 9667 with the email as user and a fixed password
          // string; the "send-email" exchange reads one line, the address the server returns.
          WebLoginCallback client = new WebLoginCallback((sTracksAccount)listener.target,
            (sTracksAccount)listener.target, ((sTracksAccount) listener.target).clientVersion, 0);
          client.host = ((sTracksAccount) listener.target).serverHost;
          client.port = 9667;
          client.setTimeout(((sTracksAccount) listener.target).serverTimeout);

          client.user = email;
          client.password = "no_check";

          // Starts empty so that a failed connect, or an empty server reply, shows no dialog.
          String foundEmail = "";
          if (client.connect() == 0) {
            client.connection.send("send-email");
            client.connection.readOk();
            client.connection.send("ok");
            foundEmail = client.connection.readLine();
            client.connection.send("exit");
            client.connection.close();
            client.connection = null; }

          if (!foundEmail.equals("")) {
            DialogBuilder builder = new DialogBuilder((sTracksAccount)listener.target, "sTracks");

            String msg = "Ein neues Passwort wird an folgende Adresse gesendet:\n\n" + foundEmail + "\n";
            msg = TextUtil.concatStrings(msg, "\n");
            msg = TextUtil.concatStrings(msg, "Bitte sobald wie moeglich durch ");
            msg = TextUtil.concatStrings(msg, "ein eigenes Passwort ersetzen.\n");

            // The German text is kept only when language is exactly "Deutsch"; any other value
            // switches to English.
            if (!((sTracksAccount) listener.target).language.equals("Deutsch")) {
              msg = "A new password will be sent by email to\n\n" + foundEmail + "\n";
              msg = TextUtil.concatStrings(msg, "\n");
              msg = TextUtil.concatStrings(msg, "Please replace it as soon as");
              msg = TextUtil.concatStrings(msg, "possible by a new password.\n"); }

            builder.message = msg;

            // OK hands the same client to a DeleteConfirmListener of kind 1; Cancel has no
            // listener. The dialog itself is shown by posting to the account's handler.
            builder.setSecondButton(((sTracksAccount) listener.target).okLabel,
              new DeleteConfirmListener((sTracksAccount) listener.target, client, 1));

            builder.setFirstButton(((sTracksAccount) listener.target).cancelLabel, null);
            builder.cancelListener = new CancelListener(0);

            ((sTracksAccount) listener.target).handler.post(new DialogRunnable(builder, 0)); } } }
      break;

      //=========================================================================
      case 5: {
        // fetchAthleteName fills the buffer; only entries 0 and 1 are joined with a space into
        // stravaUser.
        String[] nameBuf = { "", "", "" };

        // With a null or empty token nothing is fetched, but UiActionTask 1 is still posted below
        // with the buffer still holding empty strings. A null response counts as an error and
        // shows errorMessage; otherwise the name is saved with writeConfig.
        if ((((sTracksConfig) target).stravaAccessToken != null)
          && !((sTracksConfig) target).stravaAccessToken.equals("")) {

          // get athlete data
          //=========================================================================
          ((sTracksConfig) target).stravaClient.fetchAthleteName(nameBuf);

          //=========================================================================
          if (((sTracksConfig) target).stravaClient.response == null) {
            ((sTracksConfig) target).showMessage("Strava Error", ((sTracksConfig) target).stravaClient.errorMessage); }

          //=========================================================================
          else {
            ((sTracksConfig) target).stravaUser = nameBuf[0] + " " + nameBuf[1];
            ((sTracksConfig) target).writeConfig(true); } }

        ((sTracksConfig) target).handler.post(new UiActionTask(this, nameBuf, 1)); }
      break;

      //=========================================================================
      case 6: {
        DialogClickListener listener = (DialogClickListener)target;

        ((sTracksDialog)listener.activity).runOnUiThread(new ProgressRunnable(this, 0));
        // Zoom levels 0 to 18 inclusive are scanned, so widgets must be a CheckBox array and extra
        // a long array, each with at least 19 entries; null boxes are skipped.
        for (int level = 0; level <= 18; level++) {
          CheckBox checkBox = ((CheckBox[])listener.widgets)[level];
          if ((checkBox != null) && checkBox.isChecked()) {
            // The per-level long value is narrowed to int and passed to ZoomUpdateTask.
            int maxRetry = (int)((long[])listener.extra)[level];
            ((sTracksDialog)listener.activity).runOnUiThread(new ZoomUpdateTask(this, maxRetry, level, 1));

            // download all missing tiles of the current view for this zoom level
            //=========================================================================
            double[] minLat_maxLon = new double[2];
            // fillViewBounds fills both arrays; the x tile range below comes from both entries of
            // minLat_maxLon and the y range from both entries of maxLat_minLon.
            double[] maxLat_minLon = new double[2];
            ((sTracksDialog)listener.activity).mapView.fillViewBounds(maxLat_minLon, minLat_maxLon);

            MapLayer mapLayer = ((sTracksDialog)listener.activity).mapView;

            //=========================================================================
            sTracksRoot root = (sTracksLayout) mapLayer.activity;
            ProgressDialog progress = root.progressDialog;
            // Progress updates are posted only while the progress dialog is showing.
            if ((progress != null) && progress.isShowing2()) {
              root.handler.post(new ZoomUpdateTask(mapLayer, level, maxRetry, 2)); }

            // The tile math zoom is switched to the level being downloaded and set back to the
            // view's zoomLevel after this level's loops, even when they were stopped.
            mapLayer.tileMath.setZoom(level);
            long maxEast = mapLayer.tileMath.lonToTileX(minLat_maxLon[0]);
            long maxWest = mapLayer.tileMath.lonToTileX(minLat_maxLon[1]);
            long maxNorth = mapLayer.tileMath.latToTileY(maxLat_minLon[1]);
            long maxSouth = mapLayer.tileMath.latToTileY(maxLat_minLon[0]);

            // Clamps the range to 0 … tileCount-1; e.g. with tileCount 16, a computed maxWest of
            // 17 becomes 15 and a maxEast of -2 becomes 0.
            if (maxEast < 0) { maxEast = 0; }
            if (maxWest >= mapLayer.tileMath.tileCount()) { maxWest = mapLayer.tileMath.tileCount() - 1; }
            if (maxNorth < 0) { maxNorth = 0; }
            if (maxSouth >= mapLayer.tileMath.tileCount()) { maxSouth = mapLayer.tileMath.tileCount() - 1; }

            boolean stopped = false;
            int savedCount = 0;

            // Columns form the outer loop and rows the inner one, both bounds inclusive; if a
            // start exceeds its end, no tile is fetched.
            for (long tileX = maxEast; (tileX <= maxWest); tileX++) {
              for (long tileY = maxNorth; (tileY <= maxSouth); tileY++) {

                int zoomSet = level;

                //=========================================================================

                String relativePath = TileMapView.formatSafe("%d/%d.%d.png", zoomSet, tileX, tileY);
                // The relative path zoom/x.y.png under mapFolder is the cache location, while the
                // map's URL format is filled with the same zoom, x and y to give the download
                // address.
                String absolutePath = TileMapView.formatSafe(mapLayer.mapUrlFormat, zoomSet, tileX, tileY);

                // GMap maps get a key, and the three named variants also get the session at index
                // 0, 1 or 2. If the URL then ends in "=" because the last appended value was
                // empty, the path is set to null.
                if (mapLayer.mapName.startsWith("GMap")) {
                  absolutePath = TextUtil.newBuilderWith(absolutePath, "?&key=").append(mapLayer.gmapKey).toString();

                  if (mapLayer.mapName == "GMap Road") {
                    absolutePath = TextUtil.newBuilderWith(absolutePath, "&session=").append(mapLayer.gmapSessions[0]).toString(); }

                  if (mapLayer.mapName == "GMap Terrain") {
                    absolutePath = TextUtil.newBuilderWith(absolutePath, "&session=").append(mapLayer.gmapSessions[1]).toString(); }

                  if (mapLayer.mapName == "GMap Satellite") {
                    absolutePath = TextUtil.newBuilderWith(absolutePath, "&session=").append(mapLayer.gmapSessions[2]).toString(); }

                  if (absolutePath.endsWith("=")) { absolutePath = null; } }

                else if (mapLayer.mapName.startsWith("HERE")) {
                  absolutePath = TextUtil.newBuilderWith(absolutePath, "&apiKey=").append(mapLayer.hereApiKey).toString(); }

                // Only tiles not yet cached are fetched, and the parent directories are created
                // first; savedCount counts successful downloads only.
                File cachedFile = new File(mapLayer.mapFolder + "/" + relativePath);
                if (!cachedFile.exists()) {
                  cachedFile.getParentFile().mkdirs();

                  HttpDownloader downloader = new HttpDownloader(absolutePath, 10000);
                  if (downloader.download(cachedFile)) {
                    savedCount++; }

                  // stop when the progress view is gone
                  //=========================================================================
                  ProgressDialog progress2 = root.progressDialog;
                  // Checked after each attempted download: while the dialog is showing the count
                  // is posted, otherwise "stopped" is shown and both tile loops break.
                  if ((progress2 != null) && progress2.isShowing2()) {
                    root.handler.post(new ZoomUpdateTask(mapLayer, -1, savedCount, 2)); }
                  else {

                    mapLayer.showTopLabel("stopped", Color.BLACK);
                    stopped = true; } }

                // stopped is reset for each zoom level, so the level loop goes on to later checked
                // levels.
                if (stopped) { break; } } //=========================================================================

              if (stopped) { break; } }

            mapLayer.tileMath.setZoom(mapLayer.zoomLevel); } }

        // After all levels, waits one second, finishes the dialog, then posts ProgressRunnable 1
        // to close what ProgressRunnable 0 opened at the start.
        sleep(1000);
        ((sTracksDialog)listener.activity).finishDialog();

        ((sTracksDialog)listener.activity).runOnUiThread(new ProgressRunnable(this, 1));
      } break;

      //=========================================================================
      case 14: {
        RenameConfirmListener listener = (RenameConfirmListener)target;

        ((TrackListActivity)listener.activity).setProgressVisible(true);

        // delete the file on the server
        // response: 0 = success, otherwise = error
        //=========================================================================
        ((TrackListActivity)listener.activity).serverConnection.setConnection(new ServerConnection());
        // On a failed connect only the response is logged; the progress indicator shown above is
        // hidden only on the not-found path further down.
        if (((TrackListActivity)listener.activity).serverConnection.connect() != 0) {
          ((TrackListActivity)listener.activity).logDebug(((TrackListActivity)listener.activity).serverConnection.response); }

        else {
          boolean found = false;

          if (((TrackListActivity)listener.activity).coursesMode) {

            //=========================================================================

            WebLoginCallback client = ((TrackListActivity)listener.activity).serverConnection;
            // In courses mode the name gets " xx:xx" appended and is sent with "del-routes";
            // otherwise the plain name goes with "del". In both cases the second readOk gives
            // found.
            String serverPath = ((String)listener.second) + " xx:xx";
            client.log("client: delete " + serverPath);
            client.connection.send("del-routes");
            client.connection.readOk();
            client.connection.send(serverPath);
            found = client.connection.readOk();
            client.log("success = " + found);
            client.connection.send("end");
            client.connection.send("exit");
            client.log("disconnect");
            client.connection.close();
            client.connection = null; }

          // delete tracks from server
          //=========================================================================
          else {
            WebLoginCallback client = ((TrackListActivity)listener.activity).serverConnection;
            String serverPath = (String) listener.second;
            client.log("client: delete " + serverPath);
            client.connection.send("del");
            client.connection.readOk();
            client.connection.send(serverPath);
            found = client.connection.readOk();
            client.log("success = " + found);
            client.connection.send("end");
            client.connection.send("exit");
            client.log("disconnect");
            client.connection.close();
            client.connection = null; }

          // A found track triggers refreshList(1, false); otherwise a message names the track and
          // the progress indicator is hidden.
          if (found) {
            ((TrackListActivity)listener.activity).refreshList(1, false); }

          else {
            ((TrackListActivity)listener.activity).showMessage("Track not found", (String)listener.second);
            ((TrackListActivity)listener.activity).setProgressVisible(false); } } }
      break;

      //=========================================================================
      case 7: {
        DialogActionListener listener = (DialogActionListener)target;

        // Points the update checker at the developer host and folder before checking, then posts
        // the update dialog with false and -1.0f.
        listener.dialog.updateChecker.setUpdateHost(listener.dialog.developerHost);
        listener.dialog.updateChecker.setFolder("stracks_devel");
        listener.dialog.updateChecker.checkRemoteVersion();
        listener.dialog.updateChecker.handler.post(
          new ShowUpdateDialogRunnable(listener.dialog.updateChecker, false, -1.0f)); }
      break;

      //=========================================================================
      case 8: {
        DialogActionListener listener = (DialogActionListener)target;
        listener.dialog.openWaypointEditor("Home", false); }
      break;

      //=========================================================================
      case 18: {
        GpsPlayer gpsPlayer = (GpsPlayer)target;

        File selectedFile = gpsPlayer.file;
        // Reads the whole playback file for the player on this thread.
        GpsPlaybackReader gpsReader = new GpsPlaybackReader(gpsPlayer, selectedFile);
        gpsReader.readAll(); }
      break;

      //=========================================================================
      case 10: {
        sTracksInit SI = (sTracksInit)target;

        SI.appendLog("");
        SI.appendLog("check_for_updates");

        // antParams is reset, gets the "&ant=" part only when hasAntParam is set and antValue is
        // non-null, then always gets the "&msg=" part.
        SI.updateChecker.antParams = "";
        if (SI.hasAntParam && (SI.antValue != null)) {
          SI.updateChecker.antParams = TextUtil.appendTwo(new StringBuilder(), SI.updateChecker.antParams, "&ant=" + SI.antValue);
        }

        SI.updateChecker.antParams = TextUtil.appendTwo(new StringBuilder(), SI.updateChecker.antParams, "&msg=" + SI.messageText);

        // A remoteVersion of 0.0f or an empty remoteBuildTime counts as not fetched yet, so
        // checkRemoteVersion may run twice.
        if (SI.updateChecker.remoteVersion == 0.0f) {
          SI.updateChecker.checkRemoteVersion(); }
        float remoteVersion = SI.updateChecker.remoteVersion;

        if (SI.updateChecker.remoteBuildTime.equals("")) {
          SI.updateChecker.checkRemoteVersion(); }
        String remoteBuildTime = SI.updateChecker.remoteBuildTime;

        SI.appendLog("client_version = " + SI.clientVersion);
        SI.appendLog("remote_version = " + remoteVersion);
        SI.appendLog("");

        SI.appendLog("local_build_time  = " + SI.localBuildTime);
        SI.appendLog("remote_build_time = " + remoteBuildTime);
        SI.appendLog("");

        // For play versions, a non-developer build updates only on a strictly higher remote
        // version. A developer build compares build times as strings, so both must share one
        // sortable format. Either update path returns early and skips auto-start and the
        // power-save check.
        if (sTracksRoot.playVersion) {
          if (!sTracksRoot.developerBuild) {
            if (remoteVersion > SI.clientVersion) {

              //=========================================================================
              SI.appendLog("update");
              SI.updateChecker.handler.post(new ShowUpdateDialogRunnable(SI.updateChecker, true, remoteVersion));

              return; } }

          else {
            if (remoteBuildTime.compareTo(SI.localBuildTime) > 0) {

              SI.appendLog("developer update");

              SI.developerUpdateShown = true;
              SI.updateChecker.handler.post(new ShowUpdateDialogRunnable(SI.updateChecker, true, -1.0f));

              return; } } }
        else {
          SI.appendLog("No Software Update (play version)");
          SI.appendLog("");
        }

        // With auto-start on, the pending track starts; otherwise, if power save mode is on, a
        // warning dialog is posted whose OK button is handled by DialogActionListener kind 10.
        if (SI.trackAutoStart) {

          SI.startTrack(SI.pendingTrack); }

        else {
          PowerManager pm = (PowerManager)SI.getSystemService(Context.POWER_SERVICE);
          if (pm.isPowerSaveMode()) {

            DialogBuilder builder = new DialogBuilder(SI, "Energiesparmodus");
            builder.message = "Ein aktivierter Energiespar-\n" +
              "modus kann zu Problemen\n" +
              "bei der Datenaufzeichnung\n" +
              "f\u00fchren. Bitte deaktivieren\n" +
              "Sie den Energiesparmodus\n" +
              "in den Systemeinstellungen.\n";

            builder.setSecondButton(SI.okLabel, new DialogActionListener((sTracksActivity) SI, 10));
            builder.setFirstButton(SI.cancelLabel, null);
            SI.handler.post(new DialogRunnable(builder, 1)); } } }
      break;

      //=========================================================================
      case 1: {
        // Kinds 1 and 2 wait one second, then post DelayedLayoutRunnable 3 or 4 with this task to
        // the owning root's handler.
        sleep(1000);
        ((ItemSelectListener)target).owner.root.handler.post(new DelayedLayoutRunnable(3, this)); }
      break;

      case 2: {
        sleep(1000);
        ((TrackMenuHandler)((CancelHandler)target).host).root.handler.post(new DelayedLayoutRunnable(4, this)); }
      break;

      case 9: {
        ((sTracksDialog)((DialogActionListener2)target).owner).showNotice("Stopping Bluetooth", false);
        // Shows a notice, disables the adapter, then after a second two-second pause enables it
        // again; one more second later, the dialog held in tertiary is dismissed.
        sleep(2000);
        ((sTracksDialog)((DialogActionListener2)target).owner).bluetoothAdapter.disable();
        sleep(2000);
        ((sTracksDialog)((DialogActionListener2)target).owner).showNotice("Resuming Bluetooth", false);
        ((sTracksDialog)((DialogActionListener2)target).owner).bluetoothAdapter.enable();

        sleep(1000);
        ((DialogBuilder)((DialogActionListener2)target).tertiary).dismiss(); }
      break;

      case 12: {
        // Dismisses the progress dialog after 1.5 s.
        sleep(1500);
        ((ProgressDialog)target).dismiss(); }
      break;

      case 13: {
        ((StravaClient)target).refreshAndExec(null, null, null); }
      break;

      //=========================================================================
      case 16: {
        DialogActionListener2 listener = (DialogActionListener2)target;

        // delete the file on the server
        // response: 0 = success, otherwise = error
        //=========================================================================
        ((WayPointListActivity)listener.owner).serverClient.setConnection(new ServerConnection());
        // On a failed connect only the response is logged and nothing is deleted.
        if (((WayPointListActivity)listener.owner).serverClient.connect() != 0) {
          WayPointListActivity.logVerbose(((WayPointListActivity)listener.owner).serverClient.response); }

        else {
          boolean found = false;

          // markers
          //=========================================================================
          String markersPath = ((String)listener.tertiary).replace(".wpt", "");
          TracksClient client = ((WayPointListActivity)listener.owner).serverClient;
          client.connection.send("del-waypoints");
          client.connection.readOk();
          client.connection.send(markersPath);
          found = client.connection.readOk();
          client.connection.send("end");
          client.connection.send("exit");
          client.connection.close();
          client.connection = null;

          // Only a failed deletion posts a dialog, which carries the name.
          if (!found) {
            ((WayPointListActivity)listener.owner).uiHandler.post(
              new app.map.DialogRunnable((WayPointListActivity)listener.owner, markersPath)); } } }
      break;

      case 17: {
        // -9999.0 marks a missing altitude; with retry starting at 10, the post-decrement test
        // allows at most 10 lookups, each after 500 ms, so about 5 s in all.
        double altitude = -9999.0;
        int retry = 10;
        while ((retry-- > 0) && (altitude == -9999.0)) {

          // retry until an altitude value is available (at most 10 times)
          //=========================================================================
          sleep(500);
          altitude = ((WayPointMapActivity)target).srtmTask.getAltitude(
            ((WayPointMapActivity)target).mapLocation.getLatitude(),
            ((WayPointMapActivity)target).mapLocation.getLongitude()); }

        // On success, the altitude goes into both the location and the overlay, and postInvalidate
        // schedules a redraw of the map view.
        if (altitude != -9999.0) {
          ((WayPointMapActivity)target).mapLocation.setAltitude(altitude);
          ((WayPointMapActivity)target).waypointOverlay.altitude = altitude;
          ((WayPointMapActivity)target).mapView.postInvalidate(); } }
      break;
    }
  }
  //=========================================================================
}
