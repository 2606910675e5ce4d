/*
 * Receives one event with timestamp, flag set, value, event count and temperature data state.
 */
package app.ant.environment;

import java.util.EnumSet;

public interface EventListener {
    void onEventReceived(long timestamp, EnumSet flags, int value, long eventCount, TemperatureDataState dataState);
}
