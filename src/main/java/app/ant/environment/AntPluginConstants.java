/*
 * Declares three integer message-type constants, all 0, on an abstract subclass of the ANT plugin
 * base class.
 */
package app.ant.environment;

import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;

public abstract class AntPluginConstants extends AntPluginPcc {
    public static final int MESSAGE_TYPE_DATA = 0;
    public static final int MESSAGE_TYPE_STATUS = 0;
    public static final int MESSAGE_TYPE_ERROR = 0;
}
