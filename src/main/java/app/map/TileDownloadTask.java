/*
 * Background task that fetches one map tile. It expands the URL template with zoom, x and y, adds
 * provider keys, and downloads into a temporary ".thr" file that is renamed to targetFile on
 * success. It downloads over HTTPS directly, or through a DownloadListener to serverHost when one
 * is set and the URL is not already HTTPS. The map's activeThreads counter rises on entry and
 * falls on exit, and tileRequests keeps the highest count seen. Failures bump errorCount and pause
 * for 3 s.
 */
package app.map;

import app.dialog.BackgroundTask;

import app.handlers.TextUtil;

import net.HttpDownloader;
import app.net.DownloadListener;

import java.io.File;
import java.io.IOException;

public final class TileDownloadTask extends BackgroundTask {
    public final TileMapView map;
    public final File tileFile;
    public final String urlTemplate;
    public final int zoom;
    public final long x;
    public final long y;
    public final File targetFile;

    public TileDownloadTask(TileMapView map, File tileFile, String urlTemplate, int zoom, long x, long y, File targetFile) {
        super(1);
        this.map = map;
        this.tileFile = tileFile;
        this.urlTemplate = urlTemplate;
        this.zoom = zoom;
        this.x = x;
        this.y = y;
        this.targetFile = targetFile;
    }

    @Override
    public final void run() {
        try {
            // tileFile is created empty before any network work, and a failure to create it is
            // ignored.
            this.tileFile.createNewFile();
        } catch (IOException e) {
        }

        TileMapView map = this.map;
        int count = map.activeThreads.incrementAndGet();
        // tileRequests records the peak number of tasks in progress at once; for example, a fifth
        // concurrent task raises it from 4 to 5.
        if (count > map.tileRequests) {
            map.tileRequests = count;
        }
        if (map.cancelled) {
            map.updateInfoText();
        }

        Object[] zoomXY = {zoom, x, y};
        String url = TileMapView.formatSafe(urlTemplate, zoomXY);

        // For GMap maps the key is appended, then a session token chosen by map name. These name
        // checks use ==, so they match only when mapName holds the same String instance as the
        // literal.
        if (map.mapName.startsWith("GMap")) {
            url = TextUtil.newBuilderWith(url, "?&key=").append(map.gmapKey).toString();
            if (map.mapName == "GMap Road") {
                url = TextUtil.newBuilderWith(url, "&session=").append(map.gmapSessions[0]).toString();
            }
            if (map.mapName == "GMap Terrain") {
                url = TextUtil.newBuilderWith(url, "&session=").append(map.gmapSessions[1]).toString();
            }
            if (map.mapName == "GMap Satellite") {
                url = TextUtil.newBuilderWith(url, "&session=").append(map.gmapSessions[2]).toString();
            }
            // A trailing "=" means the key or session value was empty, as in "...?&key=". The tile
            // is then skipped and the task only sleeps 3 s.
            if (url.endsWith("=")) {
                url = null;
            }
        } else if (map.mapName.startsWith("HERE")) {
            url = TextUtil.newBuilderWith(url, "&apiKey=").append(map.hereApiKey).toString();
        }

        if (url != null) {
            // Download into a ".thr" file and rename it once complete.
            File tmpFile = new File(targetFile.getPath() + ".thr");

            if (url.startsWith("https") || map.serverHost == null) {
                if (!url.startsWith("https")) {
                    url = "https://" + url;
                }
                HttpDownloader downloader = new HttpDownloader(url, 5000);
                String agent = map.userAgent;
                if (agent != null) {
                    downloader.userAgent = agent;
                }
                if (downloader.download(tmpFile)) {
                    tmpFile.renameTo(targetFile);
                } else {
                    map.errorCount++;
                    tmpFile.delete();
                    // Logged URLs mask key and apiKey values, so "&key=abc&x" becomes
                    // "&key=***&x". The 3 s sleep keeps a failed task occupied before it ends.
                    map.debugLog(url.replaceAll("(key|apiKey)=[^&]*", "$1=***") + "\n" + downloader.statusCode);
                    BackgroundTask.sleep(3000);
                }
            } else {
                DownloadListener client = new DownloadListener();
                client.host = map.serverHost;
                client.port = map.serverPort;
                // Through the server, the formatted URL is requested as a path under
                // "/disk1/osm/".
                String path = "/disk1/osm/" + url;
                if (client.download(tmpFile, path)) {
                    tmpFile.renameTo(targetFile);
                    client.close();
                } else {
                    map.errorCount++;
                    tmpFile.delete();
                    map.debugLog(path.replaceAll("(key|apiKey)=[^&]*", "$1=***"));
                    map.debugLog(TileMapView.formatSafe("Error(%d): ", map.errorCount) + client.statusMessage);
                    client.close();
                    BackgroundTask.sleep(3000);
                }
            }
        } else {
            BackgroundTask.sleep(3000);
        }

        // The counter drops once the attempt is over, which balances the increment above.
        map.activeThreads.decrementAndGet();
        if (map.cancelled) {
            map.updateInfoText();
        }
    }
}
