/*
 * Holds a buffered writer together with the last time, a count and a date format.
 */
package app.track2;

import java.io.BufferedWriter;
import java.text.SimpleDateFormat;

public final class WriterState {
    public BufferedWriter writer;
    public long lastTime;
    public int count;
    public SimpleDateFormat dateFormat;
}
