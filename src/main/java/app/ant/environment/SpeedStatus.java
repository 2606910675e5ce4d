/*
 * Lists speed status values, each with an integer code; UNRECOGNIZED is -1.
 */
package app.ant.environment;

public enum SpeedStatus {
    NOT_APPLICABLE(0), CURRENT_SPEED_TOO_LOW(1), CURRENT_SPEED_OK(2), UNRECOGNIZED(-1);

    public int code;

    SpeedStatus(int code) {
        this.code = code;
    }
}
