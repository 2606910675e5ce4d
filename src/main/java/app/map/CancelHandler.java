/*
 * Cancel listener for dialogs whose action depends on kind: 0 resets a map view's radar frame
 * offset, refreshes its info text and dismisses a progress dialog; 1 starts a background task and
 * dismisses a dialog builder; every other value cancels a countdown timer and stamps the cancel
 * time on the host.
 */
package app.map;

import app.dialog.DialogBuilder;
import app.dialog.ProgressDialog;

import android.content.DialogInterface;
import android.os.CountDownTimer;

import com.cyratia.share.activity.BackgroundTask;
import com.cyratia.stracks.sTracksDialog;
import com.cyratia.stracks.sTracksRoot;

public final class CancelHandler implements DialogInterface.OnCancelListener {
    public final int kind;
    /**
     * host and target are cast according to kind only when the dialog is cancelled, so a pair that
     * does not match kind throws ClassCastException at that point.
     */
    public final Object host;
    public final Object target;

    public CancelHandler(Object host, Object target, int kind) {
        this.kind = kind;
        this.host = host;
        this.target = target;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        switch (kind) {
            case 0:
                TileMapView map = (TileMapView) host;
                map.radarFrameOffset = 0;
                map.updateInfoText();
                ((ProgressDialog) target).dismiss();
                break;
            case 1:
                new BackgroundTask(2, this).execute();
                ((DialogBuilder) target).dismiss();
                break;
            default:
                ((CountDownTimer) target).cancel();
                sTracksRoot root = (sTracksDialog) host;
                root.getClass();
                root.lastCancelTime = System.currentTimeMillis();
                break;
        }
    }
}
