package app.handlers;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.widget.TextView;

import app.dialog.BackgroundTask;

import java.util.List;

/**
 * Looks up the address of a position off the UI thread and shows it in addressView; kind 1 is the
 * waypoint editor. Without a geocoder result the view keeps its text.
 */
public final class GeocodeTask extends BackgroundTask {

    public final Activity activity;
    public final double latitude;
    public final double longitude;
    public final TextView addressView;
    public final int kind;

    public GeocodeTask(Activity activity, double latitude, double longitude, TextView addressView, int kind) {
        super(1);
        this.activity = activity;
        this.latitude = latitude;
        this.longitude = longitude;
        this.addressView = addressView;
        this.kind = kind;
    }

    @Override
    public final void run() {
        List<Address> found;
        try {
            // A new Geocoder each run; any exception counts as no result.
            found = new Geocoder(activity).getFromLocation(latitude, longitude, 1);
        } catch (Exception e) {
            found = null;
        }
        // With no result nothing is posted, so the view keeps its text.
        if (found != null && !found.isEmpty()) {
            // addressView is set on the UI thread; the waypoint editor uses action 12, others 3.
            activity.runOnUiThread(new UiActionTask(this, found.get(0), kind == 1 ? 12 : 3));
        }
    }
}
