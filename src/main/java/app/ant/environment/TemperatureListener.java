/*
 * Receives a temperature reading as a BigDecimal along with the DataSource it came from.
 */
package app.ant.environment;

import java.math.BigDecimal;

public interface TemperatureListener {
    void onTemperatureReceived(BigDecimal temperature, DataSource source);
}
