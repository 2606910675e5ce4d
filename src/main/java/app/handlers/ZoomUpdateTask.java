/*
 * A Runnable for a UI handler that applies progress updates chosen by kind. Kind 0 logs "value /
 * total kb" through the activity and sets the callback's progress. Kind 1 prepares an
 * sTracksDialog's progress dialog, reached through a BackgroundTask's DialogClickListener, with
 * value as the maximum, progress 0 and the title "Zoom Level total". Any other kind drives an
 * sTracksLayout's progress dialog through a MapLayer.
 */
package app.handlers;

import app.tracks.UploadProgressListener;
import com.cyratia.share.activity.BackgroundTask;
import com.cyratia.stracks.sTracksBasic;
import com.cyratia.stracks.sTracksDialog;
import com.cyratia.stracks.sTracksLayout;

public final class ZoomUpdateTask implements Runnable {

	public final int kind;

	public final Object target;
	public final int value;

	public final int total;

	public ZoomUpdateTask(Object target, int value, int total, int kind) {
		this.kind = kind;
		this.target = target;
		this.value = value;
		this.total = total;
	}

	@Override
	public void run() {

		switch (kind) {

		case 0: {

			UploadProgressListener parent = (UploadProgressListener) target;

			sTracksBasic root = (sTracksBasic) parent.activity;
			// For example, value 12 and total 340 log " 12 / 340 kb".
			root.log(root.format("%3d / %d kb", new Object[]{
				value, total
			}));

			parent.callback.setProgress(value);

		} break;

		case 1: {

			BackgroundTask parent = (BackgroundTask) target;

			((sTracksDialog) ((DialogClickListener) parent.target).activity).progressDialog.setMax(value);
			((sTracksDialog) ((DialogClickListener) parent.target).activity).progressDialog.setProgress(0);
			((sTracksDialog) ((DialogClickListener) parent.target).activity).progressDialog.setTitle("Zoom Level " + total);

		} break;

		default: {

			MapLayer parent = (MapLayer) target;

			// A negative value means total holds the current progress; otherwise value is the new
			// zoom level and total its maximum, and progress restarts at 0.
			if (value < 0) {

				((sTracksLayout) parent.activity).progressDialog.setProgress(total);

			} else {

				sTracksLayout root2 = (sTracksLayout) parent.activity;
				root2.progressDialog.title = root2.mapName;
				root2.progressDialog.setTitle("Zoom Level " + value);

				root2 = (sTracksLayout) parent.activity;
				root2.progressDialog.setMax(total);
				root2.progressDialog.setProgress(0);
			}

		} break;
		}
	}
}
