/*
 * Supplies ground heights from SRTM3 tiles, stored as zipped .hgt files of 1201 x 1201 samples per
 * degree in dir. getAltitude answers from an in-memory window one degree across, centred on the
 * nearest half degree. When a point falls outside that window, initTable rebuilds it from one, two
 * or four tiles through read_tile. read_tile starts a background download for a missing tile and
 * fails until the tile is on disk. downloadTile fetches a file and keeps a per-day count in
 * downloads.txt, and all messages go through log, whose target depends on mode.
 */
package app.handlers;

import android.content.ContextWrapper;
import android.location.Location;
import android.util.Log;

import app.dialog.ProgressDialog;
import app.net.DownloadListener;
import app.track.ActionTask;

import com.cyratia.activity.WayPointMapActivity;
import com.cyratia.service.DataService;
import com.cyratia.share.compat.Activity;
import com.cyratia.stracks.sTracksLayout;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@SuppressWarnings({"ConstantConditions", "ResultOfMethodCallIgnored"})
public final class Srtm3Loader
{
    // A loader made without a context logs to logcat (see log).
    public int mode = -1;
    // Cast according to mode: 0 expects an sTracksLayout, 1 a WayPointMapActivity (used only for
    // the download failure message), 2 a DataService; any other mode does not use it.
    public ContextWrapper context;
    public final File dir;
    private static final int SAMPLES = 1201; // 1 deg srtm tile (srtm3)
    public String baseUrl = "https://dds.cr.usgs.gov/srtm/version2_1/SRTM3/";
    public boolean downloadEnabled = true;
    // Heights are stored as table[row * SAMPLES + column], with rows counted from the window's
    // north edge and columns from its west edge. -32768 marks a cell that no tile filled. The
    // table is null until the first init and again after a failed one.
    public short[] table = null;
    public final double[] scratch = new double[8];
    public double minLat, maxLat;
    public double minLon, maxLon;
    public double lastValue = 0;
    public double noDataValue = -9999;
    public int counter = 0;
    public boolean initInProgress = false;
    public boolean dataValid = false;

    public Srtm3Loader(Activity c, File dir, Location location, String url, int mode)
    {
        this(dir, null, url);
        this.context = c;
        this.mode = mode;
        // init logs through mode and context, so it runs after they are set
        if (location != null) {
            initTable(location.getLatitude(), location.getLongitude());
        }
    }

    public Srtm3Loader(DataService c, File dir, String url)
    {
        this(dir, null, url);
        context = c;
        mode = 2;
    }

    public Srtm3Loader(File dir, Location location, String url)
    {
        this.dir = dir;
        if (url != null) {
            baseUrl = url;
        }
        minLat = 0;
        maxLat = 0;
        minLon = 0;
        maxLon = 0;
        table = null;
        if (location != null) {
            initTable(location.getLatitude(), location.getLongitude());
        }
    }

    // Snaps a location to the 1/1200-degree sample grid: 47.00046 gives floor(56400.55 + 0.5) =
    // 56401, and 56401 / 1200 = 47.000833. Only latitude and longitude are carried into the new
    // Location.
    public static Location roundLocation(Location location)
    {
        double lon = location.getLongitude();
        double lat = location.getLatitude();
        Location roundedLocation = new Location("gps");
        roundedLocation.setLatitude(Math.floor(lat * 1200.0 + 0.5) / 1200.0);
        roundedLocation.setLongitude(Math.floor(lon * 1200.0 + 0.5) / 1200.0);
        return roundedLocation;
    }

    // Builds a tile name from its whole-degree southwest corner. The first argument is latitude
    // (N/S, two digits) and the second longitude (E/W, three digits): (47, 8) gives N47E008 and
    // (-12, -70) gives S12W070. The int cast truncates toward zero, so whole-degree input is
    // expected.
    public static String tileName(double lat, double lon)
    {
        String c1, c2, c3;
        int iLat = (int) lat;
        int iLon = (int) lon;
        if (iLat >= 0) {
            if (iLon >= 0) {
                c1 = "N";
                c2 = String.format(Locale.US, "%02d", iLat);
                c3 = String.format(Locale.US, "E%03d", iLon);
            } else {
                c1 = "N";
                c2 = String.format(Locale.US, "%02d", iLat);
                c3 = String.format(Locale.US, "W%03d", -iLon);
            }
        } else {
            if (iLon >= 0) {
                c1 = "S";
                c2 = String.format(Locale.US, "%02d", -iLat);
                c3 = String.format(Locale.US, "E%03d", iLon);
            } else {
                c1 = "S";
                c2 = String.format(Locale.US, "%02d", -iLat);
                c3 = String.format(Locale.US, "W%03d", -iLon);
            }
        }
        return c1 + c2 + c3;
    }

