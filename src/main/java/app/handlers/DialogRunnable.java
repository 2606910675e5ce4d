package app.handlers;

import app.dialog.DialogBuilder;

/**
 * When run, shows the wrapped DialogBuilder through showAsDialog. Every mode makes that same call,
 * so the mode does not change the result.
 */
public final class DialogRunnable implements Runnable {
	public final DialogBuilder dialog;
	public final int mode;

	public DialogRunnable(DialogBuilder dialog, int mode) {
		this.mode = mode;
		this.dialog = dialog;
	}

	@Override
	public final void run() {
		switch (mode) {
		case 0:
			dialog.showAsDialog();
			break;
		case 1:
			dialog.showAsDialog();
			break;
		case 2:
			dialog.showAsDialog();
			break;
		default:
			dialog.showAsDialog();
		}
	}
}
