/*
 * When a label list dialog is shown, attaches a long-click handler to its list view. The handler
 * receives this listener so it can reach the activity, items, list number and dialog.
 */
package app.handlers;

import android.content.DialogInterface;
import android.widget.ListView;

import app.dialog.DialogBuilder;

import com.cyratia.share.compat.Activity;

public final class DialogShowListener implements DialogInterface.OnShowListener {
	public final Activity activity;
	public final ListView listView;
	public final String[] items;
	public final int position;
	public final DialogBuilder dialog;
	public final int mode;

	public DialogShowListener(Activity activity,ListView listView,String[] items,int position,DialogBuilder dialog,int mode) {
		this.mode = mode;
		this.activity = activity;
		this.listView = listView;
		this.items = items;
		this.position = position;
		this.dialog = dialog;
	}

	@Override
	public final void onShow(DialogInterface dialogInterface) {
		switch (mode) {
		case 0:
			// Mode 0 leads to a removal prompt on an sTracksDialog. Any other mode uses
			// ItemLongClickListener mode 2, which needs a TrackListActivity.
			ItemLongClickListener dialogListener = new ItemLongClickListener(0, this);
			ListView dialogListView = this.listView;
			dialogListView.setOnItemLongClickListener(dialogListener);
			break;
		default:
			final ItemLongClickListener itemLongClickListener = new ItemLongClickListener(2,this);
			ListView listView1 = this.listView;
			listView1.setOnItemLongClickListener(itemLongClickListener);
		}
	}

}
