/*
 * Background task that runs one of several jobs chosen by kind, with target and payload cast to
 * whatever that job needs. The jobs are an SRTM tile load, a radar tile download for the visible
 * map, a crash-and-quit sequence, a crash report upload, two Strava requests, and sending a
 * waypoint file. The radar job first counts missing tiles, then downloads them while a
 * ProgressDialog shows progress and allows cancelling, and finally posts a follow-up runnable on
 * the map's handler. Several jobs sleep on this background thread to pace UI changes.
 */
package app.track;

import android.os.Handler;

import app.dialog.BackgroundTask;
import app.dialog.ProgressDialog;
import app.dialog.DelayedLayoutRunnable;

import app.handlers.Srtm3Loader;
import app.handlers.StravaClient;
import app.handlers.TextUtil;

import app.map.DialogRunnable;
import app.map.ProgressTicker;
import app.map.TileMapView;
import app.map.TileMath;

import app.tracks.DownloadWaypointsTask;

import com.cyratia.activity.TrackListActivity;
import com.cyratia.activity.WayPointListActivity;
import com.cyratia.stracks.sTracksBasic;
import com.cyratia.stracks.sTracksRoot;

import net.HttpDownloader;

import pellavan.TracksClient;

import java.io.File;
import java.util.Date;

public final class ActionTask extends BackgroundTask {
    public final int kind;
    public final Object target;
    public final Object payload;

