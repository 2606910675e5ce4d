/*
 * Abstract Android view that holds chart series, collects their points and the overall data range,
 * and then paints the chart. On each draw it lays out the plot area, paints the background,
 * border, grid and axis labels, and calls the subclass drawSeries for each visible series.
 * addPoint scales incoming values and widens the shared data limits. onDraw turns those limits
 * into the xMin/xMax, yMin/yMax and margin fields that drawSeries reads, so those fields only hold
 * current values during and after a draw. Layout size comes from onSizeChanged, and y labels can
 * be handed to a separate label view instead of being drawn here.
 */
package com.cyratia.share.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Locale;

import chart.ChartPoint;
import chart.ChartSeries;
import chart.SeriesLabel;

public abstract class ChartView extends View {

    /**
     * Text colour for both axes' labels.
     */
    public final int labelColor = 0xFFCCCCCC;
    public int axisColor        = 0xFFB0B0B0;

    /**
     * Bottom margin as a fraction of view height; the top margin is 0.3 of the bottom margin.
     */
    public float paddingFraction       = 0.1f;
    /**
     * Left and right margins are fractions of the view height, not the width.
     */
    public float leftMarginFraction    = 0.0f;
    public float rightMarginFraction   = 0.0f;

    /**
     * When true, onDraw adds one extra grid column and shifts the x labels half a column right, so
     * they sit between grid lines.
     */
    public boolean centerLabels = false;

    public final Paint paint = new Paint();
    public final ArrayList<ChartSeries> series = new ArrayList<>();
    public final Display display;
    /**
     * Screen width, read once, sets the label font size to 4% of it.
     */
    public final int screenWidth;

    public int width, height;            // view size
    /**
     * Plot geometry, recomputed at the start of every onDraw and read by drawSeries.
     */
    public float topMargin, bottomMargin, leftMargin, plotWidth, plotHeight;

    /**
     * Caller-supplied labels, overwritten when autoLabels is true. Grid and labels are drawn only
     * if both lists are non-empty or autoLabels is set.
     */
    public final ArrayList<String> xLabels = new ArrayList<>();
    public final ArrayList<String> yLabels = new ArrayList<>();
    public boolean autoLabels   = false;
    /**
     * Used only for default labels and, when auto scaling, as the minimum number of y steps.
     */
    public int xLabelCount      = 10;
    public int yLabelCount      = 8;
    public int yLabelStep       = 1;
    public final int xLabelStep = 1;

    /**
     * When set, y label texts and positions go to this view instead of being drawn on the chart.
     */
    public ChartViewVerticalLabels verticalLabels = null;
    public float xLabelScale = 1;
    public float yLabelScale = 1;

    public boolean autoScaleX = true;
    public boolean autoScaleY = true;
    /**
     * Limits start inverted so the first point sets both ends; max below min later means no data
     * has arrived since the last clear.
     */
    public float yDataMax = Integer.MIN_VALUE, yDataMin = Integer.MAX_VALUE;
    public float xDataMax = Integer.MIN_VALUE, xDataMin = Integer.MAX_VALUE;
    public float yMax, yMin;             // scaled series limits
    public float xMax, xMin;             // scaled series limits

