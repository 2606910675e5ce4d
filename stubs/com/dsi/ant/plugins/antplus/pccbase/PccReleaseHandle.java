// Stand-in for the ANT+ plugin library (com.dsi.ant, not served; it drives an ANT radio): see README "Stand-ins in stubs/".
package com.dsi.ant.plugins.antplus.pccbase;

/** Holds the pcc granted to a request: a closed, b result sent, c the pcc, d the lock, e the receiver. */
public class PccReleaseHandle {
    public boolean a;
    public boolean b;
    public AntPluginPcc c;
    public final Object d = new Object();
    public AntPluginPcc.IPluginAccessResultReceiver e;
}
