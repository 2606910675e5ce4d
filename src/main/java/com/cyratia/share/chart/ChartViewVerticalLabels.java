/*
 * Draws y-axis labels in a view beside a ChartView. The chart fills labels with texts and baseline
 * positions, sets textSize, then invalidates this view. onDraw paints each text in white,
 * right-aligned 6 pixels inside the right edge. Measuring uses the chart's rule: a positive
 * layout-param size, otherwise the spec size.
 */
package com.cyratia.share.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import chart.SeriesLabel;

public class ChartViewVerticalLabels extends View {

    /**
     * Refreshed from getWidth on every draw.
     */
    public int viewWidth;
    /**
     * Overwritten by the chart with its scaled y-label font size.
     */
    public float textSize = 20;
    public final Paint paint = new Paint();
    public final ArrayList<SeriesLabel> labels = new ArrayList<>();

    public ChartViewVerticalLabels(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChartViewVerticalLabels(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final void onDraw(Canvas canvas) {

        int viewHeight = getHeight();
        viewWidth = getWidth();

        paint.setAntiAlias(true);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.rgb(255, 255, 255));
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTextSize(textSize);

        for (int n=0; n<labels.size(); n++) {
            SeriesLabel twl = labels.get(n);
            // Here SeriesLabel.width carries the baseline y computed by the chart, not a width.
            canvas.drawText(twl.text, viewWidth-6, twl.width, paint);
        }
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // screen sizes
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int chartWidth  = getLayoutParams().width;
        int chartHeight = getLayoutParams().height;

        // A negative layout-param size, such as MATCH_PARENT, falls back to the spec size.
        if (chartWidth <= 0) chartWidth = widthSize;
        if (chartHeight <= 0) chartHeight = heightSize;
        setMeasuredDimension(chartWidth, chartHeight);
    }
}
