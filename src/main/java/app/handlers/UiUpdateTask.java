/*
 * A Runnable for a UI handler that applies one update chosen by kind. Kind 0 sets a
 * LocationTrackRecorder's progress bar and status text. Kind 1 sets the Strava upload progress
 * dialog's title and progress. Any other kind writes text to a ScanScreen message view, uses value
 * as its text colour and hides its progress. target must have the type its kind expects, or run
 * throws ClassCastException.
 */
package app.handlers;

import app.ble.ScanScreen;
import app.dialog.ProgressDialog;

public final class UiUpdateTask implements Runnable {

	public final int kind;
	public final Object target;
	public final String text;
	public final int value;

	public UiUpdateTask(Object target, String text, int value, int kind) {
		this.kind = kind;
		this.target = target;
		this.text = text;
		this.value = value;
	}

	/**
	 * Always kind 0; the value is the byte count already converted to KB by the caller.
	 */
	public UiUpdateTask(LocationTrackRecorder target, int n_bytes, String text) {
		this.kind = 0;
		this.target = target;
		this.value = n_bytes;
		this.text = text;
	}

	@Override
	public void run() {

		switch (kind) {

		case 0: {

			LocationTrackRecorder parent = (LocationTrackRecorder) target;

			parent.progressBar.setProgress(value);
			parent.statusView.setText(text);

		} break;

		case 1: {

			StatusViewHolder parent = (StatusViewHolder) target;

			((ProgressDialog) parent.progress).setTitle("Strava Upload Status\n" + text);
			((ProgressDialog) parent.progress).setProgress(value);

		} break;

		default: {

			ScanScreen parent = (ScanScreen) target;

			parent.messageView.setText(text);
			// For this kind, value holds a colour int, not a count.
			parent.messageView.setTextColor(value);
			parent.setProgressVisible(false);

		} break;
		}
	}
}
