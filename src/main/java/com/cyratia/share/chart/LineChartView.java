/*
 * Draws each series as a smoothed curve through a thinned subset of its points. The curve is
 * optionally filled down to the plot bottom, gets a marker at the series hover point, and gets red
 * lines at the series minimum and maximum when the selected or highlighted flag is set.
 * Coordinates map through the xMin/xMax, yMin/yMax and margins that the base onDraw sets before
 * calling drawSeries.
 */
package com.cyratia.share.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;

import java.util.ArrayList;

import chart.ChartPoint;
import chart.ChartSeries;

public class LineChartView extends ChartView {

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public final void drawSeries(Canvas canvas, int index) {

        ChartSeries cs = series.get(index);

        int cl = cs.color;
        // seriesIndex is used as the fill colour; zero means no fill.
        int fc = cs.seriesIndex;
        ArrayList<ChartPoint> points = cs.points;
        ArrayList<Point> apnt = new ArrayList<>();

        ChartSeries cs_   = series.get(index);
        int size = cs_.points.size();
        if (size == 0) return;
        Path path = new Path();

        float x = 0, y = 0, oldX = 0, oldY = 0;

        // make level by measured points
        int levl;
        int pu = points.size();
        // The thinning level grows with point count, and only every levl/2-th point is plotted.
        // Example: 600 points give levl 8, so points 0, 4, 8 and so on are used.
        if      ( pu < 256 )  levl = 2;
        else if ( pu < 512 )  levl = 4;
        else if ( pu < 1024 ) levl = 8;
        else if ( pu < 2048 ) levl = 16;
        else if ( pu < 4096 ) levl = 32;
        else                  levl = 64;

        for (int n = 0; n < size; n++) {

            if (n % (levl/2) != 0) continue;

            // Maps data x and y linearly into the plot; y is flipped because canvas y grows
            // downward.
            double xd = plotWidth * (series.get(index).points.get(n).x - xMin) / (xMax-xMin);
            double yd = plotHeight * (series.get(index).points.get(n).y - yMin) / (yMax-yMin);
            x = (float) (xd + leftMargin);
            y = (float) (plotHeight + topMargin - yd);

            if (n == 0) path.moveTo(x, y);
            else {
                // Each segment is two quadratic curves meeting at the x midpoint x1. Their control
                // points hold the old and then the new y, which gives a smooth S-shaped step
                // between points.
                float x1 = (x + oldX) /2;
                path.quadTo((oldX + x1) /2, oldY,  x1, (oldY + y)/2);
                path.quadTo((x + x1) /2, y,  x, y);
            }

            apnt.add(new Point((int)x, (int)y));
            oldX = x;
            oldY = y;
        }

        // draw curve to points
        if (cs.hoverPoint != null) {
            double x2 =  (plotWidth * (cs.hoverPoint.x - xMin) / (xMax-xMin));
            double y2 =  (plotHeight * (cs.hoverPoint.y - yMin) / (yMax-yMin));
            x2 = (float) (x2 + leftMargin);
            y2 = (float) (plotHeight + topMargin - y2);
            canvas.drawLine(oldX, oldY, (float)x2, (float)y2, paint);
            x = (float)x2;
            y = (float)y2;
            path.lineTo(x, y);
        }

        // draw filling of path
        if (fc != 0) {
            // The fill copies the curve, drops to the plot bottom under the last x, runs back to
            // the left margin and closes.
            Path path2 = new Path(path);
            path2.lineTo(x, plotHeight + topMargin);
            path2.lineTo(leftMargin, plotHeight + topMargin);
            path2.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fc);
            canvas.drawPath(path2, paint);
        }

        // draw data to canvas
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        float lw = cs.lineWidth;
        paint.setStrokeWidth(lw);
        paint.setColor(cl);
        canvas.drawPath(path, paint);

        // draw hover point
        if (cs.hoverPoint != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(cl);
            // The marker radius is half the line width plus 4: a filled circle first, then a
            // 2-pixel light-grey ring.
            float dr = lw/2 + 4;
            canvas.drawCircle(x, y, dr, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2);
            paint.setColor(cl);
            paint.setARGB(255, 230, 230, 230);
            canvas.drawCircle(x, y, dr, paint);
        }

        // draw minimum and maximum value lines
        float xmin = leftMargin;
        float xmax = plotWidth;
        // Series minimum and maximum are converted to pixel rows with the same y mapping as the
        // curve.
        float ymin_ = (float)(plotHeight + topMargin - plotHeight*(cs.minValue - yMin)/(yMax-yMin));
        float ymax_ = (float)(plotHeight + topMargin - plotHeight*(cs.maxValue - yMin)/(yMax-yMin));
        paint.setColor(0xFFFF0000);
        paint.setStrokeWidth(2);

        if (cs.selected) canvas.drawLine(xmin, ymin_, xmax, ymin_, paint);
        if (cs.highlighted)      canvas.drawLine(xmin, ymax_, xmax, ymax_, paint);
    }
}
