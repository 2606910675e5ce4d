/*
 * Stores each spinner position in the adapter's selectedIndex, and from the second selection event
 * on also copies sensorCodes[pos] into sensor slot index and rebuilds the sensor buttons.
 */
package app.handlers;

import android.view.View;
import android.widget.AdapterView;

import com.cyratia.stracks.sTracksConfig;

public final class SpinnerSelectionListener3 implements AdapterView.OnItemSelectedListener {

	public final sTracksConfig owner;
	public final ThemedSpinnerAdapter state;
	public final int index;

	public SpinnerSelectionListener3(sTracksConfig owner, ThemedSpinnerAdapter state, int index) {
		this.owner = owner;
		this.state = state;
		this.index = index;
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

		this.state.selectedIndex = pos;

		// The post-increment makes the first call see 0 and skip, such as the call a Spinner makes
		// when first set up; the counter grows on every call.
		if (this.state.unusedIndex++ > 0) {
			this.owner.sensor[index] = this.owner.sensorCodes[pos];
			this.owner.applySensorButtons();
		}
	}
}
