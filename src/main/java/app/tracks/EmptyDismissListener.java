/*
 * A dismiss listener with an empty body, for callers that need one.
 */
package app.tracks;

import android.content.DialogInterface;

public final class EmptyDismissListener implements DialogInterface.OnDismissListener {
	
	@Override
	public final void onDismiss(DialogInterface dialog) {  }
}
