// Stand-in for the ANT+ plugin library (com.dsi.ant, not served; it drives an ANT radio): see README "Stand-ins in stubs/".
package com.dsi.ant.plugins.antplus.pcc.controls.pccbase;

import android.os.Parcel;

/** A record the plugin sends in a Parcel; no job of the app reads its fields, so none are kept. */
public class AntPlusBaseRemoteControlPcc$ControlDeviceCapabilities {
    public AntPlusBaseRemoteControlPcc$ControlDeviceCapabilities(Parcel in) {
    }
}
