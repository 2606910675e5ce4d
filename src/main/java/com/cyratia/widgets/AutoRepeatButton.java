/*
 * A Button that installs a MultiTouchListener as its touch listener when constructed and filters
 * clicks through the autoRepeating flag. While the flag is true, performClick runs the normal
 * Button click path and reaches any registered OnClickListener; while it is false, clicks are
 * reported as handled but nothing runs.
 */
package com.cyratia.widgets;

import app.dialog.MultiTouchListener;
import app.dialog.DelayedLayoutRunnable;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class AutoRepeatButton extends Button
{
	public final long initialDelay = 500 ;  // 500
	public final long repeatInterval = 120 ;
	/**
	 * Starts true, so clicks behave normally until something clears the flag.
	 */
	public boolean autoRepeating = true ;
	
	
	/**
	 * Every constructor ends in initButton, so the touch listener is set whether the button is
	 * inflated from XML or created in code.
	 */
	public AutoRepeatButton  (Context context, AttributeSet attrs, int defStyle) { super (context, attrs, defStyle); initButton() ; }
	public AutoRepeatButton  (Context context, AttributeSet attrs) { super (context, attrs); initButton() ; }
	public AutoRepeatButton  (Context context) { super (context); initButton() ; }

	
	// ==========================================================================
	//
	//   I n i t i a l i z a t i o n 
    //
	// ==========================================================================
	

	private void initButton()
	{
		// Replaces any touch listener set earlier, and is itself replaced by any later
		// setOnTouchListener call.
		this.setOnTouchListener(new MultiTouchListener(2, this)) ;
	}

	
	// ==========================================================================
	//
	//   Auto Repeat Functionality
    //
	// ==========================================================================

	
	public final DelayedLayoutRunnable repeater = new DelayedLayoutRunnable(17, this) ;
	
	
	@Override
	public boolean performClick()
	{
		if (!autoRepeating)  // auto repeat disabled => the click is swallowed
			return true ;
		else
			return super.performClick ()  ;
	}

}
