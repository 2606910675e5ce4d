package app.util;

public final class ThreadUtil {

	// Sleeps the calling thread; an interrupt only ends this one sleep early.
	public static void sleep(int millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}
}
