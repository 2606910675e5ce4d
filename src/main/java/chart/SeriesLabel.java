/*
 * Pairs a label's text with its width; both start unset.
 */
package chart;

public final class SeriesLabel {
    public String text;
    public float width;
}
