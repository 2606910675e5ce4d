/*
 * Routes TracksClient output to the host activity named by mode. Log lines go to an sTracksAccount
 * (mode 1) or a TrackListActivity (mode 2) and are dropped in other modes. Messages become notices
 * on an sTracksAccount (modes 0 and 1) or a titled dialog on a TrackListActivity.
 */
package app.handlers;

import android.content.Context;

import com.cyratia.activity.TrackListActivity;
import com.cyratia.share.compat.Activity;
import com.cyratia.stracks.sTracksAccount;

import pellavan.TracksClient;

public final class WebLoginCallback extends TracksClient {
	
	public final Activity activity;
	public final int mode;

	public WebLoginCallback(Activity activity, Context ctx, float version, int mode) {
		super(ctx, version);
		this.mode = mode;
		this.activity = activity;
	}
	
	@Override
	public void log(String msg) {
		switch (mode) {
			case 1:
				sTracksAccount a = (sTracksAccount) activity;
				a.writeLog(msg);
				break;
			case 2:
				TrackListActivity c = (TrackListActivity) activity;
				c.logDebug(msg);
				break;
			default:
				break;
		}
	}

	@Override
	public final void showMessage(String msg) {
		String title;
		switch(mode) {
			// Mode 0 posts a kind 0 UiActionTask to the account's handler, so the notice appears
			// on that handler's thread; mode 1 shows it directly on the calling thread.
			case 0:
			{
				sTracksAccount account = (sTracksAccount) activity;
				UiActionTask r = new UiActionTask(this,msg,0);
				account.handler.post(r);
				return;
			}
				
			case 1:
				sTracksAccount cx = (sTracksAccount) activity;
				cx.showNotice(msg, false);
				break;
			default:
				title = "sTracks Login";
				TrackListActivity c = (TrackListActivity) activity;
				c.showMessage(title,msg);
				break;
		}
	}
}
