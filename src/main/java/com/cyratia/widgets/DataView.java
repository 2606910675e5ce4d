/*
 * A custom View that paints a display of up to three text fields plus an optional arrow pointer,
 * all from public fields set by the caller. onSizeChanged caches the view size, and onDraw reads
 * that cache together with the fields, so both sizes are 0 until the first layout pass. Text sizes
 * come from the screen density, capped by the view height. The main text is drawn one of four ways
 * depending on its shape: decimal, clock time, two lines split at ';', or plain. Nothing here
 * calls invalidate, so changes to the fields appear only on a later redraw.
 */
package com.cyratia.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import app.handlers.TextUtil;

public class DataView extends View
{
	//  - - -  Construction  - - -

	public final Context context ;
    private final Handler handler = new Handler() ; 

    /**
     * Used only for the main text; the time branch compares it to MONOSPACE by reference to pick
     * the padding width.
     */
    public Typeface typeface = Typeface.MONOSPACE ;


	public  DataView(Context ctx, AttributeSet attrs) { super(ctx, attrs) ; this.context = ctx ; }
	public  DataView(Context ctx, AttributeSet attrs, int defStyle)
	{
		super(ctx, attrs, defStyle);
		this.context = ctx ;
	}



	// - - -  Attributes  - - -

	// Scaling attributes
	public  int textSize = 0 ;	//  view width below which the text is drawn smaller
	public  float scale = 1 ;	//  Scaling factor for the resource font sizes (1 = normal)
	public  float stretch = 1 ;	//  Size factor for the main value
	/**
	 * When true, the main text is anchored at half the width with centre alignment; otherwise it
	 * is right-aligned at 67% of the width.
	 */
	public  boolean centered = false ;
	/**
	 * Set by onSizeChanged; onDraw uses these instead of getWidth/getHeight.
	 */
	public  int viewWidth ;
	public  int viewHeight ;

    // Layout Attributes
	public  int accentColor = Color.rgb (200, 200, 200) ;
	public  int valueColor = Color.WHITE ;
	public  int footerColor = Color.WHITE ;

	public  boolean showPointer = false ;

	// Content Elements
	public  String topText, mainText, bottomText ;
	/**
	 * Example: 1.0 moves the anchor left by one average character width (softw) of the measured
	 * main text.
	 */
	public  double horizontalOffset ; // shift of the main text, in character widths

	// Working variables
	public final Paint paint = new Paint() ;
	/**
	 * A shared scratch rectangle; each getTextBounds call overwrites it, so values are read out
	 * right after measuring.
	 */
	public final Rect textBounds = new Rect() ;