    // downloads a tile file, limited to 64 downloads per day (counted in downloads.txt)
    public final boolean downloadTile(File file, ProgressDialog progress)
    {
        String today = TextUtil.formatDate("yyyy-MM-dd", new GregorianCalendar().getTime());
        File countFile = new File(dir, "downloads.txt");
        String date = null;
        String count = null;
        if (countFile.exists())
        {
            try {
                BufferedReader reader = new BufferedReader(new FileReader(countFile));
                date = reader.readLine();
                count = reader.readLine();
                reader.close();
            }
            catch (Exception e) {
                log("srtm3: " + e.toString());
            }
        }
        int downloads;
        if (date != null && count != null && date.equals(today)) {
            downloads = Integer.parseInt(count);
        } else {
            downloads = 0;
        }
        log("srtm3: downloads today = " + downloads);
        if (downloads >= 64) {
            log("srtm3: MAX_DOWNLOADS_PER_DAY = 64");
            return false;
        }
        String name = file.getName();
        log("srtm3: download " + name + "  count = " + downloads);
        if (progress != null) {
            progress.setMax(1024);
            progress.setProgress(0);
        }
        // The host is the text before the first '/' of baseUrl, and the path is everything from
        // that slash on, plus '/' and the file name. For example, base a/b with N47E008.hgt.zip
        // gives host a and path /b/N47E008.hgt.zip.
        String url = baseUrl;
        int slash = url.indexOf("/");
        String host = url.substring(0, slash);
        String path = url.substring(slash) + "/" + name;
        log("srtm3: xhost = " + host);
        log("srtm3: xpath = " + path);
        DownloadListener client = new DownloadListener();
        client.host = host;
        client.port = 9668;
        boolean ok = client.download(file, path);
        String error = client.statusMessage;
        client.close();
        // Only a successful download is counted: the file is rewritten with today's date and the
        // count plus one, so 5 becomes 6.
        if (ok)
        {
            int newCount = downloads + 1;
            try {
                BufferedWriter writer = new BufferedWriter(new FileWriter(countFile));
                writer.write(today);
                writer.newLine();
                writer.write("" + newCount);
                writer.newLine();
                writer.close();
            }
            catch (Exception e) {
                log("srtm3: " + e.toString());
            }
            return true;
        }
        // On failure, modes 0 and 1 also show the message to the user. The partial file is deleted
        // so the next read_tile finds no file and can start a new download.
        switch (mode) {
            case 0: ((sTracksLayout) context).writeLog("srtm3Matrix: srtm3: download failed.");
                    break;
            case 1: ((WayPointMapActivity) context).mapView.showMessage("srtm3: download failed.");
                    break;
            default:
                    break;
        }
        log("srtm3: download failed.");
        if (error != null) {
            log("srtm3: ".concat(error));
        }
        log("srtm3: delete " + file.getName());
        log("");
        if (file.exists()) {
            file.delete();
        }
        return false;
    }

