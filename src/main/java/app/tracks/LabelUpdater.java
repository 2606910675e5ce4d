/*
 * Runnable that writes a color and a text onto one of two labels of the WayPointMapActivity
 * reached through host.activity; which constructor was used decides which label changes.
 */
package app.tracks;

import android.view.View;

import app.handlers.MapLayer;

import com.cyratia.activity.WayPointMapActivity;

public final class LabelUpdater implements Runnable
{
    /**
     * 0 comes from the (host, color, text) constructor and targets firstTextView; 1 comes from
     * (host, text, color) and targets secondTextView.
     */
    public final int mode;
    public final MapLayer host;
    public final int color;
    public final String text;

    public LabelUpdater(MapLayer host, int color, String text) { mode = 0; this.host = host; this.color = color; this.text = text; }
    public LabelUpdater(MapLayer host, String text, int color) { mode = 1; this.host = host; this.text = text; this.color = color; }

    @Override
    public void run()
    {
        // host.activity is cast on every use, so the host's activity must be a WayPointMapActivity
        // or run throws ClassCastException.
        switch (mode) {
            case 0: {
                ((WayPointMapActivity) host.activity).firstTextView.setTextColor(color);
                ((WayPointMapActivity) host.activity).firstTextView.setText(text);
                break;
            }
            case 1: {
                // Text beginning with "LOGO" swaps the second label for the marker image; text and
                // color are still written to the now hidden label, so switching back shows the
                // latest value.
                if (text.startsWith("LOGO")) {
                    ((WayPointMapActivity) host.activity).markerImageView.setVisibility(View.VISIBLE);
                    ((WayPointMapActivity) host.activity).secondTextView.setVisibility(View.GONE);
                } else {
                    ((WayPointMapActivity) host.activity).markerImageView.setVisibility(View.GONE);
                    ((WayPointMapActivity) host.activity).secondTextView.setVisibility(View.VISIBLE);
                }
                ((WayPointMapActivity) host.activity).secondTextView.setTextColor(color);
                ((WayPointMapActivity) host.activity).secondTextView.setText(text);
                break;
            }
        }
    }
}
