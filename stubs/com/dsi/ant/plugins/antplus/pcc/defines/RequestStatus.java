// Stand-in for the ANT+ plugin library (com.dsi.ant, not served; it drives an ANT radio): see README "Stand-ins in stubs/".
package com.dsi.ant.plugins.antplus.pcc.defines;

/** Outcome of a command sent to a connected device. */
public enum RequestStatus {
    SUCCESS, FAILED
}
