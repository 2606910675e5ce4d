/*
 * Holds one plotted series: its points, drawing style, visibility and selection flags, and a value
 * range. The constructor sets the color, index and line width, clears the hover point and inverts
 * the range.
 */
package chart;

import com.cyratia.share.chart.ChartView;

import java.util.ArrayList;

public final class ChartSeries {
    public int color = 0xff0077cc;
    public int seriesIndex = 0;
    public float lineWidth = 3.0f;
    public boolean visible = true;
    public boolean selected = false;
    public boolean highlighted = false;
    /**
     * Only the reference is final; points are added and removed in place.
     */
    public final ArrayList<ChartPoint> points = new ArrayList<>();

    public ChartPoint hoverPoint;
    public double minValue, maxValue;

    public ChartSeries(ChartView view, int color, int seriesIndex, float lineWidth)
    {
        super();
        this.color = color;
        this.seriesIndex = seriesIndex;
        this.lineWidth = lineWidth;
        hoverPoint = null;
        // start with an empty range so the first value sets both bounds
        minValue = Integer.MAX_VALUE;
        maxValue = Integer.MIN_VALUE;
    }

}
