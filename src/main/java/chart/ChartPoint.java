/*
 * Mutable point with x and y coordinates and an index, all zero by default.
 */
package chart;

public final class ChartPoint {
    public double x = 0.0D;
    public double y = 0.0D;
    public int index = 0;
}
