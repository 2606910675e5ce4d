/*
 * Handles a click on one ANT sensor button, picked by mode: 0 is heart rate, 1 power, 2 cadence,
 * and any other value temperature. Each branch first cancels the shared timer. If ANT is
 * unavailable it shows a notice; otherwise it disables the button and acts on that sensor's state
 * in config. State 0 sends ant_start. State 1 either stops the search, when the device list is
 * empty, or opens a device picker bound to the label. State 2 clears the saved connect name, saves
 * the config and sends ant_disconnect.
 */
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

		switch (this.mode) {

		case 0:
			// The timer is cancelled before the availability check, so it stops even when only the
			// notice is shown.
			this.timer.cancel();

			if (!this.config.antAvailable) {

				this.config.showAntUnavailable();

			} else {

				// The button is disabled and made unclickable before the command is sent, so a
				// second click cannot send a second command; nothing in this class enables it
				// again.
				v.setEnabled(false);
				v.setClickable(false);

				switch (this.config.antHrateState) {

				case 0:
					this.config.sendServiceCommand("ant_start", "hrate", null);
					break;

				case 1:
					// In the searching state, an empty device list means the search found nothing,
					// so it is stopped; otherwise the user chooses from the list.
					if (this.config.antHrateDevices.size() == 0) {

						this.config.sendServiceCommand("ant_stop", "hrate", null);

					} else {

						this.config.selectDevice("hrate", this.label, this.config.antHrateDevices);
					}
					break;

				case 2: {

					// The old name is read before it is cleared, because ant_disconnect needs it
					// as its argument.
					String id = this.config.antHrateConnectName;

					this.config.antHrateConnectName = "";
					// The cleared name is saved before the disconnect is sent.
					this.config.writeConfig(true);
					this.config.sendServiceCommand("ant_disconnect", "hrate", id);
				}
				break;

				// For any state other than 0 to 2, the button stays disabled and no command is
				// sent.
				default:
					break;
				}
			}
			break;

		case 1:
			this.timer.cancel();

			if (!this.config.antAvailable) {

				this.config.showAntUnavailable();

			} else {

				v.setEnabled(false);
				v.setClickable(false);

				switch (this.config.antPowerState) {

				case 0:
					this.config.sendServiceCommand("ant_start", "power", null);
					break;

				case 1:
					if (this.config.antPowerDevices.size() == 0) {

						this.config.sendServiceCommand("ant_stop", "power", null);

					} else {

						this.config.selectDevice("power", this.label, this.config.antPowerDevices);
					}
					break;

				case 2: {

					String id = this.config.antPowerConnectName;

					this.config.antPowerConnectName = "";
					this.config.writeConfig(true);
					this.config.sendServiceCommand("ant_disconnect", "power", id);
				}
				break;

				default:
					break;
				}
			}
			break;

		case 2:
			this.timer.cancel();

			if (!this.config.antAvailable) {

				this.config.showAntUnavailable();

			} else {

				v.setEnabled(false);
				v.setClickable(false);

				switch (this.config.antCadenceState) {

				case 0:
					this.config.sendServiceCommand("ant_start", "cadence", null);
					break;

				case 1:
					if (this.config.antCadenceDevices.size() == 0) {

						this.config.sendServiceCommand("ant_stop", "cadence", null);

					} else {

						this.config.selectDevice("cadence", this.label, this.config.antCadenceDevices);
					}
					break;

				case 2: {

					String id = this.config.antCadenceConnectName;
					this.config.antCadenceConnectName = "";
					this.config.writeConfig(true);
					this.config.sendServiceCommand("ant_disconnect", "cadence", id);
				}
				break;

				default:
					break;
				}
			}
			break;

		// Every mode other than 0, 1 and 2 lands here and is treated as the temperature sensor.
		default:
			this.timer.cancel();

			if (!this.config.antAvailable) {

				this.config.showAntUnavailable();

			} else {

				v.setEnabled(false);
				v.setClickable(false);

				switch (this.config.antTempState) {

				case 0:
					this.config.sendServiceCommand("ant_start", "temp", null);
					break;

				case 1:
					if (this.config.antTempDevices.size() == 0) {

						this.config.sendServiceCommand("ant_stop", "temp", null);

					} else {

						this.config.selectDevice("temp", this.label, this.config.antTempDevices);
					}
					break;

				case 2: {

					String id = this.config.antTempConnectName;

					this.config.antTempConnectName = "";
					this.config.writeConfig(true);
					this.config.sendServiceCommand("ant_disconnect", "temp", id);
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
