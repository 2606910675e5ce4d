package app.ant.environment;

import app.plugin.PluginSession;

/**
 * All three constants hold 0, so any two compare equal.
 */
public abstract class AntPluginConstants extends PluginSession {
    public static final int MESSAGE_TYPE_DATA = 0;
    public static final int MESSAGE_TYPE_STATUS = 0;
    public static final int MESSAGE_TYPE_ERROR = 0;
}
