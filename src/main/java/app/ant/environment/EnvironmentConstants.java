package app.ant.environment;

import app.plugin.SensorPlugin;

/**
 * All three ids hold 0, so any two compare equal.
 */
public abstract class EnvironmentConstants extends SensorPlugin {
    public static final int MESSAGE_ID_ENVIRONMENT = 0;
    public static final int MESSAGE_ID_STATUS = 0;
    public static final int MESSAGE_ID_ERROR = 0;
}
