/*
 * A WebView whose onDraw calls WebView's drawing only while drawContent is true; since that field
 * is final and true, drawing always goes through.
 */
package com.cyratia.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.webkit.WebView;

public class MyWebView extends WebView
{
	public final boolean drawContent = true ;

	@Override
	public void onDraw (Canvas canvas)
	{
		if (drawContent)
			super.onDraw(canvas);
	}

	public MyWebView(Context context, AttributeSet attrs, int defStyle)  {  super(context, attrs, defStyle); }
	public MyWebView(Context context, AttributeSet attrs)               {  super(context, attrs); }
}
