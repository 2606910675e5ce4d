/*
 * When the dialog is cancelled, writes back four map values taken at construction: a to mapZoom, b
 * to mapOffset, c to mapColor and d to tileScale. Any changes made to these fields after
 * construction are therefore lost on cancel.
 */
package app.handlers;

import android.content.DialogInterface;

import com.cyratia.stracks.sTracksConfig;

public final class RestoreValuesListener implements DialogInterface.OnCancelListener {

	public final sTracksConfig root;
	public final int savedA;
	public final int savedB;
	public final int savedC;
	public final int savedD;

	public RestoreValuesListener(sTracksConfig root, int a, int b, int c, int d) {
		this.root = root;
		this.savedA = a;
		this.savedB = b;
		this.savedC = c;
		this.savedD = d;
	}

	@Override
	public void onCancel(DialogInterface dlg) {
		this.root.mapZoom = savedA;
		this.root.mapOffset = savedB;
		this.root.mapColor = savedC;
		this.root.tileScale = savedD;
	}
}
