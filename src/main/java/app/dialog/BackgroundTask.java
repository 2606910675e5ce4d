package app.dialog;

import android.app.Activity;

import worker.WorkerThread;

/**
 * Base of the background jobs: run() holds the work, and execute() (also start and launch) runs
 * it once on the task's own thread. The (Activity, title, message) form is a confirm dialog
 * instead, shown by the caller: its OK button runs the task, which calls onConfirm().
 */
public abstract class BackgroundTask implements Runnable {
    public final WorkerThread thread;
    public SimpleDialogFragment dialog;

    /**
     * Every task passes 1.
     */
    public BackgroundTask(int n) {
        // Each task gets one thread here; execute, start and launch all start this same thread.
        this.thread = new WorkerThread(this);
    }

    public BackgroundTask(Activity parent, String title, String message) {
        this(1);
        // Cancel is the first button and OK the second; per the class comment, OK runs the task.
        this.dialog = new DialogBuilder(parent, title);
        this.dialog.message = message;
        this.dialog.setFirstButton("Cancel", new ButtonClickListener(this, 1));
        this.dialog.setSecondButton("OK", new ButtonClickListener(this, 0));
    }

    /**
     * Workers override this; for a confirm dialog it is the OK button's action.
     */
    @Override
    public void run() {
        // A subclass that overrides run() does not reach onConfirm() unless it calls it.
        this.onConfirm();
    }

    public void onConfirm() {
    }

    public final void execute() {
        this.thread.start();
    }

    public final void start() {
        this.execute();
    }

    public final void launch() {
        this.execute();
    }

    public static void sleep(int ms) {
        // An interrupt only shortens the pause; the interrupt status stays cleared.
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The pause just ends early.
        }
    }

    public static void pause(int ms) {
        sleep(ms);
    }
}
