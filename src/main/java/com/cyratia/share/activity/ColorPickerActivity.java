/*
 * Lets the user pick a color, with Cancel and OK buttons and an optional row of predefined color
 * buttons. ColorPickerView draws a hue strip along its top and a saturation/brightness pane
 * beneath it. Dragging the strip sets the hue. Dragging the pane moves it under a fixed crosshair
 * at its center, and the color under the crosshair becomes the selection. Both drags keep a stored
 * offset plus the live finger position and fold them together on release. The activity reads its
 * title, starting color and predefined colors from intent extras and builds its screen around a
 * ColorPickerPreviewView. updateSelection highlights the predefined button whose RGB matches a
 * given color.
 */
package com.cyratia.share.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyratia.share.compat.Activity;

import java.util.ArrayList;

public class ColorPickerActivity extends Activity {

	public static class ColorPickerView extends View {
		
		public ColorPickerView(Context context, AttributeSet attrs) {
			super(context, attrs);
			init(context);
		}
		
		public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			init(context);
		}

		public ColorPickerView(Context context) {
			super(context);
		}

		/**
		 * hue is in degrees from 0 to 360. The pane is drawn shifted by panX + touchDownX
		 * horizontally and panY + touchDownY vertically.
		 */
		public float   hue                   = 0;
		public int     selectedColor         = 0x0;
		/**
		 * hueRange is the pixel length of one full hue cycle in the strip. onSizeChanged sets it
		 * to the view width.
		 */
		public int     hueRange              = 600;
		public int     stripHeight           = 0;
		public int     width                 = 0;
		public int     height                = 0;
		public float   hueOffset             = 0;
		public float   scrollOffset          = 0;
		public float   panX                  = 0;
		public float   panY                  = 0;
		public float   touchDownX            = 0;
		public float   touchDownY            = 0;
		public boolean draggingHue           = false;
		public Context appContext;
		public Bitmap  gradientBitmap;
		
		public void init(Context context) {
			appContext = context;
			
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			float density = appContext.getResources().getDisplayMetrics().densityDpi;
			// 60dp rounded to pixels, so 120 at 320 dpi.
			stripHeight = (int) ((60 * density) / 160.0f + .5f);
		}
		
		/**
		 * Empty hook, called after setColor and after commitColor, for subclasses to override.
		 */
		public void onColorChanged(int value) {}
		
		public void setColor(int value) {
			selectedColor = value;
			
			float[] hsv = new float[3];
			Color.colorToHSV(value, hsv);
			
			hue      = hsv[0];
			// Puts the hue at the strip's center. The bitmap column for hue h is h * hueRange /
			// 360, and shifting it by hueRange/2 places it under x = hueRange/2. For example, hue
			// 90 with hueRange 400 gives -100 + 200 = 100.
			hueOffset= -hue * hueRange / 360 + hueRange / 2;
			// Inverse of commitColor: saturation 0.75 on a 400-pixel width gives panX -100, which
			// slides the pane left so its 75% column sits under the center.
			panX	 = width * (.5f - hsv[1]);
			panY     = height * (hsv[2] - .5f);
			touchDownX = 0;
			touchDownY = 0;
			
			onColorChanged(selectedColor);
			invalidate();
		}
		
		public void commitColor() {
			// The pane runs white to hue from left to right and white to black from top to bottom,
			// so the fraction under the center gives s and b. An offset of 0 yields 0.5 for both.
			float s = .5f - ((panX + touchDownX)/ (float) width);
			float b = .5f + ((panY + touchDownY)/ (float) height);
			float hsv[] = {hue, s, b};
			// Alpha is forced to opaque.
			selectedColor = Color.HSVToColor(hsv) | 0xff000000;
			onColorChanged(selectedColor);
			
			invalidate();
		}
		
		static public int contrastColor(int color) {
			int lc = 
					Color.red(color) + 
					Color.green(color) +
					Color.blue(color);
			
			// The channel sum ranges from 0 to 765, and anything above 400 counts as light. Yellow
			// (510) gets black text, and pure red (255) gets white.
			if (lc > 400)
				return Color.BLACK;
			
			return Color.WHITE;
		}
		
		@Override
		public void onSizeChanged(int w, int h, int oldw, int oldh) {
			// The pane height excludes the hue strip, and hueRange follows the width so one hue
			// cycle spans the view.
			hueRange = w;
			width    = w;
			height   = h - stripHeight;
			super.onSizeChanged(w, h, oldw, oldh);
		}
		
