/*
 * Handles long presses on list entries; every branch returns true, which consumes the press. Modes
 * 0 and 2 read the DialogShowListener given as config to get the activity, the pressed label and
 * the list number held in its position field. They then open a yes/no prompt whose yes button
 * removes the label through LabelRemoveListener, and close the list dialog. Mode 1 asks the
 * TrackListActivity to confirm deleting the pressed track file.
 */
package app.handlers;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.dialog.DialogBuilder;

import com.cyratia.activity.TrackListActivity;
import com.cyratia.stracks.sTracksDialog;

import java.io.File;

public final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
	public final Object config;
	public final int mode;


	public ItemLongClickListener(int mode,Object config) {
		this.mode = mode;
		this.config = config;
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
		switch (mode) {
		case 0:
			final DialogShowListener dialogShowListener = (DialogShowListener)this.config;
			sTracksDialog tracksDialog = (sTracksDialog)dialogShowListener.activity;
			String itemClicked = dialogShowListener.items[position];
			// The list number is 1 or 2. Any other value leaves the prompt without a message.
			int listNumber = dialogShowListener.position;
			DialogBuilder dialogBuilder = new DialogBuilder(tracksDialog, itemClicked);
			if (listNumber == 1) dialogBuilder.message = "Remove from Label List 1 ?";
			if (listNumber == 2) dialogBuilder.message = "Remove from Label List 2 ?";
			LabelRemoveListener removeListener = new LabelRemoveListener(tracksDialog, listNumber, itemClicked, 0);
			dialogBuilder.setSecondButton(tracksDialog.yesText, removeListener);
			dialogBuilder.setFirstButton(tracksDialog.noText, null);
			dialogBuilder.showDialog(false);
			dialogShowListener.dialog.dismiss();
			return true;
		case 1:
			TrackListActivity trackListActivity = (TrackListActivity)this.config;
			ListView trackListView = trackListActivity.trackListView;
			// The adapter item at the pressed position must be a File, or the cast throws.
			File file = (File)trackListView.getItemAtPosition(position);
			trackListActivity.confirmDelete(position, file);
			return true;
		default:
			final DialogShowListener labelShowListener = (DialogShowListener)this.config;
			TrackListActivity labelActivity = (TrackListActivity)labelShowListener.activity;
			String waypointSaveLabel = labelShowListener.items[position];
			int labelListNumber = labelShowListener.position;
			DialogBuilder labelDialogBuilder = new DialogBuilder(labelActivity);
			labelDialogBuilder.title = TextUtil.concatTwo("Label:  ", waypointSaveLabel);
			// The number is appended with no space, so list 2 gives "Remove from Label-List2 ?".
			labelDialogBuilder.message = "Remove from Label-List" + labelListNumber + " ?";
			LabelRemoveListener labelRemoveListener = new LabelRemoveListener(labelActivity, labelListNumber, waypointSaveLabel, 1);
			labelDialogBuilder.setSecondButton(labelActivity.yesText, labelRemoveListener);
			labelDialogBuilder.setFirstButton(labelActivity.noText, null);
			labelDialogBuilder.showDialog(false);
			labelShowListener.dialog.dismiss();
			return true;
		}
	}

}
