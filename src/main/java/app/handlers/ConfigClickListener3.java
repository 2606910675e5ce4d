package app.handlers;

import android.content.DialogInterface;

import com.cyratia.stracks.sTracksConfig;

/**
 * Cancel of the map dialog: puts back the zoom, offset, colour and tile scale that the dialog's seek
 * bars may have changed, as its cancel listener (RestoreValuesListener) does.
 */
public final class ConfigClickListener3 implements DialogInterface.OnClickListener {

    public final int optionA;
    public final int optionB;
    public final sTracksConfig config;

    public final int optionC;
    public final int optionD;

    public ConfigClickListener3(sTracksConfig activity, int optionA, int optionB, int optionC, int optionD) {
        this.config = activity;
        this.optionA = optionA;
        this.optionB = optionB;
        this.optionC = optionC;
        this.optionD = optionD;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        config.mapZoom = optionA;
        config.mapOffset = optionB;
        config.mapColor = optionC;
        config.tileScale = optionD;
        dialog.dismiss();
    }
}
