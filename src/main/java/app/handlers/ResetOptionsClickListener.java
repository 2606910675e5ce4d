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

		// Any nonzero mode only stores the checkbox choices and saves; mode 0 performs the
		// selected resets.
		if (this.mode != 0) {

			this.config.o7 = this.firstBox.isChecked();
			this.config.u7 = this.secondBox.isChecked();
			this.config.z7 = this.thirdBox.isChecked();
			this.config.E7 = this.fourthBox.isChecked();
			this.config.J7 = this.fifthBox.isChecked();
			this.config.z0(true);

			return;
		}

		if (this.firstBox.isChecked()) {
			this.config.r();
		}

		if (this.secondBox.isChecked()) {
			this.config.q();
		}

		if (this.thirdBox.isChecked()) {
			this.config.l0();
		}

		if (this.fourthBox.isChecked()) {

			this.config.a0("");
			this.config.a0("reset home position");
			this.config.z6 = null;
			this.config.B6 = true;

			// Deleting the saved waypoint file keeps the cleared home position from being
			// reloaded.
			File home_file = new File(this.config.o5, "Home.wpt");

			if (home_file.exists()) {
				home_file.delete();
			}
		}

		if (this.fifthBox.isChecked()) {
			this.config.m0(0);
		}

		// These run after all selected resets so they see the final state.
		this.config.t();
		this.config.z0(true);

		this.config.A();
	}
}
