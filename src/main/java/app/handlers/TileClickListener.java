package app.handlers;

import android.graphics.Typeface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.DialogBuilder;
import app.dialog.ProgressDialog;

import com.cyratia.stracks.sTracksConfig;

/**
 * The prefetch button of the map dialog (kind 1): closes the map dialog and builds the tile
 * download dialog. ZoomStatsTask counts the missing tiles of zoom 0 to 18 in the background, adds
 * one check box per incomplete level and then shows the dialog; its OK button downloads the
 * checked levels (DialogClickListener 3, BackgroundTask 6) with the activity's progress dialog.
 */
public final class TileClickListener implements View.OnClickListener {
    public final sTracksConfig config;
    public final DialogBuilder dialog;
    public final int kind;

    public TileClickListener(sTracksConfig config, DialogBuilder dialog, int kind) {
        this.config = config;
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        // The map dialog is closed before the tile dialog is built.
        dialog.dismiss();
        DialogBuilder builder = new DialogBuilder(config, config.mapView.mapName);
        LinearLayout layout = new LinearLayout(builder.themedContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView label = builder.createTextView();
        label.setTextSize(17.0f);
        // No tiles are selected until a level box is checked.
        label.setText(config.format("Selected Tiles:  %d", 0));
        layout.addView(label);
        builder.setContentView(layout);
        builder.setContentPadding(10, 10, 10, 10);
        // One slot per zoom level 0 to 18; ZoomStatsTask fills these same arrays that the OK
        // listener reads, so they must not be replaced.
        long[] values = new long[19];
        CheckBox[] boxes = new CheckBox[19];
        // The download's progress dialog is made now and kept on the activity, so it exists before
        // OK can be pressed.
        config.progressDialog = new ProgressDialog(config);
        config.progressDialog.style = 1;
        config.progressDialog.setProgressFormat("%d / %d  Tiles");
        // boxes and values are still empty here; the listener reads them only when OK is clicked,
        // after ZoomStatsTask has filled them.
        builder.setSecondButton(config.okLabel, new DialogClickListener(config, boxes, values, null, 3));
        builder.setFirstButton(config.cancelLabel, null);
        ProgressDialog counting = new ProgressDialog(config);
        counting.style = 0;
        counting.setTitle("Counting Tiles ...");
        // The counting dialog is shown before the task starts, so it is up while the tiles are
        // counted.
        counting.createContent();
        new ZoomStatsTask(config, builder, Typeface.MONOSPACE, layout, values, boxes, label, counting).start();
    }
}
