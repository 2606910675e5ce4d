/*
 * Reacts to three seek bars by mode. Mode 0 sets the sound volume and posts a layout task on
 * release. Mode 1 stores the display brightness and applies it at once. Other modes preview a map
 * zoom level and apply it on release. config2 holds a Spinner in mode 0 and a DialogBuilder
 * otherwise.
 */
package app.handlers;

import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import app.dialog.DialogBuilder;
import app.dialog.DelayedLayoutRunnable;

import com.cyratia.stracks.sTracksConfig;
import com.cyratia.stracks.sTracksDialog;
import com.cyratia.stracks.sTracksRoot;

public final class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
	public final sTracksDialog config1;
	public final TextView config3;
	public final Object config2;
	public final int mode;

	public SeekBarChangeListener(sTracksConfig config1,Object config2,TextView config3, int mode) {
		this.mode = mode;
		this.config1 = config1;
		this.config2 = config2;
		this.config3 = config3;
	}

	public SeekBarChangeListener(sTracksConfig config1, TextView config3, DialogBuilder config2) {
		this.mode = 1;
		this.config1 = config1;
		this.config3 = config3;
		this.config2 = config2;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		TextView textView = this.config3;
		sTracksRoot sTRootObj = this.config1;
		switch (mode) {
		case 0:
			sTracksConfig sTConf = (sTracksConfig) sTRootObj;
			if (progress == 0) {
				textView.setText(sTConf.defaultLabel);
				sTConf.soundVolume = 0;
			} else {
				// Non-zero progress is shifted by 50, so progress 1 shows and stores 51 %.
				// Progress 0 shows the default label and stores volume 0.
				int percent = progress + 50;
				textView.setText(sTConf.format("%d %%", (Object)percent));
				sTConf.soundVolume = percent;
			}
			break;
		case 1:
			sTRootObj = (sTracksConfig) sTRootObj;
			// Progress 0 shows "system". The stored brightness is the raw progress either way.
			if (progress == 0) {
				textView.setText(" "+sTRootObj.brightnessLabel+":  system");	
			}else{
				textView.setText(" "+sTRootObj.brightnessLabel+sTRootObj.format(": %d %% ", (Object)progress));
			}
			sTRootObj.displayBrightness = progress;
			DialogBuilder dialogBuilder = (DialogBuilder)this.config2;
			dialogBuilder.getDialog().getWindow();
			sTRootObj.applyBrightness();
			break;
		default:
			// Progress is in tenths of a level. Progress 125 is 12.5, which %.0f shows as 13, and
			// on release (int)(12.5 + 0.5) also gives 13, so the label matches the applied zoom.
			textView.setText(sTRootObj.format("Zoom Level  %.0f", (Object) (progress/10f)));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		switch (mode) {
		case 0:
			return;
		case 1:
			return;
		default:
			return;
		}
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		switch (mode) {
		case 0:
			final Spinner wizardSpinner = (Spinner)this.config2;
			DelayedLayoutRunnable taskRunnable = new DelayedLayoutRunnable(9, this);
			wizardSpinner.post(taskRunnable);
			break;
		case 1:
			break;
		default:
			float f = seekBar.getProgress() / 10f;
			int zoomLevel = (int) (f+ 0.5f);
			config1.mapView.setZoomAndRefresh(zoomLevel);
			DialogBuilder dialogBuilder = (DialogBuilder)this.config2;
			dialogBuilder.dismiss();
		}
	}

}
