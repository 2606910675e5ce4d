/*
 * Handles the confirm button of a reset dialog with five check boxes. With a nonzero mode it only
 * stores the five check states in config.resetOptions and saves them. With mode 0 it runs each
 * checked reset: settings, pages, track labels, home position and acoustic signals. It then
 * refreshes the views, saves the config and updates the display.
 */
package app.handlers;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.cyratia.stracks.sTracksConfig;

import java.io.File;

public final class ResetOptionsClickListener implements DialogInterface.OnClickListener {

	public final int mode;
	public final sTracksConfig config;
	public final CheckBox firstBox;
	public final CheckBox secondBox;
	public final CheckBox thirdBox;
	public final CheckBox fourthBox;
	public final CheckBox fifthBox;

	public ResetOptionsClickListener(sTracksConfig config, CheckBox chk_settings, CheckBox chk_main, CheckBox chk_types, CheckBox chk_home_pos, CheckBox chk_tts, int sync_mode) {

		this.mode = sync_mode;
		this.config = config;
		this.firstBox = chk_settings;
		this.secondBox = chk_main;
		this.thirdBox = chk_types;
		this.fourthBox = chk_home_pos;
		this.fifthBox = chk_tts;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		if (this.mode != 0) {

			// The array indexes follow the constructor's argument order: settings, main, types,
			// home position, tts.
			this.config.resetOptions[0] = this.firstBox.isChecked();
			this.config.resetOptions[1] = this.secondBox.isChecked();
			this.config.resetOptions[2] = this.thirdBox.isChecked();
			this.config.resetOptions[3] = this.fourthBox.isChecked();
			this.config.resetOptions[4] = this.fifthBox.isChecked();
			this.config.writeConfig(true);

			return;
		}

		if (this.firstBox.isChecked()) {
			this.config.resetConfig(0);
		}

		if (this.secondBox.isChecked()) {
			this.config.resetPages();
		}

		if (this.thirdBox.isChecked()) {
			this.config.resetTrackLabels();
		}

		// Resetting the home position clears it in memory, sets homeLocRemind, and deletes
		// Home.wpt from the waypoint folder if present; the result of delete is not checked.
		if (this.fourthBox.isChecked()) {

			this.config.log("");
			this.config.log("reset home position");
			this.config.homeLocation = null;
			this.config.homeLocRemind = true;

			File home_file = new File(this.config.waypointFolder, "Home.wpt");

			if (home_file.exists()) {
				home_file.delete();
			}
		}

		if (this.fifthBox.isChecked()) {
			this.config.resetAcousticSignals();
		}

		// These final steps run even when no box is checked.
		this.config.refreshViews();
		this.config.writeConfig(true);

		this.config.updateDisplay();
	}
}
