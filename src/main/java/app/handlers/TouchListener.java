package app.handlers;

import android.view.MotionEvent;
import android.view.View;

import com.cyratia.stracks.sTracksActivity;
import com.cyratia.stracks.sTracksInit;

/**
 * kind 0 consumes the touch; other kinds only track whether a finger is down.
 */
public final class TouchListener implements View.OnTouchListener {

    public final sTracksInit init;
    public final int kind;

    public TouchListener(sTracksActivity activity, int kind) {
        this.kind = kind;
        this.init = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (kind) {
            case 0:
                init.handleScreenTouch();
                return true;
            default: {
                int action = event.getAction();
                sTracksInit state = init;
                if (action == MotionEvent.ACTION_DOWN) {
                    state.touchActive = true;
                }
                // Moves and cancels leave touchActive as is; only DOWN and UP change it.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    state.touchActive = false;
                }
                state.onTouchStateChanged();
                // Returns false so the view still gets the event.
                return false;
            }
        }
    }
}
