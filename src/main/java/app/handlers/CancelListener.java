/*
 * Decides by a fixed mode what cancelling a dialog does: mode 1 and any mode outside 0–11 dismiss
 * the dialog, while 0 and 2–11 leave it untouched.
 */
package app.handlers;

import android.content.DialogInterface;

public final class CancelListener implements DialogInterface.OnCancelListener {
	public final int mode;

	public CancelListener(int mode) {
		this.mode = mode;
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		switch (mode) {
		case 0:
			break;
		case 1:
			DialogInterface dInterface = dialogInterface;
			dialogInterface = dInterface;
			dialogInterface.dismiss();
			break;
		default:
			dialogInterface.dismiss();
		case 2: case 3: case 4: case 5: case 6: case 7: case 8: case 9: 
		case 10: case 11:
		}
	}
}
