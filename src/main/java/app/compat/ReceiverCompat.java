package app.compat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

/**
 * The flags argument of registerReceiver exists only from API level 26, so older versions register
 * plainly; from API 34 a receiver of the app's own broadcasts must be registered as not exported.
 */
public abstract class ReceiverCompat {

	/**
	 * On API 26 and up the receiver is never exported, so broadcasts from other apps do not reach
	 * it.
	 */
	public static void register(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= 26)
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			context.registerReceiver(receiver, filter);
	}
}
