package app.dialog;

import android.content.DialogInterface;

// Dialog click listener that dispatches on its mode
public final class ButtonClickListener implements DialogInterface.OnClickListener {

    public final BackgroundTask target;
    public final int mode;  // 0 = run the target, else = only touch the target

    public ButtonClickListener(BackgroundTask clickTarget, int thisMode) {
        mode = thisMode;
        target = clickTarget;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        // Mode 0 runs the target on every button, whatever the button index.
        if (mode == 0) {
            target.run();
        } else {
            // For modes other than 0 the click only null-checks the target, so it throws if the
            // target is null but never runs it.
            target.getClass();
        }
        dialog.dismiss();
    }
}
