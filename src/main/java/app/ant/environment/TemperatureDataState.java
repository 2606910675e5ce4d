/*
 * Lists temperature data states, each with an integer code; UNRECOGNIZED is -1.
 */
package app.ant.environment;

public enum TemperatureDataState {
    LIVE_DATA(1), INITIAL_VALUE(2), ZERO_DETECTED(3), UNRECOGNIZED(-1);

    public int code;

    TemperatureDataState(int code) {
        this.code = code;
    }
}
