/*
 * Highlights a menu row on touch down and schedules a DelayedTask one second later. That task,
 * through the ListMenu's handler and DelayedLayoutRunnable code 0, repaints the row with the
 * menu's fillColor. The label's text color is not restored by that reset.
 */
package app.dialog;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Timer;

public final class TouchHighlighter implements View.OnTouchListener {
    public final ItemAdapter owner;
    public final TextView label;

    public TouchHighlighter(ItemAdapter owner, TextView label) {
        this.owner = owner;
        this.label = label;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent e) {
        // Only a press highlights the row; other actions leave it untouched.
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            v.setBackgroundColor(-2236963);
            label.setTextColor(Color.BLACK);
            // Each press creates its own Timer, so repeated presses each schedule their own reset.
            new Timer().schedule(new DelayedTask(this, v), 1000L);
        }

        // Leaves the event unconsumed so the view's own touch and click handling still run.
        return false;
    }
}