    public ActionTask(Object target, Object payload, int kind) {
        super(1);
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                Srtm3Loader loader = (Srtm3Loader) target;
                loader.downloadTile((File) payload, null);
                break;
            }
            case 1:
                downloadRadarTiles();
                break;
            case 2:
                reportCrashAndFinish();
                break;
            case 3: {
                TracksClient client = (TracksClient) payload;
                // A nonzero result from connect skips the upload entirely.
                if (client.connect() != 0) {
                    break;
                }
                sTracksRoot activity = (sTracksBasic) target;
                File crashFile = activity.crashFile;
                client.log("send crash report");
                // The exchange runs in order: the command, a flush, the file, then the response,
                // followed by "exit". The connection is then closed and cleared.
                client.connection.sendCommand("put-crash");
                client.connection.flush();
                client.connection.sendFile(crashFile);
                client.response = client.connection.readResponse();
                client.log("success = " + client.response);
                client.connection.sendCommand("exit");
                client.log("disconnect");
                client.connection.close();
                client.connection = null;
                // The crash file moves to sentCrashFile only when the reply is exactly "ok"; any
                // other reply leaves it in place.
                if (client.response.equals("ok")) {
                    activity.crashFile.renameTo(activity.sentCrashFile);
                }
                break;
            }
            case 4: {
                StravaClient client = (StravaClient) target;
                String request = (String) payload;
                // The request string goes in as the first argument, with URL and method left null.
                client.refreshAndExec(request, null, null);
                break;
            }
            case 5: {
                TrackListActivity activity = (TrackListActivity) target;
                StravaClient client = activity.stravaApi;
                String id = (String) payload;
                String url = client.url("/api/v3/activities/" + id);
                // A null response after the DELETE counts as failure. The progress indicator is
                // hidden and the list is refreshed either way.
                client.refreshAndExec(null, url, "DELETE");
                if (activity.stravaApi.response == null) {
                    activity.showMessage("Strava Delete", "Something went wrong.");
                }
                activity.setProgressVisible(false);
                activity.refreshList(2, false);
                break;
            }
            default:
                sendWaypointFile();
                break;
        }
    }

    /**
     * Counts radar tiles missing from the cache for the visible grid across all frames, and
     * downloads them only if any are missing. Tiles are stored as
     * cacheDir/Radar/<frameTime>/<zoom>/<x>.<y>.png.
     */
    public void downloadRadarTiles() {
        TileMapView map = (TileMapView) target;
        int zoom = map.zoomLevel;

        String basePath = map.cacheDir.getPath() + "/Radar";
        TileMath projection = map.tileMath;
        projection.latToPixelY(map.centerLatDeg);
        // The grid is tileCols by tileRows tiles centred on the map centre's tile. For example, 5
        // columns around centre tile 10 start at x = 8.
        long startX = projection.lonToTileX(map.centerLonDeg) - (map.tileCols / 2);
        long startY = projection.latToTileY(map.centerLatDeg) - (map.tileRows / 2);

        long timestamp = System.currentTimeMillis() / 1000L;
        // Frames are 600 s apart, and the newest is the last 10-minute boundary at least 60 s in
        // the past. At 7230 s, (7170/600)*600 = 6600, and with 6 frames the first frame is 6600 -
        // 3000 = 3600.
        long latestFrame = ((timestamp - 60) / 600) * 600;
        int maxFrames = map.radarFrameCount;
        long firstFrame = latestFrame - ((maxFrames - 1) * 600);

        int missing = 0;
        for (int f = 0; f < maxFrames; f++) {
            long frameTime = (600 * f) + firstFrame;
            for (int c = 0; c < map.tileCols; c++) {
                for (int r = 0; r < map.tileRows; r++) {
                    long tx = c + startX;
                    long ty = r + startY;
                    // Tiles outside 0 to 2^zoom - 1 on either axis are skipped.
                    if (tx < 0 || tx >= map.tileMath.tileCount() || ty < 0 || ty >= map.tileMath.tileCount()) {
                        continue;
                    }

                    Object[] args = {zoom, tx, ty};
                    String tilePath = TileMapView.formatSafe("/%d/%d.%d.png", args);
                    File tileFile = new File(basePath + "/" + frameTime + tilePath);
                    if (!tileFile.exists()) {
                        missing++;
                    }
                }
            }
        }

        boolean success = true;
        if (missing != 0) {
            ProgressDialog progress = (ProgressDialog) payload;
            // After creating the content, the code polls isShowing2 every 50 ms for up to 10
            // checks. If the dialog still is not showing, the first cancel check in the loop below
            // ends the run.
            progress.createContent();
            // Wait up to 500 ms for the progress dialog to open.
            int i = 0;
            while (i < 500) {
                if (progress.isShowing2()) break;
                BackgroundTask.sleep(50);
                i += 50;
            }
            if (!progress.isShowing2()) {
                map.showMessage("ProgressBar: open failed.");
            }

            // The grid and frame range are recomputed from the current time and map state, so they
            // can differ from the counting pass if a frame boundary passed in between.
            int zoomLevel = map.zoomLevel;
            String downloadBasePath = map.cacheDir.getPath() + "/Radar";
            TileMath downloadProjection = map.tileMath;
            downloadProjection.latToPixelY(map.centerLatDeg);
            long downloadStartX = downloadProjection.lonToTileX(map.centerLonDeg) - (map.tileCols / 2);
            long downloadStartY = downloadProjection.latToTileY(map.centerLatDeg) - (map.tileRows / 2);

            long now = System.currentTimeMillis() / 1000L;
            long endSlot = (now - 60) / 600;
            // endDate is the newest frame time in milliseconds, and both ends are formatted as
            // HH:mm for the title.
            Date endDate = new Date(endSlot * 600000L);
            int frameCount = map.radarFrameCount;
            long startFrame = (endSlot * 600L) - ((frameCount - 1) * 600);
            Date startDate = new Date(startFrame * 1000L);
            String startTime = TextUtil.formatDate("HH:mm", startDate);
            String endTime = TextUtil.formatDate("HH:mm", endDate);

            Handler handler = map.handler;
            // The title is posted to the handler through DialogRunnable and also set directly
            // here.
            handler.post(new DialogRunnable(progress, startTime, endTime));
            progress.setTitle("Radar  " + startTime + " -- " + endTime);

            downloadLoop:
            for (int f = 0; f < frameCount; f++) {
                long frameTime = startFrame + (f * 600);
                for (int c = 0; c < map.tileCols; c++) {
                    for (int r = 0; r < map.tileRows; r++) {
                        long tx = c + downloadStartX;
                        long ty = r + downloadStartY;
                        if (tx < 0 || tx >= map.tileMath.tileCount() || ty < 0 || ty >= map.tileMath.tileCount()) {
                            continue;
                        }

                        Object[] pathArgs = {zoomLevel, tx, ty};
                        String tilePath = TileMapView.formatSafe("/%d/%d.%d.png", pathArgs);
                        File tileFile = new File(downloadBasePath + "/" + frameTime + tilePath);
                        // Every in-range tile position posts one ProgressTicker tick before the
                        // cancel check, whether or not it needs downloading.
                        handler.post(new ProgressTicker(progress, 0));
                        // A dialog that is no longer showing counts as a cancel: success becomes
                        // false and the labeled break leaves all three loops.
                        if (!progress.isShowing2()) {
                            map.showMessage("Download canceled.");
                            success = false;
                            break downloadLoop;
                        }

                        if (!tileFile.exists()) {
                            tileFile.getParentFile().mkdirs();
                            // The URL is radarUrlBase, frame time, tile size, zoom/x/y, colour
                            // scheme, then smoothing followed by "_0.png", and it is fetched with
                            // a 1000 timeout.
                            String url = TileMapView.formatSafe(map.radarUrlBase + frameTime + "/" + map.radarTileSize + "/%d/%d/%d/" + map.radarColorScheme + "/" + map.radarSmooth + "_0.png", new Object[]{zoomLevel, tx, ty});
                            HttpDownloader downloader = new HttpDownloader(url, 1000);
                            String agent = map.userAgent;
                            if (agent != null) {
                                downloader.userAgent = agent;
                            }
                            // A failed tile is deleted and logged, but it neither stops the loop
                            // nor clears success.
                            if (!downloader.download(tileFile)) {
                                tileFile.delete();
                                map.debugLog("HTTP Error: " + downloader.statusCode);
                            }
                        }
                    }
                }
            }

            // A 1.5 s pause keeps the dialog visible before it is dismissed.
            BackgroundTask.sleep(1500);
            progress.dismiss();
        } else {
            map.showMessage("Tiles complete");
        }

        // A cancelled run resets radarFrameOffset to 0 and refreshes the info text. Otherwise,
        // including when nothing was missing, DelayedLayoutRunnable code 2 is posted.
        if (!success) {
            map.radarFrameOffset = 0;
            map.updateInfoText();
        } else {
            map.handler.post(new DelayedLayoutRunnable(2, this));
        }
    }

    /**
     * Waits 2 s, sends the "crash" service command, dismisses the dialog, waits 1 s more, then
     * finishes the activity and removes its task, in that order.
     */
    public void reportCrashAndFinish() {
        BackgroundTask.sleep(2000);
        sTracksBasic activity = (sTracksBasic) target;
        activity.sendServiceCommand("crash", "", null);
        ProgressDialog progress = (ProgressDialog) payload;
        progress.dismiss();
        BackgroundTask.sleep(1000);
        activity.finishAndRemoveTask();
    }

    /**
     * Hands tmp.wpt from the activity's tmpDir, together with the progress dialog, to ActivityTask
     * with code 5.
     */
    public void sendWaypointFile() {
        WayPointListActivity activity = ((DownloadWaypointsTask) target).activity;
        File file = new File(activity.tmpDir, "tmp.wpt");
        ProgressDialog progress = (ProgressDialog) payload;
        new com.cyratia.share.activity.ActivityTask(activity, file, progress, 5).launch();
    }
}
