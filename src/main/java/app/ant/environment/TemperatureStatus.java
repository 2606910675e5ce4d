/*
 * Lists temperature status values, each with an integer code from 0 to 3, or -1 for UNRECOGNIZED.
 */
package app.ant.environment;

public enum TemperatureStatus {
    NOT_APPLICABLE(0), CURRENT_TEMPERATURE_TOO_LOW(1), CURRENT_TEMPERATURE_OK(2), CURRENT_TEMPERATURE_TOO_HIGH(3), UNRECOGNIZED(-1);

    public int code;

    TemperatureStatus(int code) {
        this.code = code;
    }
}
