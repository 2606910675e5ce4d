// Stand-in for the ANT+ plugin library (com.dsi.ant, not served; it drives an ANT radio): see README "Stand-ins in stubs/".
package com.dsi.ant.plugins.internal.pluginsipc;

/** What the plugin knows of a device: d is its device number, e the name it shows. */
public class AntPluginDeviceDbProvider$DeviceDbDeviceInfo {
    public int a;
    public Long b;
    public Long c;
    public Integer d;
    public String e;
    public Boolean f;
}
