/*
 * TimerTask with two modes set by its constructor; source and target swap roles between them. Kind
 * 0, made by TouchHighlighter, moves from the timer thread to the ListMenu's handler and posts
 * DelayedLayoutRunnable code 0 there to clear a row highlight. Kind 1 dismisses a DialogBuilder
 * and then cancels the Timer it was scheduled on.
 */
package app.dialog;

import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

public final class DelayedTask extends TimerTask {
    public final Object source;
    public final Object target;
    /**
     * 0 for the highlighter and view pair, 1 for the dialog and timer pair.
     */
    public final int kind;
    public DelayedTask(DialogBuilder dialog, Timer timer) {
        this.kind = 1;
        this.source = dialog;
        this.target = timer;
    }

    public DelayedTask(TouchHighlighter t, View v) {
        this.kind = 0;
        this.target = t;
        this.source = v;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                TouchHighlighter t = (TouchHighlighter) this.target;
                final ListMenu d = (ListMenu) t.owner.menu;
                // Timer tasks run on the timer's own thread. Posting to the handler made in the
                // ListMenu constructor moves the color change onto that handler's thread.
                d.handler.post(new DelayedLayoutRunnable(0, this));
                break;
            default:
                DialogBuilder db = (DialogBuilder) this.source;
                db.dismiss();
                Timer t1 = (Timer) this.target;
                // The dialog is dismissed first, then the timer is cancelled so it schedules
                // nothing further.
                t1.cancel();
                break;
        }
    }
}
