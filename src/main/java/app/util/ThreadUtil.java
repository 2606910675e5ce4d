package app.util;

import app.dialog.BackgroundTask;

public final class ThreadUtil {

	// Sleeps the calling thread as the background tasks do; an interrupt only ends this one sleep early.
	public static void sleep(int millis) {
		// Delegates, so that every caller shares the background tasks' sleep behaviour.
		BackgroundTask.sleep(millis);
	}
}
