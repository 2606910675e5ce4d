// Stand-in for the ANT+ plugin library (com.dsi.ant, not served; it drives an ANT radio): see README "Stand-ins in stubs/".
package com.dsi.ant.plugins.antplus.pcc.defines;

/** Outcome of a search or of a request for access to a found device. */
public enum RequestAccessResult {
    SUCCESS, USER_CANCELLED, CHANNEL_NOT_AVAILABLE, OTHER_FAILURE, SEARCH_TIMEOUT, DEPENDENCY_NOT_INSTALLED, ADAPTER_NOT_DETECTED
}
