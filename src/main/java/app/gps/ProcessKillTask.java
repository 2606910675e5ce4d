/*
 * Ends the app's own process 500 ms after the task runs.
 */
package app.gps;

import android.os.Process;

import app.dialog.BackgroundTask;

public final class ProcessKillTask extends BackgroundTask {

    public ProcessKillTask(int reps) {
        super(reps);
    }

    @Override public final void run() {
        BackgroundTask.sleep(500);
        Process.killProcess(Process.myPid());
    }
}
