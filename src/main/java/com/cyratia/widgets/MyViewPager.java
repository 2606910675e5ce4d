/*
 * A ViewPager whose swiping can be switched off. It saves an empty Bundle as its state and records
 * the last scroll offset in pixels. When its height changes it tells the sTracksLayout held in
 * layoutHolder.target: it logs the change, stores the new height there and refreshes each page
 * view that exists.
 */
package com.cyratia.widgets;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.cyratia.share1.ant.AssetHolder;
import com.cyratia.stracks.sTracksLayout;

public class MyViewPager extends ViewPager
{
	/**
	 * Enable/Disable the ViewPager
	 */
	
	
	public boolean swipeEnabled = true ;
	public int scrollPixels ;

	// Holder of the layout whose pages are refreshed on size changes
	public AssetHolder layoutHolder ;
	   
	/**
	 * With swipeEnabled false, the pager neither intercepts nor consumes touches, so children and
	 * parents receive them unchanged.
	 */
	@Override public boolean onInterceptTouchEvent(MotionEvent ev)  {  if (swipeEnabled)  return super.onInterceptTouchEvent(ev) ;  else  return false ; }
	@Override public boolean onTouchEvent(MotionEvent ev)           {  if (swipeEnabled)  return super.onTouchEvent(ev) ;           else  return false ; }
	@Override public boolean isEnabled ()                           {  return swipeEnabled; }
	@Override public void setEnabled(boolean enabled)               {  swipeEnabled = enabled; }

	/**
	 * The superclass state is computed and then discarded; an empty Bundle is saved in its place.
	 */
	@Override public Parcelable onSaveInstanceState()            {	super.onSaveInstanceState() ;  return new Bundle() ; }


	// ==========================================================================
	//
	//   Refresh the page when the view is resized
    //
	// ==========================================================================


	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		if (layoutHolder != null)
		{
			// Assumes the holder's target is an sTracksLayout; any other type throws
			// ClassCastException here.
			sTracksLayout asTracks = (sTracksLayout)layoutHolder.target ;
			asTracks.writeLog("") ;
			String s = asTracks.format("VIEWPAGER HEIGHT: %d ---> %d", oldh, h) ;
			asTracks.writeLog(s);

			// Pages are refreshed only when the height differs from the stored one, so width-only
			// changes trigger no refresh; null page slots are skipped.
			if (h != asTracks.viewPagerHeight)
			{
				asTracks.viewPagerHeight = h ;
				for (int i = 0; i < asTracks.pageViews.length; i++)
					if (asTracks.pageViews[i] != null)
						asTracks.updatePage(i);
			}
		}
	}


	public MyViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}


	@Override
	protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels2)
	{
		// Keeps the last scroll offset in pixels before passing it on.
		scrollPixels = positionOffsetPixels2 ;
		super.onPageScrolled(position, positionOffset, positionOffsetPixels2);
	}

}
