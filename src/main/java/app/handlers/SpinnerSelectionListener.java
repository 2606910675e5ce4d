/*
 * Links an event spinner and a sound spinner. In mode 0, choosing an event swaps the adapter of
 * the sound spinner and preselects that event's stored sound. In mode 1, choosing a sound stores
 * its URI and label for the event selected in the other spinner and plays it at soundVolume.
 */
package app.handlers;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.cyratia.stracks.sTracksConfig;
import com.cyratia.stracks.sTracksRoot;

import java.util.ArrayList;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
	public final sTracksConfig config;
	public final Spinner spinner;
	public final ThemedSpinnerAdapter firstAdapter;
	public final ThemedSpinnerAdapter secondAdapter;
	public final ThemedSpinnerAdapter thirdAdapter;
	public final Object listAdapter;
	public final String[] labels;
	public final int mode;

	public SpinnerSelectionListener(sTracksConfig config,ThemedSpinnerAdapter firstAdapter,Spinner spinner, ThemedSpinnerAdapter secondAdapter, ThemedSpinnerAdapter thirdAdapter, ThemedSpinnerAdapter labListAdapter, String[] labels) {
		this.mode = 0;
		this.config = config;
		this.firstAdapter = firstAdapter;
		this.spinner = spinner;
		this.secondAdapter = secondAdapter;
		this.thirdAdapter = thirdAdapter;
		this.listAdapter = labListAdapter;
		this.labels = labels;
	}

	public SpinnerSelectionListener(sTracksConfig config,Spinner spinner,ThemedSpinnerAdapter firstAdapter,ThemedSpinnerAdapter secondAdapter,ThemedSpinnerAdapter thirdAdapter,ArrayList<String> labListArray,String[] labels) {
		this.mode = 1;
		this.config = config;
		this.spinner = spinner;
		this.firstAdapter = firstAdapter;
		this.secondAdapter = secondAdapter;
		this.thirdAdapter = thirdAdapter;
		this.listAdapter = labListArray;
		this.labels = labels;
	}

	@Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int index, long id) {
		switch (mode) {
		case 0:
			firstAdapter.selectedIndex = index;
			// The event index also reads soundLabels, soundNames and soundUris, so each array must
			// reach that index.
			String spinnerLabel = sTracksRoot.soundLabels[index];
			Spinner spinner1 = this.spinner;
			spinner1.setPrompt(spinnerLabel);
			String buffer1 = config.soundNames[index];
			String buffer2 = config.soundUris[index];
			// A missing name falls back to defaultSound before the label search below.
			if (buffer1 == null) buffer1 = config.defaultSound;
			secondAdapter.unusedIndex = 0;
			// Events 0 and 1 select position 0 for a "silent" URI and 1 otherwise. Other events
			// select the first label equal to the name, and if none matches the selection is left
			// unchanged.
			if (index == 0) {
				spinner1.setAdapter(thirdAdapter);
				if (buffer2.equals("silent")) {
					spinner1.setSelection(0, true);
				} else {
					spinner1.setSelection(1, true);
				}
			} else if (index == 1) {
				spinner1.setAdapter((ThemedSpinnerAdapter)listAdapter);
				if (buffer2.equals("silent")) {
					spinner1.setSelection(0, true);
				} else {
					spinner1.setSelection(1, true);
				}
			} else {
				spinner1.setAdapter(secondAdapter);
				for (int i = 0; i < labels.length; i++) {
					if (buffer1.equals(labels[i])) {
						spinner1.setSelection(i, true);
						break;
					}
				}
			}
            break;
		default:
			// sptab is the event chosen in the other spinner. For events 0 and 1 a pick at index 1
			// is remapped to list entries 3 and 4, so event 0 with index 1 stores the URI and
			// label at 3.
			int sptab = spinner.getSelectedItemPosition();
			if (sptab == 0)
			{
				firstAdapter.selectedIndex = index;
				if (index == 1) index = 3;
			}
			else if (sptab == 1)
			{
				secondAdapter.selectedIndex = index;
				if (index == 1) index = 4;
			}
			else
			{
				thirdAdapter.selectedIndex = index;
			}

			// the first selection after the counter was reset is ignored
			if (thirdAdapter.unusedIndex++ == 0) break;

			String towChoice = (String)((ArrayList)listAdapter).get(index);
			config.soundUris[sptab] = towChoice;
			config.soundNames[sptab] = labels[index];
			// For these two cases only the sound played is replaced by a fixed name; the stored
			// URI stays the list entry.
			if (index == 1 && sptab == 0) towChoice = "ecg";
			if (index == 1 && sptab == 1) towChoice = "theetone";
			
			// A "tts" choice becomes text to speak. Events 14, 10 and 9 get their own texts, and
			// any other event speaks its label, so event 5 plays "tts:" followed by
			// soundLabels[5].
			if (towChoice.equals("tts"))
			{
				if (sptab == 14)
				{
					towChoice = "tts:"+config.eventText+":"+sTracksRoot.soundLabels[sptab];
				}
				else if (sptab == 10)
				{
					towChoice = "tts:"+config.shortDistanceText+":100 Meter";
				}
				else if (sptab == 9)
				{
					towChoice = "tts:"+config.longDistanceText+":10 Kilometer";
				}
				else
				{
					towChoice = "tts:"+sTracksRoot.soundLabels[sptab];
				}
			}
			config.playSound(towChoice, config.soundVolume);
		}
	}

	@Override
	public final void onNothingSelected(AdapterView<?> adapterView) {
		switch (mode) {
		case 0:
			return;
		default:
			return;
		}
	}

}
