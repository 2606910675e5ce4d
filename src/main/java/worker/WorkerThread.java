package worker;

/**
 * The thread a background task runs on. Callers may make it a daemon before the task starts.
 */
public final class WorkerThread extends Thread {

	/**
	 * setDaemon must be called before start, or it throws IllegalThreadStateException.
	 */
	public WorkerThread(Runnable task) {
		super(task);
	}
}
