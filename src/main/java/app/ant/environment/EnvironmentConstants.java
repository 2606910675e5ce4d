/*
 * Declares three integer message-ID constants, all 0, on an abstract subclass of the ANT plugin
 * base class.
 */
package app.ant.environment;

import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;

public abstract class EnvironmentConstants extends AntPluginPcc {
    public static final int MESSAGE_ID_ENVIRONMENT = 0;
    public static final int MESSAGE_ID_STATUS = 0;
    public static final int MESSAGE_ID_ERROR = 0;
}
