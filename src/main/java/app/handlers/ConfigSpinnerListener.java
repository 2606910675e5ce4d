/*
 * Applies a theme when one is chosen in the spinner. The position is stored in the adapter's
 * selectedIndex, and the label at that position, with "(System)" removed and then trimmed, goes to
 * sTracksConfig.applyTheme.
 */
package app.handlers;

import android.view.View;
import android.widget.AdapterView;

import com.cyratia.stracks.sTracksConfig;

public final class ConfigSpinnerListener implements AdapterView.OnItemSelectedListener
{
	public final sTracksConfig config;
	public final ThemedSpinnerAdapter spinnerState;
	public final String[] labels;

	public ConfigSpinnerListener(sTracksConfig activity, ThemedSpinnerAdapter state, String[] list) {
		config = activity;
		spinnerState = state;
		labels = list;
	}

	@Override
	public final void onItemSelected(AdapterView parent, View view, int pos, long id) {
		spinnerState.selectedIndex = pos;
		String theme = labels[pos];
		theme = theme.replace("(System)","").trim();
		config.applyTheme(theme);
	}

	@Override
	public final void onNothingSelected(AdapterView a) {
	}
}
