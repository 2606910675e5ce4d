/*
 * Lists reading sources, each with an integer code from 1 to 4, or -1 for UNRECOGNIZED.
 */
package app.ant.environment;

public enum DataSource {
    DATA_SOURCE_PAGE_4(1), DATA_SOURCE_CACHED(2), DATA_SOURCE_AVERAGED(3), HEART_RATE_ZERO_DETECTED(4), UNRECOGNIZED(-1);
    public int code;

    DataSource(int code) {
        this.code = code;
    }
}
