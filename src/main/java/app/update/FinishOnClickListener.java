/*
 * Button handler that finishes an activity when shouldFinish is set. The target is kept as Object
 * and cast according to kind: kinds 0 and 1 expect a PermissionRequester and finish its activity,
 * and any other kind expects a TrackListActivity.
 */
package app.update;

import android.content.DialogInterface;

import app.handlers.PermissionRequester;

import com.cyratia.activity.TrackListActivity;

public final class FinishOnClickListener implements DialogInterface.OnClickListener {
    public final Object target;
    public final boolean  shouldFinish;
    public final int kind;

    public FinishOnClickListener( PermissionRequester activity,
                                  boolean shouldFinish,
                                  int kind ) {

        this.target = activity;
        this.shouldFinish = shouldFinish;
        this.kind = kind;
    }

    @Override
    public void onClick( DialogInterface dialog,
                         int whichButton ) {
        // The cast only runs when shouldFinish is true, so a mismatched target type fails only on
        // that path.
        switch (kind) {
        case 0:
            if (shouldFinish)
                ((PermissionRequester) target).activity.finish();
            break;
        case 1:
            if (shouldFinish)
                ((PermissionRequester) target).activity.finish();
            break;
        default:
            if (shouldFinish)
                ((TrackListActivity) target).finish();
            break;
        }
    }
    
    /**
     * This constructor fixes shouldFinish to false, so clicks through it never finish the
     * TrackListActivity.
     */
    public FinishOnClickListener( TrackListActivity activity ) {
        this.kind = 2;
        this.target = activity;
        this.shouldFinish = false;
    }
}
