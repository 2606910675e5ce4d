/*
 * Plays one of three DataService signals, after a fixed pause when delay is set.
 */
package app.gps;

import com.cyratia.service.DataService;

import app.dialog.BackgroundTask;

/**
 * Plays one of the {@link DataService} sound slots, optionally after a delay.
 */
public final class DelayedCommandTask extends BackgroundTask {

    public final DataService service;
    public final boolean     delay;
    public final int         step;


    public DelayedCommandTask(DataService service, boolean delay, int step) {
        super(1);
        this.service = service;
        this.delay = delay;
        this.step = step;
    }


    @Override public final void run() {
        if (delay) {
            // The pause is 4000 ms and blocks only this task's run.
            BackgroundTask.sleep(4000);
        }

        // Steps 0, 1 and 2 play signals 11, 12 and 13. Any other step plays nothing.
        switch(step) {
            case 0: service.playSignal(11); break;
            case 1: service.playSignal(12); break;
            case 2: service.playSignal(13); break;
        }
    }
}
