/*
 * Reacts to a dialog being cancelled, and the action depends on kind. The target is held as a
 * plain Object and cast to the type that kind expects, so a caller passing a mismatched pair gets
 * a ClassCastException. Kind 0 clears the host's settings dialog reference, kind 1 hides a
 * dialog's keyboard and kind 2 finishes an activity. Every other kind saves a scan screen's
 * options, reports them and stops its pending callbacks.
 */
package app.handlers;

import android.content.DialogInterface;

import app.ble.ScanScreen;
import app.tracks.GattEventReceiver;

import com.cyratia.activity.BluetoothControlActivity;
import com.cyratia.stracks.sTracksConfig;
import com.cyratia.stracks.sTracksDialog;

/*
 * Cancel listener shared by several dialogs; kind selects the action for the target.
 */
public final class OnCancelDispatcher implements DialogInterface.OnCancelListener {

    public final int    kind;
    /**
     * Object whose type must match kind: the config host for 0, sTracksDialog for 1,
     * GattEventReceiver for 2, and ScanScreen for all others.
     */
    public final Object target;

    public OnCancelDispatcher(int kind, Object target) {
        this.kind   = kind;
        this.target = target;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        switch (kind) {
            case 0: { // forget the settings dialog
                sTracksConfig config = (sTracksConfig) target;
                config.configDialog = null;
                return;
            }
            case 1: {
                // Only the keyboard of the wrapped dialog is hidden here.
                sTracksDialog d = (sTracksDialog) target;
                d.dialog.hideKeyboard();
                return;
            }
            case 2: { // cancelling the dialog also closes the activity
                GattEventReceiver receiver = (GattEventReceiver) target;
                // The activity is reached through the receiver's target field.
                BluetoothControlActivity activity = (BluetoothControlActivity) receiver.target;
                activity.finish();
                return;
            }
            default: { // store the scan options and stop pending callbacks
                ScanScreen screen = (ScanScreen) target;
                // The two check box states are stored on the screen, and each is then passed to
                // onServiceEvent with the "auto_connect" and "filter" keys.
                screen.scanning = screen.autoScanBox.isChecked();
                screen.onServiceEvent(screen.serviceFilter, "auto_connect", screen.scanning);
                screen.filterChecked = screen.filterBox.isChecked();
                screen.onServiceEvent(screen.serviceFilter, "filter", screen.filterChecked);
                // A null token removes every pending callback and message from the screen's
                // handler.
                screen.handler.removeCallbacksAndMessages(null);
                dialogInterface.dismiss();
                return;
            }
        }
    }
}
