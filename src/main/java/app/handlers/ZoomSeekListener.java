package app.handlers;

import android.widget.SeekBar;
import android.widget.TextView;

import com.cyratia.stracks.sTracksConfig;

/**
 * The seek bars of the map dialog: mode 2 sets the map zoom (progress 0 to 10 is zoom 5 to 15),
 * mode 3 the tile scale (progress 0 to 12 is scale 3 to 15). The label follows the bar; cancel
 * restores the old values (RestoreValuesListener), OK applies them (DialogActionListener2 0).
 */
public final class ZoomSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final sTracksConfig config;
    public final TextView label;
    public final int mode;

    public ZoomSeekListener(sTracksConfig config, TextView label, int mode) {
        this.config = config;
        this.label = label;
        this.mode = mode;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Any mode other than 2 is treated as the tile scale.
        if (mode == 2) {
            // Progress 7 gives zoom 12.
            config.mapZoom = progress + 5;
            // %2d pads to two places, so zoom 5 shows as " 5" and the labels line up.
            label.setText(config.zoomLabel + config.format("  %2d", config.mapZoom));
        } else {
            // Progress 4 gives scale 7.
            config.tileScale = progress + 3;
            label.setText(config.tileScaleLabel + config.format("  %2d", config.tileScale));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
