/*
 * Closes the activity after 15 seconds and shows the countdown in a text view once a second.
 * onTick writes the remaining seconds plus a recording or service-stop note. onFinish logs, asks a
 * running, non-recording service to exit, sets RESULT_OK and removes the task.
 */
package app.handlers;

import android.app.Activity;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.cyratia.stracks.sTracksDialog;

public final class TimeoutCountdown extends CountDownTimer {

    public final sTracksDialog dialog;
    public final TextView messageView;

    public TimeoutCountdown(sTracksDialog activity, TextView view) {
        super(15000, 1000);

        dialog = activity;
        messageView = view;
    }

    @Override
    public final void onFinish() {
        dialog.writeLog("FINISH (Interaction Timeout)");

        // The service is told to exit only when it runs and is not recording; a recording
        // service keeps running after the activity finishes.
        if (dialog.checkDataService() && !dialog.trackActive) {
            if (dialog.checkDataService()) dialog.sendServiceCommand("exit", "", null);
        }

        dialog.setResult(Activity.RESULT_OK);
        dialog.finishAndRemoveTask();
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // Integer division: 14 999 ms left shows 14 sec.
        String message = "Die App schließt in " + millisUntilFinished / 1000 + " sec.\n";

        // The recording note takes precedence; the service note appears only when not recording
        // and the service is running.
        if (dialog.trackActive) {
            message = TextUtil.newBuilderWith(message, "\n").append(dialog.recordingMessage).toString();
        } else {
            if (dialog.checkDataService()) {
                message = TextUtil.newBuilderWith(message, "\n").append(dialog.serviceStopMessage).toString();
            }
        }
        messageView.setText(message);
    }
}
