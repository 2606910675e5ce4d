/*
 * A horizontal row built entirely in code: a title label, a value label, then minus and plus
 * AutoRepeatButtons. Both buttons send clicks to a PickerClickListener bound to this picker, with
 * 0 for plus and 1 for minus. setValue stores the number and writes it, formatted with the unit,
 * into the value label. getValue parses that label back, and falls back to the field only when the
 * label is blank.
 */
package com.cyratia.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.PickerClickListener;

public class IntegerPicker extends LinearLayout
{
	public int minValue = 0 ;
	public int maxValue = 99 ;
	public String unit = "" ;  public int value = 0 ;

	public AutoRepeatButton minusButton, plusButton ;
	public final int labelTextSize = 17 ;
	public TextView titleView, valueView ;

	/**
	 * Density is not rounded here: at 420 dpi, 96 dp gives 2.625 * 96 + 0.5 = 252.5, cast to 252
	 * px.
	 */
	public int dpToPx (float x) { DisplayMetrics metrics = getResources().getDisplayMetrics() ;  float density = metrics.densityDpi / 160f ;  return((int) (density * x + 0.5)) ; }


	// ==========================================================================
	//
	//   Constructors
    //
	// ==========================================================================

	public IntegerPicker(Context ctx, AttributeSet attrs) { super(ctx, attrs) ;  buildLayout(ctx) ; }
	/**
	 * Both constructors build the children, so the views and buttons exist as soon as construction
	 * returns.
	 */
	public IntegerPicker(Context ctx, AttributeSet attrs, int defStyle)  { super(ctx, attrs, defStyle) ;  buildLayout(ctx) ; }



	// ==========================================================================
	//
	//   Build Layout
    //
	// ==========================================================================

	public void buildLayout(Context ctx)
	{
		setOrientation (HORIZONTAL) ;
		
		// ===== Create sub-elements =====
		
		titleView = new TextView (ctx) ;
		// TextView.setTextSize with one argument takes scaled pixels (sp), so 17 follows the
		// user's font scale.
		titleView.setTextSize (labelTextSize);
		titleView.setSingleLine(true) ;
		valueView = new TextView (ctx) ;
		valueView.setTypeface(Typeface.MONOSPACE);
		valueView.setTextSize (labelTextSize);
		valueView.setSingleLine(true) ;
		

		plusButton = new AutoRepeatButton(ctx) ;
		plusButton.setTypeface (null, Typeface.BOLD);
		plusButton.setTextSize(24) ;
		// Negative padding moves the large glyph up and left inside the square button.
		plusButton.setPadding (-4, -14, 0, 0);
		plusButton.setText (" + ");
		// The second argument tells the shared listener class which button fired: 0 here, 1 for
		// minus.
		plusButton.setOnClickListener(new PickerClickListener(this, 0));
		
		minusButton = new AutoRepeatButton(ctx) ;
		minusButton.setTypeface (null, Typeface.BOLD);
		minusButton.setTextSize(24) ;
		minusButton.setPadding (-4, -14, 0, 0);
		minusButton.setText (" - ");
		minusButton.setOnClickListener(new PickerClickListener(this, 1));
		

		// ===== Layout Parameters =====
			
		LinearLayout.LayoutParams params ;
		params = new LinearLayout.LayoutParams(dpToPx (96), ViewGroup.LayoutParams.WRAP_CONTENT);
		params.leftMargin   = dpToPx (2) ;
		params.rightMargin  = dpToPx (2) ;
		params.topMargin    = dpToPx (2) ;
		titleView.setLayoutParams(params) ;
		
		params = new LinearLayout.LayoutParams(dpToPx (60), ViewGroup.LayoutParams.WRAP_CONTENT);
		params.rightMargin  = dpToPx (2) ;
		params.topMargin    = dpToPx (2) ;
		valueView.setLayoutParams(params) ;
		
		// One params object is shared by both buttons, so each is a 45 dp square with the same top
		// margin.
		params = new LinearLayout.LayoutParams(dpToPx (45), dpToPx (45));
		params.topMargin    = dpToPx (3) ;
		minusButton.setLayoutParams(params) ;
		plusButton.setLayoutParams(params) ;
		
		// ===== Add to parent =====
		
		addView (titleView) ;
		addView (valueView) ;
		addView (minusButton) ;
		addView (plusButton) ;
	}

	
	// ==========================================================================
	//
	//   Get / Set Value
    //
	// ==========================================================================
	
	public int getValue()
	{
		// Reads back the displayed text, not the value field, unless the text is empty; other text
		// that is not a plain number after the unit is removed throws NumberFormatException.
		String t = valueView.getText().toString() ;
		if (!unit.equals(""))  t = t.replace (unit, "") ;
		t = t.trim() ;
		if (t.length() == 0)  return value ;
		int i = Integer.parseInt (t) ;
		return i ;
	}

	public void setValue(int value)
	{
		// No range check is done here against minValue or maxValue.
		this.value = value ;
		// Without a unit the number is right-aligned in four places (7 becomes "   7"); with unit
		// "km" it becomes " 7 km". The default locale is used.
		if (unit.equals(""))
			valueView.setText (String.format ("%4d", this.value)) ;
		else
			valueView.setText (String.format ("%2d %s", this.value, unit)) ;
	}

}