    /**
     * Multipliers applied to every incoming x and y before the value is stored or tracked.
     */
    public double xScale = 1.0, yScale = 1.0;
    /**
     * Zero means the plot area gets no background fill.
     */
    public int backgroundColor = 0;

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
    }

    public ChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
    }

    public abstract void drawSeries(Canvas canvas, int index);

    /** Add data series with attributes. */
    public final void addSeries(float width, int color, int fillColor) {
        // A series is addressed by its position in this list in addPoint, clearSeries and
        // drawSeries.
        ChartSeries s = new ChartSeries(this, color, fillColor, width);
        series.add(s);
        int si = series.size();
    }

    /**
     * Add incoming data
     * @param index: series index (0, 1, ...)
     * @param x: parameter of series
     * @param y: value of series
     * @param marker: point color (0: series color)
     */
    final public void addPoint(int index, double x, double y, int marker) {

        // Scaling happens before range tracking, so all limits and stored points are in scaled
        // units.
        x = x*xScale;
        y = y*yScale;
        if (autoScaleX) {
            if (x > xDataMax) xDataMax = (float)x;
            if (x < xDataMin) xDataMin = (float)x;
        }
        if (autoScaleY) {
            if (y > yDataMax) yDataMax = (float)y;
            if (y < yDataMin) yDataMin = (float)y;
        }

        // The series must already have been added with addSeries, or this lookup throws.
        ChartSeries cs = series.get(index);
        // Rounding to float precision lets the x comparison below match x values stored earlier as
        // floats.
        x = (float)x;
        y = (float)y;

        // calculate max/min
        if (y > cs.maxValue) cs.maxValue = y;
        if (y < cs.minValue) cs.minValue = y;

        ArrayList<ChartPoint> list = cs.points;
        final int pointSize = list.size();
        int last = pointSize-1;

        // if the last point has the same x, only update its value
        if (last >= 0 && list.get(last).x == x) {
            // A repeated x replaces the last point's y instead of appending. For example, adding
            // (5,1) then (5,3) leaves one point at y=3, but the series minValue set above still
            // holds 1.
            list.get(last).y = (float)y;
        }
        else {
            // add new point to end of list
            ChartPoint cp = new ChartPoint();
            cp.x = (float)x;
            cp.y = (float)y;
            // The marker is stored as the point's colour, where 0 means use the series colour.
            cp.index = marker;
            list.add(cp);
            // A hover point, if the series has one, follows the newest appended point.
            if (cs.hoverPoint != null) {
                cs.hoverPoint.x = (float)x;
                cs.hoverPoint.y = (float)y;
            }
        }
    }

    /** Delete all data from series. */
    final public void clearAll() {

        // Each cleared series resets the shared limits again; the end result matches clearing
        // once.
        for (int i=0; i<series.size(); i++)
            clearSeries(i);
    }

    /** Delete data from series. */
    final public void clearSeries(int index) {

        ArrayList<ChartPoint> list = series.get(index).points;
        // Only the points are removed; the series' minValue and maxValue are kept.
        list.clear();

        // The data limits are shared by all series, so clearing one resets them for the whole
        // chart. They grow back only as new points arrive.
        if (autoScaleX) {
            xDataMax = Integer.MIN_VALUE;
            xDataMin = Integer.MAX_VALUE;
            xMin = xMax = 0;
        }
        if (autoScaleY) {
            yDataMax = Integer.MIN_VALUE;
            yDataMin = Integer.MAX_VALUE;
            yMin = yMax = 0;
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {

        // Start from the raw data limits; the auto-label code below may widen the y limits to
        // round steps.
        xMax = xDataMax;
        xMin = xDataMin;
        yMax = yDataMax;
        yMin = yDataMin;

        // compute various dimensions
        leftMargin  = leftMarginFraction * height;
        float rightMargin = rightMarginFraction * height;
        bottomMargin = paddingFraction * height;
        topMargin   = 0.3f * bottomMargin;
        plotHeight  = height - topMargin - bottomMargin;
        plotWidth   = width - leftMargin - rightMargin;

        // fill background
        if (backgroundColor != 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(backgroundColor);
            canvas.drawRect(leftMargin, topMargin, leftMargin + plotWidth, topMargin + plotHeight, paint);
        }

        // draw chart border
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(axisColor);
        paint.setAntiAlias(true);
        canvas.drawRect(leftMargin, topMargin, leftMargin + plotWidth, topMargin + plotHeight, paint);

        // draw grid and labels if labels are given or computed automatically
        boolean findLabels = xLabels.size() > 0 && yLabels.size() > 0 || autoLabels;
        if (findLabels) {

            paint.setAntiAlias(true);
            paint.setStrokeWidth(1);
            paint.setStyle(Paint.Style.FILL);

            // Stays 0 unless labels are centred.
            int xShift = 0;

            // compute automatic axis labels
            if (autoLabels) {

                // x-branch
                xLabels.clear();
                yLabels.clear();

                // no data: draw default labels
                if (xDataMax < xDataMin) {
                    // The default x labels are a blank followed by 1 up to xLabelCount-1.
                    xLabels.add(" ");
                    for (int i = 1; i < xLabelCount; i++) {
                        int it = i*xLabelStep;
                        xLabels.add(""+it);
                    }
                }
                else {
                    // data present: derive labels from the range
                    xMax = xDataMax;
                    xMin = xDataMin;

                    // step of 1, 2.5 or 5 times a power of ten
                    double r = (int)(xDataMax*100);
                    int mul = 1;
                    while (r > 10) {
                        r /= 10;
                        mul *= 10;
                    }
                    if      (r < 2.5) r = 1.0;
                    else if (r < 5.0) r = 2.5;
                    else if (r < 10)  r = 5.0;
                    // rInt is the tick count. Above 15 ticks the count is halved and the step
                    // doubled through dr.
                    int rInt = (int)(xDataMax * 1000 / (mul*r));
                    int dr = 1;
                    if (rInt > 15) {
                        rInt /= 2;
                        dr = 2;
                    }

                    // compute list of labels
                    xLabels.add("");
                    double m = mul * r;
                    for (int j = 1; j < rInt + 1; j++) {

                        // label only every second tick
                        if (j%2 == 1) {
                            xLabels.add("");
                            continue;
                        }
                        double val = j * dr * m;
                        // Values below 100 print as they are; larger values are divided by 1000
                        // with 0, 1 or 2 decimals. Continuing the example of 12, the ticks
                        // j=2,4,...,12 give 2000, 4000, ... and print as "2", "4", ... "12".
                        if      (val < 100.0) xLabels.add(String.format(Locale.US, "%.0f", val));
                        else if ( (int)val%1000 == 0) xLabels.add(String.format(Locale.US, "%.0f", val/1000.0));
                        else if ((int)val%100  == 0) xLabels.add(String.format(Locale.US, "%.1f", val/1000.0));
                        else                         xLabels.add(String.format(Locale.US, "%.2f", val/1000.0));
                    }
                }

                // y-branch
                if (yDataMax < yDataMin) {
                    for (int i = yLabelCount-1; i >= 0; i--) {
                        int it = i*yLabelStep;
                        yLabels.add(""+it);
                    }
                }
                else {
                    // compute positive limits of labels
                    float range = yDataMax - yDataMin;
                    double ss = range / yLabelCount;
                    int stepSize = 1;
                    if      (ss > 250) stepSize = 500;
                    else if (ss > 200) stepSize = 250;
                    else if (ss > 100) stepSize = 200;
                    else if (ss > 50) stepSize = 100;
                    else if (ss > 25) stepSize = 50;
                    else if (ss > 20) stepSize = 25;
                    else if (ss > 10) stepSize = 20;
                    else if (ss > 5)  stepSize = 10;
                    else if (ss > 2)  stepSize = 5;
                    else if (ss > 1)  stepSize = 2;

                    // yMin is cut toward zero to a multiple of the step. If the data minimum lies
                    // within a quarter step above it, one more step is added below. Example:
                    // yDataMin 32 with step 10 gives 30, then 20, because 2 < 2.5.
                    yMin = stepSize * (int)(yDataMin / stepSize);
                    if (autoScaleY && yMin > 0 && (yDataMin - yMin) < stepSize*0.25f)
                        yMin = yMin - stepSize;
                    // This loop has an empty body; it leaves yMax at the first step multiple above
                    // yDataMax. Example: from yMin 20, yDataMax 95 gives 100. The 5-unit gap is
                    // not under 2.5, so no extra step is added.
                    for (yMax = yMin; yMax <= yDataMax; yMax += stepSize);
                    if (autoScaleY && (yMax - yDataMax) < stepSize*0.25f)
                        yMax = yMax + stepSize;
                    // With the example values this gives (100-20)/10 = 8 steps, already equal to
                    // yLabelCount, so the loop below does not run.
                    int count = (int)((yMax-yMin)/stepSize);
                    // Widens the range until it spans yLabelCount steps, lowering yMin only while
                    // it stays non-negative. When both ends move, the inner count++ and the
                    // header's count++ add two steps in one pass.
                    for (;autoScaleY && count < yLabelCount; count++) {
                        if (yMin >= stepSize) {
                            yMin = yMin - stepSize;
                            count++;
                            if (count == yLabelCount) break;
                        }
                        yMax = yMax + stepSize;
                    }
                    // Labels are listed from top to bottom, count+1 in all: 100 down to 20 in the
                    // example. Negative values get a blank label.
                    for (int i = count; i >= 0; i--) {
                        double val = yMin + i*stepSize;
                        if (val >= 0) yLabels.add(String.format(Locale.US, "%.0f", val));
                        else yLabels.add(" ");
                    }
                }
            }

            final float fontSize = screenWidth * 0.04f;

            // draw y-axis labels and grid lines
            final int yLabelCount = yLabels.size();
            if (yLabelCount > 0) {

                // draw labels on y-axis in view
                paint.setTextAlign(Paint.Align.RIGHT);
                paint.setTextSize(fontSize * yLabelScale);
                Rect bounds = new Rect();
                paint.getTextBounds(yLabels.get(0), 0, yLabels.get(0).length(), bounds);
                // bounds.top is negative, so subtracting half of it moves each label down to sit
                // roughly centred on its grid line.
                int nHeight = bounds.top;
                if (verticalLabels != null) {
                    verticalLabels.labels.clear();
                    verticalLabels.textSize = fontSize * yLabelScale;
                }
                // The first label sits on the top edge of the plot and the last on the bottom
                // edge.
                float yDist = plotHeight / (yLabels.size()-1);
                for (int n = 0; n < yLabels.size(); n++) {
                    final String s = yLabels.get(n);
                    final float yPos = topMargin + n*yDist;
                    final float yText = yPos - nHeight/2;
                    if (verticalLabels == null) {
                        paint.setColor(labelColor);
                        paint.setAntiAlias(true);
                        canvas.drawText(s, 0.8f*leftMargin, yText, paint);
                    }
                    else {
                        ArrayList<SeriesLabel> twl = verticalLabels.labels;
                        SeriesLabel twLabel = new SeriesLabel();
                        twLabel.text = s;
                        // The label view reads width as the text baseline y, 2 pixels below the
                        // chart's own text position.
                        twLabel.width = yText + 2;
                        twl.add(twLabel);
                    }

                    paint.setColor(axisColor);
                    paint.setAntiAlias(false);
                    canvas.drawLine(leftMargin, yPos, leftMargin + plotWidth, yPos, paint);
                }
                // Redraw the label view so it picks up the new list.
                if (verticalLabels != null) verticalLabels.invalidate();
            }

            // draw labels on x-axis
            if (xLabels.size() > 0) {
                int xLabelSize = xLabels.size();
                // With centred labels one extra grid line closes the last column; for example, 10
                // labels draw 11 lines over 10 columns.
                int lSize = (centerLabels ? xLabelSize+1: xLabelSize);
                float xDist = plotWidth / (lSize-1);
                if (centerLabels)
                    xShift = (int)(xDist/2 + plotWidth/200);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(xLabelScale * fontSize);

                for (int n = 0; n < lSize; n++) {
                    final float xPos = leftMargin + n * xDist;
                    paint.setColor(axisColor);
                    paint.setAntiAlias(false);
                    canvas.drawLine(xPos, topMargin, xPos, height - bottomMargin, paint);
                    if (n < xLabelSize) {
                        final String s = xLabels.get(n);
                        paint.setColor(labelColor);
                        paint.setAntiAlias(true);
                        // The text baseline sits at 0.3 of the bottom margin above the view's
                        // bottom edge.
                        canvas.drawText(s, xPos + xShift, height - 0.3f * bottomMargin, paint);
                    }
                }
            }
        }

        // now draw series data as curves
        paint.setAntiAlias(true);
        final int ssize = series.size();
        // Drawing in reverse puts series 0 on top of the others.
        for (int n = ssize-1; n >= 0; n--) {
            ChartSeries cs = series.get(n);
            if (cs.visible) drawSeries(canvas, n);
        }
    }

    //=============================================================================
    // Methods
    //=============================================================================

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Positive layout-param sizes win. MATCH_PARENT and WRAP_CONTENT are negative constants,
        // so they fall back to the measure-spec size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // screen sizes
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int chartWidth  = getLayoutParams().width;
        int chartHeight = getLayoutParams().height;

        if (chartWidth <= 0)    chartWidth = widthSize;
        if (chartHeight <= 0)   chartHeight = heightSize;
        setMeasuredDimension(chartWidth, chartHeight);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldW, int oldH) {
        // onDraw bases all its layout on these stored values.
        width   = w;
        height  = h;
        super.onSizeChanged(w, h, oldW, oldH);
    }

    @Override
    public final void setBackgroundColor(int color) {
        // Stores the colour only for the plot-area fill; the View's own background is not changed.
        backgroundColor = color;
    }
}
