package app.handlers;

import android.view.View;
import android.widget.TextView;

import com.cyratia.stracks.sTracksConfig;

import java.util.Timer;

public final class AntSensorClickListener implements View.OnClickListener {

	public final int mode;
	public final sTracksConfig config;
	public final Timer timer;
	public final TextView label;

	public AntSensorClickListener(sTracksConfig root, Timer timer, TextView label, int sync_mode) {
		this.mode = sync_mode;
		this.config = root;
		this.timer = timer;
		this.label = label;
	}

	@Override
	public void onClick(View v) {

		// Modes 0 to 3 handle heart rate, power, cadence and temperature sensors in the same way,
		// each with its own state and device list.
		switch (this.mode) {

		case 0:
			// The timer is stopped first so it cannot act on the button after this click.
			this.timer.cancel();

			if (!this.config.F6) {

				this.config.K0();

			} else {

				// Disabled until the started action finishes, which blocks repeated clicks.
				v.setEnabled(false);
				v.setClickable(false);

				// State 0 starts a search, 1 stops it or lets the user pick a found device, 2
				// disconnects the stored device after clearing and saving its id.
				switch (this.config.P6) {

				case 0:
					this.config.p0("ant_start", "hrate", null);
					break;

				case 1:
					if (this.config.f7.size() == 0) {

						this.config.p0("ant_stop", "hrate", null);

					} else {

						this.config.selectDevice("hrate", this.label, this.config.f7);
					}
					break;

				case 2: {

					String id = this.config.M6;

					this.config.M6 = "";
					this.config.z0(true);
					this.config.p0("ant_disconnect", "hrate", id);
				}
				break;

				default:
					break;
				}
			}
			break;

		case 1:
			this.timer.cancel();

			if (!this.config.F6) {

				this.config.K0();

			} else {

				v.setEnabled(false);
				v.setClickable(false);

				switch (this.config.U6) {

				case 0:
					this.config.p0("ant_start", "power", null);
					break;

				case 1:
					if (this.config.g7.size() == 0) {

						this.config.p0("ant_stop", "power", null);

					} else {

						this.config.selectDevice("power", this.label, this.config.g7);
					}
					break;

				case 2: {

					String id = this.config.R6;

					this.config.R6 = "";
					this.config.z0(true);
					this.config.p0("ant_disconnect", "power", id);
				}
				break;

				default:
					break;
				}
			}
			break;

		case 2:
			this.timer.cancel();

			if (!this.config.F6) {

				this.config.K0();

			} else {

				v.setEnabled(false);
				v.setClickable(false);

				switch (this.config.Z6) {

				case 0:
					this.config.p0("ant_start", "cadence", null);
					break;

				case 1:
					if (this.config.h7.size() == 0) {

						this.config.p0("ant_stop", "cadence", null);

					} else {

						this.config.selectDevice("cadence", this.label, this.config.h7);
					}
					break;

				case 2: {

					String id = this.config.W6;
					this.config.W6 = "";
					this.config.z0(true);
					this.config.p0("ant_disconnect", "cadence", id);
				}
				break;

				default:
					break;
				}
			}
			break;

		default:
			this.timer.cancel();

			if (!this.config.F6) {

				this.config.K0();

			} else {

				v.setEnabled(false);
				v.setClickable(false);

				switch (this.config.e7) {

				case 0:
					this.config.p0("ant_start", "temp", null);
					break;

				case 1:
					if (this.config.i7.size() == 0) {

						this.config.p0("ant_stop", "temp", null);

					} else {

						this.config.selectDevice("temp", this.label, this.config.i7);
					}
					break;

				case 2: {

					String id = this.config.b7;

					this.config.b7 = "";
					this.config.z0(true);
					this.config.p0("ant_disconnect", "temp", id);
				}
				break;

				default:
					break;
				}
			}
			break;
		}
	}
}
