/*
 * Draws each chart series as vertical filled bars, one bar per point. It uses the plot area and y
 * limits that the base chart's draw pass computes just before it calls drawSeries. Labels are
 * centred between grid lines, so each label sits under its bar.
 */
package com.cyratia.share.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import java.util.ArrayList;

import chart.ChartPoint;
import chart.ChartSeries;

public class BarChartView extends ChartView {

    public BarChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        centerLabels = true;
    }

    public BarChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        centerLabels = true;
    }

    @Override
    public final void drawSeries(Canvas canvas, int index) {

        ChartSeries cs = series.get(index);

        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(cs.lineWidth);
        int cl = cs.color;
        paint.setColor(cl);
        paint.setStyle(Paint.Style.FILL);

        ArrayList<ChartPoint> pList = cs.points;
        int size = pList.size();
        // Each point gets an equal slot of plotWidth/size pixels whatever its x value. For
        // example, a 300-pixel plot with 10 points gives 30-pixel slots.
        float d = plotWidth / size;
        for (int i=0; i<size; i++) {
            ChartPoint cp = pList.get(i);
            // A null entry leaves its slot empty.
            if (cp == null) continue;

            // calculate height of bar
            float yy = (float) (plotHeight * (cp.y - yMin) / (yMax-yMin));
            // The 1-pixel inset on each side leaves a 2-pixel gap between neighbouring bars.
            float x0 = i * d + leftMargin + 1;
            float x1 = x0 + d - 2;
            // Bars grow up from the plot bottom, so the top edge is yy pixels above it.
            float y0 = plotHeight + topMargin - yy;
            float y1 = plotHeight + topMargin - 1;
            // A nonzero point index is used as that bar's colour; zero falls back to the series
            // colour.
            if (cp.index == 0)
                paint.setColor(cl);
            else
                paint.setColor(cp.index);
            canvas.drawRect(x0, y0, x1, y1, paint);
        }
    }
}