		@Override
		public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Takes the full size offered in both directions, whatever the spec modes.
			int width  = MeasureSpec.getSize(widthMeasureSpec);
			int height = MeasureSpec.getSize(heightMeasureSpec);
			setMeasuredDimension(width, height);
		}
		
		@Override
		public void onDraw(Canvas canvas) {
			int width  = canvas.getWidth();
			int height = canvas.getHeight();
			
			// Height of the saturation/brightness pane below the strip.
			int b1_size = height - stripHeight;
			
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0xffbbbbbb);
			canvas.drawRect(0,  0, width, height, paint);
			
			// draw the selection gradient
			int     full_color      = Color.HSVToColor(new float[]{hue, 1, 1}) | 0xff000000;
			Shader  linear_vertical = new LinearGradient(0,0, 0,b1_size, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
			Shader  linear_hori     = new LinearGradient(0,0, width,0, Color.WHITE, full_color, Shader.TileMode.CLAMP);
			// Multiplying the vertical white-to-black ramp by the horizontal white-to-hue ramp
			// gives white at top left, the full hue at top right and black along the bottom.
			Shader  linear          = new ComposeShader(linear_vertical, linear_hori, PorterDuff.Mode.MULTIPLY);
			
			canvas.save();
			// The pane moves with the offset, while the crosshair drawn next stays fixed at the
			// pane's center.
			canvas.translate(panX + touchDownX, stripHeight + panY + touchDownY);
			paint.setStyle(Paint.Style.FILL);
			paint.setShader(linear);
			canvas.drawRect(0,  0, width, b1_size, paint);
			paint.setShader(null);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(1);
			paint.setColor(Color.BLACK);
			canvas.drawRect(0, 0, width, b1_size, paint);
			canvas.restore();
			
			// draw selection cross
			float density  = getResources().getDisplayMetrics().densityDpi;
			int   contrast = contrastColor(selectedColor);
			// The circle has a 6dp radius; the four lines run from the circle out to the pane
			// edges.
			float cross_r  = 6 * density / 160;
			float half_w   = width / 2;
			float half_h   = b1_size / 2;
			float x        = half_w + 1;
			float y        = stripHeight + half_h;
			
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(contrast);
			paint.setStrokeWidth(1);
			
			canvas.drawCircle(x, y, cross_r, paint);
			canvas.drawLine(x, y - half_h, x, y - cross_r, paint);
			canvas.drawLine(x, y + cross_r, x, y + half_h, paint);
			canvas.drawLine(x - half_w, y, x - cross_r, y, paint);
			canvas.drawLine(x + cross_r, y, x + half_w, y, paint);
			
			// draw the hue selection gradient, only once as bitmap
			if (gradientBitmap == null) {
				// Two hue cycles wide, so any start within one cycle still covers the visible
				// width; the bitmap is built once, at first draw. Pixel i maps to hue i * 360 /
				// hueRange, wrapped once, so with hueRange 400, i = 500 gives 450 and then 90.
				int w1 = hueRange * 2;
				int h1 = stripHeight;
				gradientBitmap = Bitmap.createBitmap(w1, h1, Bitmap.Config.ARGB_8888);
				Canvas canvas1 = new Canvas(gradientBitmap);
				Paint paint1 = new Paint();
				paint1.setStyle(Paint.Style.STROKE);
				
				paint1.setStrokeWidth(1);
	
				for (int i = 0; i < w1; ++i) {
					float h2 = i * 360.0f / hueRange;
					if (h2 > 360)
						h2 -= 360;
						
					float[] hsv = new float[]{h2, 1, 1};
					paint1.setColor(Color.HSVToColor(hsv) | 0xff000000);
					canvas1.drawLine(i, 0, i, h1, paint1);
				}
			}
			
			float start_x = hueOffset + scrollOffset;
			// Brings the start into [-hueRange, 0], so the bitmap always covers x from 0 to
			// hueRange.
			while (start_x > 0)
				start_x -= hueRange;
			
			while (start_x < -hueRange)
				start_x += hueRange;
			
			canvas.drawBitmap(gradientBitmap, start_x, 0, null);
			
			// draw the centered frame
			paint.setColor(Color.BLACK);
			paint.setStrokeWidth(1.5f  * density / 160);
			// Marks the strip's center, where the selected hue sits.
			canvas.drawLine(x, 0, x, stripHeight, paint);
			paint.setStrokeWidth(1);
			
			// draw border
			canvas.drawRect(0, 0, width, stripHeight, paint);
		}
		

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			int   action = event.getAction();
			float event_x = event.getX();
			float event_y = event.getY();
			
			// Touches in the pane are handled here. Once a hue drag has started, every later event
			// goes to the strip branch, even if the finger moves into the pane.
			if (!draggingHue && (event_y >= stripHeight)) {
				if (action == MotionEvent.ACTION_DOWN) {
					touchDownX = event_x;
					touchDownY = event_y;
					// Subtracting the finger position keeps panX + touchDownX unchanged at
					// touch-down, so the pane doesn't jump.
					panX -= event_x;
					panY -= event_y;
					invalidate();
					return true;
				}
				
				if (action == MotionEvent.ACTION_UP) {
					touchDownX = 0;
					touchDownY = 0;
					// Folds the finger position back into panX and clears it, keeping the same
					// total offset.
					panX += event_x;
					panY += event_y;
					commitColor();
					return true;
				}
				
				if (action == MotionEvent.ACTION_MOVE) {
					touchDownX = event_x;
					touchDownY = event_y;
					
					// Clamps the total offset to half the pane size in each direction, so s and b
					// stay within 0 to 1. A width of 400 limits the horizontal offset to ±200.
					if (panX + event_x > width / 2)
						panX = width / 2 - event_x;

					if (panX + event_x < -width / 2)
						panX = -width / 2 - event_x;
					
					if (panY + event_y > height / 2)
						panY = height / 2 - event_y;

					if (panY + event_y < -height / 2)
						panY = -height / 2 - event_y;
					
					commitColor();
				}
				
				return true;
			}
				
			// scroll the hue range
			if (action == MotionEvent.ACTION_DOWN) {
				draggingHue = true;
				
				// This is the same fold as in the pane: hueOffset + scrollOffset is unchanged at
				// touch-down and at release.
				hueOffset   -= event_x;
				scrollOffset = event_x;
			}
			
			if (action == MotionEvent.ACTION_UP) {
				draggingHue  = false;
				hueOffset   += event_x;
				scrollOffset= 0;
			}
			
			if (action == MotionEvent.ACTION_MOVE) {
				// calculate hue
				scrollOffset = event_x;
				// Finds the hue under the strip's center, wrapped into 0 to width. With width 400
				// and hueOffset + scrollOffset = 300, the result is -100, then 300, which gives
				// hue 270.
				int hueXOffset = (int) (width /2 - (hueOffset + scrollOffset));
				
				while (hueXOffset < 0)
					hueXOffset += width;
				
				while (hueXOffset > width)
					hueXOffset -= width;

				hue = hueXOffset * 360.0f / width;
				commitColor();
			}
			
			return true;
		}
		
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);   // disable the application title
		// Must be set before the dpToPx calls below, which read resources through this field.
		activity = this;
		
		WindowManager wm = (WindowManager) this.getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// Screen width in pixels. Each predefined button gets a quarter of it, so four fit at once
		// and the rest scroll.
		width    = size.x;
		button_height = (int) dpToPx(60);
		dpToPx(65);
		button_width = width / 4;
		
		Bundle extras = getIntent().getExtras();
		title         = extras.getString("title");
		// The starting color defaults to opaque black and param1 to -1 when the extras lack them.
		color         = extras.getInt("color", 0xff000000);
		initial_param = extras.getInt("param1", -1);
		
		if (title == null)
			title = "";
		
		predefined_colors = extras.getIntegerArrayList("predefined");
		// Without a predefined list, the color row is left out below and the button height becomes
		// 65dp.
		if (predefined_colors == null) {
			predefined_colors = new ArrayList<Integer>();
			button_height = (int) dpToPx(65);
			dpToPx(70);
		}
		
		// create the color button views
		LinearLayout allView, subView;
		LinearLayout.LayoutParams params;
		
		previewView = new TextView(activity);
		previewView.setPadding(15, 7, 15, 7);
		previewView.setBackgroundColor(0xff505050);
		previewView.setTextColor(Color.WHITE);
		previewView.setTextSize(19);
		previewView.setTextColor(Color.WHITE);
		previewView.setTypeface(Typeface.MONOSPACE);
		previewView.setOnClickListener(new ClickActionListener(0, this));

		
		cancel    = new Button(activity);
		cancel.setBackgroundColor(0xffa0a0a0);
		cancel.setTextSize(18);
		cancel.setText("Cancel");
		// Negative tags set these buttons apart from the color buttons, whose tags are their
		// indexes from 0.
		cancel.setTag(-1);
		
		ok        = new Button(activity);
		ok.setBackgroundColor(0xffa0a0a0);
		ok.setTextSize(18);
		ok.setText("OK");
		ok.setTag(-2);
		
		gradient = new Button(activity);
		gradient.setBackgroundColor(0xffa0a0a0);
		gradient.setTextSize(18);
		gradient.setText("Gradient2");
		gradient.setTag(-3);
		
		pickerView    = new ColorPickerPreviewView(this, activity);
		ButtonTouchListener l = new ButtonTouchListener(this, 0);
		cancel.setOnTouchListener(l);
		ok.setOnTouchListener(l);
		gradient.setOnTouchListener(l);
		
		// scroll view with color buttons
		groupView = new HorizontalScrollView(activity);
		groupView.setSmoothScrollingEnabled(true);
		groupView.setHorizontalScrollBarEnabled(false);

		subView = new LinearLayout(activity);
		subView.setBackgroundColor(0xff808080);
		
		int number_predefined   = predefined_colors.size();
		buttons = new Button[number_predefined]; 
		
		for (int i = 0; i < number_predefined; ++i) {
			Button button = new Button(activity);
			Integer value = predefined_colors.get(i);
			button.setBackgroundColor(value);
			button.setTextColor(Color.WHITE);
			button.setTextSize(20);
			// Color buttons are labelled from 1 but tagged from 0.
			button.setText(String.format("%d", 1 + i));
			button.setTag(i);
			button.setOnClickListener(new ColorPickerClickListener(this));
			
			params = new LinearLayout.LayoutParams(button_width, button_height);
			params.topMargin = 1;
			params.bottomMargin = 1;
			subView.addView(button, params);
			
			buttons[i] = button;
		}

		groupView.addView(subView);

		// create the final layout
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, button_height);
		params.weight = 1.0f;
		
		allView = new LinearLayout(activity);	
		allView.addView(cancel, params);
		allView.addView(ok, params);
		
		LinearLayout linear = new LinearLayout(activity);		
		linear.setOrientation(LinearLayout.VERTICAL);
		// Vertical stack: the preview text, then the picker taking the remaining height, then the
		// predefined row when it is non-empty, then Cancel and OK.
		linear.addView(previewView);

		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		params.weight = 1;
		linear.addView(pickerView, params);

		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, button_height);
		if (predefined_colors.size() > 0)
			linear.addView(groupView, params);
		linear.addView(allView);
		setContentView(linear);
		if (Build.VERSION.SDK_INT >= 35)
			applyStatusBarInset(linear);

		// refresh the content after a short delay
		findViewById(android.R.id.content).postDelayed(new ColorPickerRefresher(this), 500);
	}
	
	public static void updateSelection(ColorPickerActivity activity, int value) {
		// Only RGB is compared, so alpha differences are ignored.
		value = value & 0xffffff;
		
		for (int i = 0; i < activity.buttons.length; ++i) {
			Button  button = activity.buttons[i];
			
			int color = activity.predefined_colors.get(i) & 0xffffff;
			int text_color = ColorPickerView.contrastColor(color) &  0xffffff;
			
			// The matching button gets opaque bold text, and the others get dimmed text at alpha
			// 0x50. If several match, the last one becomes selectedButton. If none match,
			// selectedButton keeps its earlier value.
			if ((value & 0xffffff) == color) {
				button.setTextColor(text_color | 0xff000000);
				button.setTypeface(null, Typeface.BOLD);
				activity.selectedButton = button;
				
			} else {
				button.setTextColor(text_color | 0x50000000);
				button.setTypeface(null, Typeface.NORMAL);
			}
			
		}
		
		// The runnable is posted only when some button has been selected, and it runs on the UI
		// thread after the current work.
		if (activity.selectedButton != null)
			activity.groupView.post(new DelayedActionRunnable(0, activity));
	}
	
	public int dpToPx(float dp) {
		// Rounds to the nearest pixel: 60dp at 480 dpi gives 180.5, truncated to 180.
		return (int) (activity.getResources().getDisplayMetrics().densityDpi / 160.0f * dp + 0.5);
	}
	
	public ColorPickerActivity activity;
	public String title;

	public ColorPickerPreviewView pickerView;

	public int color;
	public int initial_param;
	public TextView previewView;
	
	public HorizontalScrollView groupView;
	public Button[] buttons;
	public Button selectedButton;
	public ArrayList<Integer> predefined_colors;
	public int button_width;
	public int button_height;
	
	public Button cancel;
	public Button ok;
	public Button gradient;
	public int width;

	
}
