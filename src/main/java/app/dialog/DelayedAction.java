package app.dialog;

import android.view.MotionEvent;
import android.view.View;

/**
 * Press highlight of the stroked dialog buttons (Holo themes): filled while pressed.
 */
public final class DelayedAction implements View.OnTouchListener {
    public final SimpleDialogFragment dialog;

    public DelayedAction(SimpleDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Only themes 1 and 2 swap backgrounds; other themes leave the button as it is.
        if (this.dialog.themeIndex == 1 || this.dialog.themeIndex == 2) {
            int action = motionEvent.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                view.setBackground(this.dialog.fillDrawable);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // CANCEL also restores the stroke, so a press dragged off the button does not stay
                // filled.
                view.setBackground(this.dialog.strokeDrawable);
            }
        }
        // Not consumed, so the click still fires.
        return false;
    }
}