	// - - - - - - - - - - - - - - -
	//  Modifiers
	// - - - - - - - - - - - - - - -


	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Takes the spec sizes whatever the mode, so an UNSPECIFIED spec can give a size of 0.
		int desiredWidth = MeasureSpec.getSize(widthMeasureSpec);
		int desiredHeight = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(desiredWidth, desiredHeight);
	}

	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		viewWidth = w ;
		viewHeight = h ;
		super.onSizeChanged(w, h, oldw, oldh);
	}

	
	// ==========================================================================
	//
	//   Main LCD Views
    //
	// ==========================================================================


	@Override
	protected void onDraw (Canvas canvas)
	{
		// ======= Header and base sizes =======

		DisplayMetrics metrics = context.getResources().getDisplayMetrics() ;
		// The int cast after adding 0.5 rounds to a whole number: 420 dpi gives 2.625 + 0.5 =
		// 3.125, so density is 3.
		float density = (int) (metrics.densityDpi / 160f + 0.5) ;   // px = dp * (densityDpi / 160), rounded
		if (viewWidth < textSize)  density *= 0.9f ;

		density *= scale ;
		// Caps density so text scales with short views: at viewHeight 180 the cap is 2, so the
		// main text becomes at most 92 px at stretch 1.
		if (density > viewHeight / 90f)  density = viewHeight / 90f ;

		// With density 3 and stretch 1 this gives 138 px for the main text, 54 px for the top line
		// and 60 px for the bottom line.
		int sSize = (int) (46 * density * stretch);
		int xSize = (int) (density * 18);  // Upper line text size
		int lSize = (int) (density * 20);

		float baseShift = 0 ;  // vertical shift of the main text base line


		// ======= Draw pointer =======

		if (showPointer)
		{
			float cx = viewWidth / 2;
			paint.setColor (accentColor) ;
			paint.setStyle (Style.FILL) ;
			paint.setAntiAlias (true);

			// Make pointer half the height of the display and 3%
			// as wide as it is long
			float pointerHeight = (float) 0.5 * viewHeight ;
			float pointerWidth  = (float) 0.03 * pointerHeight ;
			float capWidth      = (float) 5.0 * pointerWidth ;

			final Path path = new Path() ;
			{
				path.moveTo(-pointerWidth, 0) ;
				path.lineTo(-pointerWidth, -pointerHeight) ;
				path.lineTo(-capWidth, -pointerHeight) ;
				path.lineTo(0.0f, -(pointerHeight + 1.8f*capWidth)) ;
				path.lineTo(capWidth, -pointerHeight) ;
				path.lineTo(pointerWidth, -pointerHeight) ;
				path.lineTo(pointerWidth, 0) ;
				path.close() ;
			}

			// The path is built around the origin pointing up; translating to the horizontal
			// centre and 85% down puts its base at 170 and its tip at 43 for height 200, and
			// save/restore keeps later text untranslated.
			float cy = (float) 0.85 * viewHeight ;
			canvas.save();  canvas.translate(cx, cy) ;  canvas.drawPath(path, paint) ;  canvas.restore() ;
		}

		// ======= Base Settings =======

		paint.setStyle (Style.FILL) ;
		paint.setAntiAlias (true);


		// ======= Draw top text (if any) =======
		
		if (topText != null)
		{
			// Set Text Properties
			
			paint.setTextSize (xSize);
			paint.setColor (accentColor) ;
			paint.setTypeface (Typeface.DEFAULT);
			paint.setTextAlign (Align.LEFT) ;

			// Draw Text
			paint.getTextBounds(topText.replaceAll(".","H"), 0, topText.length(), textBounds) ;
			float xTopOff = textBounds.width() ;
			float yTopOff = textBounds.height() ;
			// The inset is 6% of the height, capped at 20 px; at height 200 it is 12, giving a
			// baseline of 15 plus the measured height.
			float lowerLeftX = 0.06f * viewHeight ;
			if (lowerLeftX > 20f)  lowerLeftX = 20f ;
			canvas.drawText (topText, lowerLeftX, lowerLeftX*1.25f + yTopOff, paint) ;
		}

		
		// ======= Draw main text value (if any) =======
		
		if (mainText != null)
		{
			// Set Text Properties & Calculate Base Line
			
			float hoff = viewWidth * 0.67f;
			paint.setTextSize (sSize);
			paint.setColor (valueColor) ;
			paint.setTypeface (typeface);

			// Measure text size
			String test = mainText.replaceAll(".","0") ;
			paint.getTextBounds(test, 0, mainText.length(), textBounds) ;
			int swidth = textBounds.width() ;
			int sheight = textBounds.height() ;
			
			// For two-line text a line is about half the measured width and the block is twice as
			// tall.
			if (mainText.indexOf(";") != -1)
			{
				swidth /= 2 ;
				sheight *= 2 ;
			}
			
			// If the value is drawn too wide, reduce the size
			
			if (stretch >= 1 && swidth > viewWidth * 0.90f )
			{
				sSize = (int) (sSize * 0.90 * viewWidth / swidth) ;
				if (sSize < xSize)  sSize = xSize ;
				paint.setTextSize (sSize);
				paint.getTextBounds(test, 0, mainText.length(), textBounds) ;
				swidth = textBounds.width() ;
				sheight = textBounds.height() ;
			}

			// The average character width, used as the unit for offsets and gaps below.
			float softw = (swidth / ((float) mainText.length ())) ;
		  	// Centres the text vertically, then lowers it. Height 200, text height 100 and width
		  	// 500 (not above 3 x 200) give 150 + 18 = 168. baseShift is reused for the bottom
		  	// text.
		  	float sbase = (viewHeight + sheight) / 2 ;
			if (viewWidth > viewHeight * 3)  baseShift = viewHeight * 0.03f ;
			else                             baseShift = viewHeight * 0.09f ;
			sbase += baseShift ;

			if (centered)
			{
				hoff = viewWidth / 2 ;
				paint.setTextAlign(Align.CENTER) ;
			}
			else
			{
				paint.setTextAlign(Align.RIGHT) ;
			}
			// The anchor: the right edge, or the centre when centered, moved left by
			// horizontalOffset character widths.
			float lowerLeftX = (float) (hoff - horizontalOffset * softw) ;
			
			// Draw different kinds of values manually

			// Decimal number
			
			if           (mainText.indexOf(".") != -1 && mainText.length() < 8)
			{
				float sdoty ;
				float sdotx ;
				paint.setTextAlign(Align.LEFT);

				int i = mainText.indexOf(".") ;
				String first = mainText.substring(0,i) ;
				String last = mainText.substring(i+1) ;
				paint.getTextBounds(first, 0, first.length(), textBounds) ;
				float w1 = textBounds.width() ;
				paint.getTextBounds(last, 0, last.length(), textBounds) ;
				float w2 = textBounds.height() ;

				float wdot = 0.7f * softw;
				// Total drawn width: integer part, a gap of 0.7 softw, then the fraction; right
				// alignment is done by hand because the alignment was switched to LEFT.
				float toff = w1 + w2 + wdot ;
				if (centered)
				{
					toff /= 2 ;
				}
				else
				{
					toff -= 0.30f * softw ;
				}

				float tx1 = lowerLeftX - toff ;
				float tx2 = tx1 + w1 + wdot ;

				canvas.drawText (first, tx1, sbase, paint) ;
				canvas.drawText (last, tx2, sbase, paint) ;

				// The dot starts 0.13 softw after the integer part ends (tx1 + w1 + 0.7 softw -
				// 0.57 softw) and is drawn at 64% size inside the gap.
				sdotx = tx2 - 0.570f * softw;
				sdoty = sbase ;
				int iSize = (int) (sSize * 0.64f) ;
				paint.setTextSize (iSize) ;
				canvas.drawText(".", sdotx, sdoty, paint) ;
				// Restores the full size because the paint is shared with later drawing.
				paint.setTextSize (sSize) ;

			}

			// Time
			else if      (mainText.indexOf(":") != -1)
			{
				String hoursText = "" ;
				String minText = "" ;

				// HH:MM
				if (mainText.length() ==5)
				{
					// Trailing spaces on the hours and leading spaces on the minutes leave a gap
					// between the pairs where the smaller colon, raised by 22% of the text height,
					// is drawn at the same anchor.
					hoursText = mainText.substring(0, 2) + "   " ;
					minText = "   " + mainText.substring(3, 5) ;
					if (typeface != Typeface.MONOSPACE)
					{
						hoursText = TextUtil.concatStrings(hoursText, "    ") ;
						minText = TextUtil.concatTwo("    ", minText) ;
					}

					// The two pieces are shifted a quarter character apart in opposite directions,
					// spreading the pairs around the colon.
					float shiftX = softw * 0.25f ;
					canvas.drawText (hoursText, lowerLeftX + shiftX, sbase, paint) ;
					canvas.drawText (minText, lowerLeftX - shiftX, sbase, paint) ;

					int iSize = (int) (sSize * 0.65f) ;
					paint.setTextSize (iSize);
					canvas.drawText (":", lowerLeftX, sbase - sheight * 0.22f, paint) ;
				}

				else
				{
					// HH:MM:SS
					if (mainText.length() ==8)
					{
						String hours = mainText.substring(0, 2) ;
						// The hours, padding and seconds go into one string, and the minutes are
						// drawn separately at the same anchor so they land in the padded gap; the
						// colon string is spaced to match.
						hoursText = TextUtil.newBuilder(typeface == Typeface.MONOSPACE ? TextUtil.concatStrings(hours, "   ") : TextUtil.concatStrings(hours, "       ")).append(mainText.substring(6, 8)).toString() ;
						minText = mainText.substring(3, 5) ;
					}

					// HHH:MM:SS
					if (mainText.length() ==9)
					{
						String hours = mainText.substring(0, 3) ;
						hoursText = TextUtil.newBuilder(typeface == Typeface.MONOSPACE ? TextUtil.concatStrings(hours, "   ") : TextUtil.concatStrings(hours, "       ")).append(mainText.substring(7, 9)).append(" ").toString() ;
						minText = mainText.substring(4, 6) ;
					}

					// For lengths other than 5, 8 or 9, both strings stay empty and only the
					// colons are drawn.
					canvas.drawText (hoursText, lowerLeftX, sbase, paint) ;
					canvas.drawText (minText, lowerLeftX, sbase, paint);
					int iSize = (int) (sSize * 0.63f) ;
					paint.setTextSize (iSize) ;

					if (typeface == Typeface.MONOSPACE)
					{
						canvas.drawText (":   :", lowerLeftX, sbase - sheight * 0.22f, paint) ;
					}
					else
					{
						canvas.drawText (":        :", lowerLeftX, sbase - sheight * 0.22f, paint) ;
					}
				}
				// Restores the full size after the smaller colons.
				paint.setTextSize (sSize);
			}

			// Multiline by ;
			else if (mainText.indexOf(";") != -1)
			{
				String line1, line2 ;
				// Splits at the first ';' only, so "a;b;c" draws "a" above and "b;c" below.
				int i = mainText.indexOf(";") ;
				line1 = mainText.substring(0, i) ;
				line2 = mainText.substring(i + 1) ;
				// Line one sits 0.8 text heights above the shared baseline and line two 0.7 below
				// it.
				canvas.drawText (line1, lowerLeftX, sbase - sheight * 0.80f, paint) ;
				canvas.drawText (line2, lowerLeftX, sbase + sheight * 0.70f, paint) ;
			}

			// Default text
			else
				canvas.drawText (mainText, lowerLeftX, sbase, paint) ;
		}

		
		// ======= Draw bottom text (if any) =======
		
		if (bottomText != null)
		{
			Float fptsize = lSize * 1.00f ;

			// A leading '+' selects a fixed corner placement; the '+' itself is still drawn.
			boolean elideAllOffsets = bottomText.startsWith("+");
			// Set Text Properties
			paint.setColor (footerColor) ;
			paint.setTextAlign(Align.LEFT) ;
			paint.setTypeface (Typeface.DEFAULT);
			paint.setTextSize (fptsize.intValue()) ;

			// Draw text and calculate offset (if necessary)
			int last = bottomText.length() ;
			paint.getTextBounds(bottomText, 0, last, textBounds) ;
			float xoff = viewWidth * 0.73f;
			// Default placement: 73% across and centred vertically, lowered by 1.15 times the main
			// text's shift. The shift stays 0 when mainText is null.
			float yoff = (viewHeight + textBounds.height()) / 2 ;
			yoff += 1.15f * baseShift;
			if (elideAllOffsets)
			{
				// About 11.5 dp per character from the right edge: "+12" at density 3 and width
				// 400 starts at 400 - 3 * 34.5 = 296.5.
				xoff = viewWidth  - last * 11.5f * density ;
				yoff = viewHeight * 0.94f;
			}

			canvas.drawText (bottomText, xoff, yoff, paint) ;
		}
		super.onDraw(canvas) ;
	}

}