    // Takes (latitude, longitude), as all callers pass them: inside the loader the names lon/lat, minLon/maxLon
    // and minLat/maxLat hold latitude and longitude the other way round (tileName(minLon, minLat) gives N47E008). -9999
    // means "no value yet": a point outside the loaded window starts loading a new window, and the
    // caller gets a height on a later call.
    public final double getAltitude(double lon, double lat)
    {
        // A null table (never loaded, or dropped after a failed read) or a point outside the
        // window triggers a synchronous re-init from the files on disk. This call still answers
        // -9999 even if that init succeeds.
        if (table == null || lat < minLat || lat > maxLat || lon < minLon || lon > maxLon) {
            log("srtm3: getAltitude --> init");
            initTable(lon, lat);
            return -9999;
        }
        if (!dataValid) {
            log("srtm3: data not available");
            return -9999;
        }
        // Fractional grid position in 1/1200-degree steps: dLat counts columns east of the west
        // edge and fLon counts rows south of the north edge, so 0.25 degree east is column 300.
        double dLat = (lat - minLat) * 1200.0;
        double fLon = (maxLon - lon) * 1200.0;
        int iLat = (int) dLat;
        int jLon = (int) fLon;
        int iLat1 = iLat + 1;
        int jLon1 = jLon + 1;
        double f1 = iLat;
        double f2 = jLon;
        // h00 and h01 lie in row jLon and h10 and h11 one row further south; a second digit of 1
        // means one column further east.
        double h00 = table[jLon * SAMPLES + iLat];
        double h01 = table[jLon * SAMPLES + iLat1];
        double h11 = table[jLon1 * SAMPLES + iLat1];
        double h10 = table[jLon1 * SAMPLES + iLat];
        // A cell still at -32768 was written by no tile read, so the height is reported as
        // unknown.
        if (h00 == -32768 || h01 == -32768 || h10 == -32768 || h11 == -32768) {
            log("srtm3: result = undefined");
            return -9999;
        } else {
            // Bilinear interpolation with denominators of 1. With h00=500, h01=510, h10=520,
            // h11=530, 0.25 east and 0.5 south, hLat1 is 502.5, hLat2 is 522.5 and the result is
            // 512.5, rounded to 0.01.
            double dfLat = dLat - f1;
            double hLat1 = h00 + (h01 - h00) * (dfLat / (double)(iLat1 - iLat));
            double hLat2 = h10 + (h11 - h10) * (dfLat / (double)(iLat1 - iLat));
            double dfLon = fLon - f2;
            double hLon = hLat1 + (hLat2 - hLat1) * (dfLon / (double)(jLon1 - jLon));
            return (Math.floor(100.0 * hLon + 0.5) * 0.01);
        }
    }

