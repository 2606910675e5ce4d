/*
 * Static wrappers around newer platform calls that build WindowInsets and promote a DataService to
 * the foreground, so callers reach these APIs through one place.
 */
package app.compat;

import android.app.Notification;
import android.graphics.Insets;
import android.view.WindowInsets;

import com.cyratia.service.DataService;

public abstract class PlatformApiHelper {
    public static WindowInsets.Builder newBuilder() {
        return new WindowInsets.Builder();
    }

    public static WindowInsets.Builder newBuilderFrom(WindowInsets windowInsets) {
        return new WindowInsets.Builder(windowInsets);
    }

    public static void setSystemWindowInsets(WindowInsets.Builder builder, Insets insets){
        builder.setSystemWindowInsets(insets);
    }

    public static void startForeground(DataService service, Notification notification) {
        // 9661 is the id of the foreground notification, and the third argument is the foreground
        // service type that this three-argument overload requires.
        service.startForeground(9661, notification, 8);
    }

    public static void setStableInsets(WindowInsets.Builder builder, Insets systemWindowInsets){
        builder.setStableInsets(systemWindowInsets);
    }
}
