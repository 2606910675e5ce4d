package app.compat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

/**
 * The flags argument of registerReceiver exists only from API level 26; from API 34 a receiver of
 * the app's own broadcasts must be registered as not exported.
 */
public abstract class ReceiverCompat {

	public static void register(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
	}
}