    public final void initTable(double lon, double lat)
    {
        log(String.format(Locale.US, "srtm3: init %.6f  %.6f", lon, lat));
        // The 1201 x 1201 short table (about 2.9 MB) is allocated once and reused. If memory runs
        // out, the call returns with table still null, so the next getAltitude tries again.
        if (table == null) {
            log("srtm3: allocate table");
            final int length = SAMPLES * SAMPLES;
            try {
                table = new short[length];
            }
            catch (OutOfMemoryError e) {
                // handled below
            }
            if (table == null) {
                log("srtm3: out of memory");
                return;
            }
        }
        if (initInProgress) {
            log("srtm3: init still in progress");
            return;
        }
        initInProgress = true;
        dataValid = false;
        // The window centre is the coordinate rounded to the nearest half degree: 47.3 gives
        // centre 47.5 and bounds 47..48, while 47.1 gives centre 47 and bounds 46.5..47.5.
        double tLat = 0.5 * Math.round(2 * lat);    // tile center
        double tLon = 0.5 * Math.round(2 * lon);
        minLat = tLat - 0.5;
        maxLat = tLat + 0.5;
        minLon = tLon - 0.5;
        maxLon = tLon + 0.5;
        // Every cell is reset to -32768 first, so cells the reads below leave unwritten are
        // reported as unknown instead of keeping heights from the previous window.
        for (int i = 0; i < table.length; i++) {
            table[i] = -32768;
        }
        log("srtm3: read_data download = " + downloadEnabled);
        log(String.format(Locale.US, "Bounds: %.2f %.2f %.2f %.2f", minLon, maxLon, minLat, maxLat));
        // The fractions are exactly 0 or 0.5 because the bounds are multiples of 0.5. Whole-degree
        // bounds need one tile, a half-degree offset on one axis needs two, and on both axes four.
        double lonFrac = Math.abs(minLon) % 1;
        double latFrac = Math.abs(minLat) % 1;
        dataValid = true;
        if (lonFrac == 0 && latFrac == 0) {
            String zip = tileName(minLon, minLat);
            log("");
            log("srtm3: " + zip + "(0,0,1200,1200)");
            log("");
            if (!read_tile(zip, 0, 0, SAMPLES - 1, SAMPLES - 1, 0, 0)) {
                dataValid = false;
            }
        }
        // Latitude straddles a degree line. For bounds 46.5..47.5, tile 47 gives its south half
        // (file rows 600..1199) to table rows 0..599, and tile 46 gives its north half to rows
        // 600..1199.
        if (lonFrac == 0.5 && latFrac == 0) {
            double dLon = -0.5;
            String zip1 = tileName(maxLon + dLon, minLat);
            String zip2 = tileName(minLon + dLon, minLat);
            log("");
            log("srtm3: " + zip1 + "(0,600,1200,600)");
            log("srtm3: " + zip2 + "(0,0,1200,600)");
            log("");
            if (!read_tile(zip1, 0, 600, SAMPLES - 1, SAMPLES / 2, 0, 0)) {
                dataValid = false;
            }
            if (!read_tile(zip2, 0, 0, SAMPLES - 1, SAMPLES / 2, 0, SAMPLES / 2)) {
                dataValid = false;
            }
        }
        // Longitude straddles a degree line. The western tile gives its east half (columns 600 on)
        // to the table's west half, and the eastern tile gives its west half to columns 600 on.
        if (lonFrac == 0 && latFrac == 0.5) {
            double dLat = -0.5;
            String zip1 = tileName(minLon, minLat + dLat);
            String zip2 = tileName(minLon, maxLat + dLat);
            log("");
            log("srtm3: " + zip1 + "(600,0,600,1200)");
            log("srtm3: " + zip2 + "(0,0,600,1200)");
            log("");
            if (!read_tile(zip1, SAMPLES / 2, 0, SAMPLES / 2, SAMPLES - 1, 0, 0)) {
                dataValid = false;
            }
            if (!read_tile(zip2, 0, 0, SAMPLES / 2, SAMPLES - 1, SAMPLES / 2, 0)) {
                dataValid = false;
            }
        }
        // Both axes straddle, so each tile supplies one quadrant. For latitude 46.5..47.5 and
        // longitude 7.5..8.5, N47E007 gives its southeast quadrant to the table's northwest one,
        // and N46E008 gives its northwest quadrant to the table's southeast one.
        if (lonFrac == 0.5 && latFrac == 0.5) {
            double dLat = -0.5;
            double dLon = -0.5;
            String zip1 = tileName(maxLon + dLon, minLat + dLat);
            String zip2 = tileName(maxLon + dLon, maxLat + dLat);
            String zip3 = tileName(minLon + dLon, minLat + dLat);
            String zip4 = tileName(minLon + dLon, maxLat + dLat);
            log("");
            log(String.format(Locale.US, "srtm3: %s(%3d,%3d)", zip1, SAMPLES / 2, SAMPLES / 2, SAMPLES / 2, SAMPLES / 2));
            log(String.format(Locale.US, "srtm3: %s(%3d,%3d)", zip2, 0, SAMPLES / 2, SAMPLES / 2, SAMPLES / 2));
            log(String.format(Locale.US, "srtm3: %s(%3d,%3d)", zip3, SAMPLES / 2, 0, SAMPLES / 2, SAMPLES / 2));
            log(String.format(Locale.US, "srtm3: %s(%3d,%3d)", zip4, 0, 0, SAMPLES / 2, SAMPLES / 2));
            log("");
            if (!read_tile(zip1, SAMPLES / 2, SAMPLES / 2, SAMPLES / 2, SAMPLES / 2, 0, 0)) {
                dataValid = false;
            }
            if (!read_tile(zip2, 0, SAMPLES / 2, SAMPLES / 2, SAMPLES / 2, SAMPLES / 2, 0)) {
                dataValid = false;
            }
            if (!read_tile(zip3, SAMPLES / 2, 0, SAMPLES / 2, SAMPLES / 2, 0, SAMPLES / 2)) {
                dataValid = false;
            }
            if (!read_tile(zip4, 0, 0, SAMPLES / 2, SAMPLES / 2, SAMPLES / 2, SAMPLES / 2)) {
                dataValid = false;
            }
        }
        // A failed window drops the table, so the next getAltitude starts init again, for example
        // after a background download has finished.
        if (!dataValid) {
            log("srtm3: data not available (read errors)");
            table = null;
        }
        initInProgress = false;
    }

    // Reads dy rows of dx samples, starting at (xa, ya) of the named tile,
    // and saves them to the table at position (xc, yc)

