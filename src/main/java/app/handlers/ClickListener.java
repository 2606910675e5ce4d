/*
 * Routes a view click to the tracking activity by mode. Mode 0 does nothing while the display is
 * locked, opens the configuration help page in help mode, and otherwise runs button action 6.
 * Every other mode just refreshes the display.
 */
package app.handlers;

import android.view.View;

import com.cyratia.stracks.sTracksActivity;
import com.cyratia.stracks.sTracksInit;

public final class ClickListener implements View.OnClickListener {
	public final sTracksInit activity;
	public final int mode;

	public ClickListener(sTracksActivity activity,int mode) {
		this.mode = mode;
		this.activity = activity;
	}

	@Override
    public final void onClick(View view) {
		switch (mode) {
		case 0:
			sTracksInit sInitObj = this.activity;
			if (!sInitObj.displayLocked) {
				if (sInitObj.helpMode) {
					sInitObj.openHelp("config_page.html");
				} else {
					sInitObj.buttonAction(6);
				}
			}
			break;
		default:
			this.activity.updateDisplay();
		}
	}
}
