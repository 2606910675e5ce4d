// Stand-in for the ANT+ plugin library (com.dsi.ant, not served; it drives an ANT radio): see README "Stand-ins in stubs/".
package com.dsi.ant.plugins.antplus.pcc.defines;

/** State of a connected ANT+ device; a pcc keeps it as the ordinal in deviceState. */
public enum DeviceState {
    DEAD, TRACKING;

    public static DeviceState format(int state) {
        return values()[state];
    }
}
