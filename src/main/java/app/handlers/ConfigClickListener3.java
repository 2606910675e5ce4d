package app.handlers;

import android.content.DialogInterface;

import com.cyratia.stracks.sTracksConfig;

/**
 * Applies one preset of line width, aux line width, aux color and marker radius to the config when
 * its dialog option is picked.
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
        config.lineWidth = optionA;
        config.auxLineWidth = optionB;
        config.auxColor = optionC;
        config.markerRadius = optionD;
        // Only config fields change here; overlays show the values after they are next copied from
        // config.
        dialog.dismiss();
    }
}
