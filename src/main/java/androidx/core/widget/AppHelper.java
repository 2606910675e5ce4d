package androidx.core.widget;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The app's own helpers (not part of androidx): app version, tinted bitmaps, cross-track distance,
 * folder zipping and logging. Subclasses pass their kind to the constructor.
 */
public class AppHelper {
    public final int kind;

    public AppHelper(int kind) {
        this.kind = kind;
    }

    // the app's version code, 0 when the package cannot be read
    public static int versionCode(Context context) {
        try {
            // Flags 0 asks for no extra package details; the version code is read from the package
            // info directly.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    // the drawable resId drawn into a bitmap in the given colour
    public static Bitmap tintedBitmap(Context context, int resId, int color) {
        // mutate() gives this drawable its own state, so the tint does not change other drawables
        // loaded from the same resource.
        Drawable drawable = context.getDrawable(resId).mutate();
        drawable.setTint(color);
        // A drawable with no intrinsic size reports -1, and createBitmap rejects sizes below 1, so
        // each side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    // distance in metres of point from the great circle through start and end
    public static double crossTrackDistance(Location start, Location end, Location point) {
        // Mean Earth radius in metres.
        double radius = 6371000.0;
        double angle = Math.toRadians(start.bearingTo(point) - start.bearingTo(end));
        // The distance over the radius is the angular distance in radians; abs makes the result
        // the same on either side of the line.
        return Math.abs(Math.asin(Math.sin(start.distanceTo(point) / radius) * Math.sin(angle)) * radius);
    }

    // adds every file below dir to the zip, named by its path inside dir
    public static void zipFolder(ZipOutputStream zout, File dir) throws IOException {
        zip(zout, dir, "");
    }

    private static void zip(ZipOutputStream zout, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        // listFiles gives null when dir is not a readable directory; then nothing is added.
        if (files == null) return;
        // One buffer serves every file of this directory.
        byte[] data = new byte[2048];
        for (File file : files) {
            if (file.isDirectory()) {
                // Directories get no entry of their own, so an empty directory leaves nothing in
                // the zip; files below get names such as "sub/a.txt".
                zip(zout, file, prefix + file.getName() + "/");
                continue;
            }
            zout.putNextEntry(new ZipEntry(prefix + file.getName()));
            FileInputStream in = new FileInputStream(file);
            int count;
            while ((count = in.read(data)) != -1) {
                zout.write(data, 0, count);
            }
            in.close();
            zout.closeEntry();
        }
    }

    public static void logWarning(String tag, String message) {
        Log.w(tag, message);
    }
}
