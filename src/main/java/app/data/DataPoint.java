/*
 * Immutable holder that pairs a name and a period number with one double value, all set in the
 * constructor.
 */
package app.data;

/**
 * One named value of a period.
 */
public final class DataPoint {
    public final String name;
    public final int period;
    public final double value;

    public DataPoint(String name, int period, double value) {
        this.name = name;
        this.period = period;
        this.value = value;
    }
}
