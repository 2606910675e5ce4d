/*
 * A HorizontalScrollView whose scrolling starts switched off. The flag set through setEnabled
 * controls whether touch events reach the superclass's scroll handling and whether the horizontal
 * scrollbar shows.
 */
package com.cyratia.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class MyScrollView extends HorizontalScrollView
{
	/**
	 * Enable/Disable the scroll view
	 */
	
	
	public boolean scrollEnabled = false ;

	  @Override
	  public boolean onInterceptTouchEvent(MotionEvent ev)  {  if (scrollEnabled)  return super.onInterceptTouchEvent(ev) ;  else  return false ; }

	  @Override
	  public boolean onTouchEvent(MotionEvent ev)           {  if (scrollEnabled)  return super.onTouchEvent(ev) ;           else  return false ; }

	  @Override
	  public boolean isEnabled ()                           {  return scrollEnabled; }

	  @Override
	  public void setEnabled(boolean enabled)
	  {
		  scrollEnabled = enabled;
		  setHorizontalScrollBarEnabled(enabled) ;
	  }

	  /**
	   * Both constructors hide the scrollbars and turn off fading, so the horizontal bar stays
	   * visible whenever setEnabled turns it on.
	   */
	  public MyScrollView(Context context, AttributeSet attrs, int defStyle)  { super(context, attrs, defStyle) ; setVerticalScrollBarEnabled(false) ; setHorizontalScrollBarEnabled(false) ; setScrollbarFadingEnabled(false) ; }
	  public MyScrollView(Context context, AttributeSet attrs)                { super(context, attrs) ;          setVerticalScrollBarEnabled(false) ; setHorizontalScrollBarEnabled(false) ; setScrollbarFadingEnabled(false) ; }


}
