/*
 * Touch listener that shows a pressed state by recolouring the view, where mode picks both the
 * colours and the type that parent is cast to. Mode 0 paints grey with white text and schedules a
 * follow-up runnable. Mode 1 and the default use colours from the parent activity. Mode 2 runs a
 * file explorer's navigation buttons and acts when the finger is lifted.
 */
package com.cyratia.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

public final class ButtonTouchListener implements View.OnTouchListener {

    /**
     * Cast in onTouch according to mode: a FileExplorerActivity for mode 1, a FileExplorerState
     * for mode 2 and a FileViewerActivity for any mode above 2.
     */
    public final KeyEvent.Callback parent;
    public final int mode;

    @SuppressWarnings( "SameParameterValue" ) 
    public ButtonTouchListener( KeyEvent.Callback parent, int mode ) {
		this.mode = mode;
		this.parent = parent;
    }

    @Override
    public boolean onTouch( final View v, MotionEvent event ) {

        switch( mode ) {

			case 0 : {

				if( event.getAction() == MotionEvent.ACTION_DOWN ) {

					v.setBackgroundColor( 0xFF707070 );
					( (Button) v ).setTextColor( 0xFFFFFFFF );

					// Passes this listener and the view to ColorPickResultRunnable, which runs 500
					// ms after the press on the calling thread's looper.
					new Handler().postDelayed( new ColorPickResultRunnable( this, v ), 500 );
				}

				// Returning false leaves the event unconsumed, so the view's own touch and click
				// handling still run.
				return false;
			}
            case 1 : {

	            if( event.getAction() == MotionEvent.ACTION_DOWN )
		            v.setBackgroundColor( ( (FileExplorerActivity) parent ).lightColor );

	            else if( event.getAction() == MotionEvent.ACTION_UP )
		            v.setBackgroundColor( ( (FileExplorerActivity) parent ).backgroundColor );

	            return false;
            }
            case 2 : {

	            final Button button = (Button) v;
	            final FileExplorerState state = (FileExplorerState) parent;

	            if( event.getAction() == MotionEvent.ACTION_DOWN )
		            button.setBackgroundColor( state.activity.lightColor );


	            if( event.getAction() == MotionEvent.ACTION_UP ) {

		            button.setBackgroundColor( state.activity.dividerColor );

		            // On release, state.mode 0 goes to the parent directory and 1 goes to the
		            // root. Any other value returns the current directory path as "dir_path" with
		            // RESULT_OK and closes the explorer.
		            switch( state.mode ) {

			            default : {
				            Intent resultIntent = new Intent();
				            resultIntent.putExtra( "dir_path", state.explorer.currentDir.getPath() );
				            state.explorer.setResult( Activity.RESULT_OK, resultIntent );
				            state.explorer.finish();
				            break;
			            }
			            case 0 : {
				            state.explorer.navigateTo( state.explorer.currentDir.getParentFile() );
				            break;
			            }
			            case 1 : {
				            state.explorer.navigateTo( state.explorer.rootDir );
				            break;
			            }
		            }
	            }
	            // Consuming every event stops the button's own click handling, so the switch above
	            // is the only action taken.
	            return true;
            }
            default : {

	            if( event.getAction() == MotionEvent.ACTION_DOWN )
		            v.setBackgroundColor( ( (FileViewerActivity) parent ).lightColor );

	            else if( event.getAction() == MotionEvent.ACTION_UP )
		            v.setBackgroundColor( ( (FileViewerActivity) parent ).headerColor );

	            return false;
            }
        }
    }

}