    public final boolean read_tile(String name, int xa, int ya, int dx, int dy, int xc, int yc)
    {
        // Each row is SAMPLES big-endian 16-bit samples (2402 bytes). Rows 0 to ya+dy-1 are read
        // in file order because the zip entry stream is read sequentially, and the first ya rows
        // are discarded.
        int w = 1 * SAMPLES;
        int h = ya + dy;

        boolean fill = false;
        InputStream zin = null;
        ZipFile rezip = null;

        String fileName = name + ".hgt.zip";
        File zipFile = new File(dir, fileName);

        // A missing tile starts a background download when enabled and fails this call; a later
        // getAltitude retries the window.
        if (!zipFile.exists())
        {
            if (downloadEnabled)
            {
                // download file from server in background task
                ActionTask task = new ActionTask(this, zipFile, 0);
                task.execute();
            }
            return false;
        }

        String tmpFile = zipFile.getPath() + ".tmp";
        if (new File(tmpFile).exists())
        {
            log("tmp_file existing");
            return false;
        }

        // A zero-length zip is not opened but read as a tile of all-zero heights.
        if (zipFile.length() == 0)
        {
            log("srtm3: " + zipFile.getName() + " is empty.");
            fill = true;
        }
        else
        {
            log("srtm3: open: " + zipFile.getName());
            log("srtm3: size: " + zipFile.length());

            try {
                rezip = new ZipFile(zipFile.getPath());
                ZipEntry zze;
                // Only the first entry of the archive is read. A zip that cannot be opened is
                // deleted, so a later read can fetch it again.
                zze = (ZipEntry) rezip.entries().nextElement();
                zin = rezip.getInputStream(zze);
            }
            catch (IOException e)
            {
                log(e.toString());
            }

            if (zin == null)
            {
                log("srtm3: delete corrupted zip file.");
                zipFile.delete();
                return false;
            }
        }
        int bl, ct;
        byte[] by;
        int bad = 0;
        int px;
        for (int i = 0; i < h; ++i)
        {
            bl = w * 2;
            by = new byte[bl];
            ct = 0;
            if (fill == false)
            {
                while (ct < bl)
                {
                    try {
                        int c = zin.read(by, ct, bl - ct);
                        if (c < 0) {
                            break;
                        }
                        ct += c;
                    }
                    catch (IOException e) {
                        log(e.toString());
                        break;
                    }
                }
            } else {
                // empty file: all samples are zero
                for (int j = 0; j < w * 2; ++j) {
                    by[j] = 0;
                }
                ct = w * 2;
            }
            if (ct != bl) {
                log("srtm3: read_tile: count = " + ct);
                return false;
            }

            if (i < ya) {
                continue;
            }

            // The destination row is the file row minus ya plus yc, so file row ya lands on table
            // row yc; columns start at xc.
            px = (i - ya + yc) * w + xc;
            // undefined samples take the last valid value of the row
            short last = 0;
            int k;
            for (int j = 0; j < dx; ++j) {
                k = 2 * (xa + j);
                // Big-endian signed sample: bytes 0x01, 0xF4 give 500, and 0x80, 0x00 give the
                // void marker -32768. Voids before the row's first valid sample become 0.
                int h1 = (by[k] & 0xff) << 8;
                int h2 = (by[k + 1] & 0xff);
                short hs = (short)(h1 + h2);
                if (hs == -32768) {
                    bad += 1;
                } else {
                    last = hs;
                }
                table[px + j] = last;
            }
        }
        log("srtm3: bad points = " + bad);

        // close file
        try
        {
            if (zin != null) {
                zin.close();
            }
            if (rezip != null) {
                rezip.close();
            }
        }
        catch (java.io.IOException e)
        {
            log(e.toString());
        }
        return true;
    }

    public final void release()
    {
    }

    // Routes messages by mode: 0 goes to the layout's log, 2 goes to the service log under this
    // object's lock, and anything else goes to logcat with tag SRTM3.
    public void log(String s)
    {
        switch (mode) {
            case 0: ((sTracksLayout) context).writeLog(s);
                    break;
            case 2: synchronized (this) {
                        ((DataService) context).log(s);
                    }
                    break;
            default:
                    Log.v("SRTM3", s);
                    break;
        }
    }
}
