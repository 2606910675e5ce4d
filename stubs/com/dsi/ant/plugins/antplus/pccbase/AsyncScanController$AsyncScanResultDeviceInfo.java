// Stand-in for the ANT+ plugin library (com.dsi.ant, not served; it drives an ANT radio): see README "Stand-ins in stubs/".
package com.dsi.ant.plugins.antplus.pccbase;

import android.os.Parcel;

import com.dsi.ant.plugins.internal.pluginsipc.AntPluginDeviceDbProvider$DeviceDbDeviceInfo;

/** A device found by a search: c describes it, b is set once a pcc is connected to it. */
public class AsyncScanController$AsyncScanResultDeviceInfo {
    public boolean b;
    public final AntPluginDeviceDbProvider$DeviceDbDeviceInfo c = new AntPluginDeviceDbProvider$DeviceDbDeviceInfo();

    public AsyncScanController$AsyncScanResultDeviceInfo(int deviceNumber, String name) {
        c.d = deviceNumber;
        c.e = name;
    }

    public AsyncScanController$AsyncScanResultDeviceInfo(Parcel in) {
        this(in.readInt(), in.readString());
        b = in.readInt() != 0;
    }

    // the device number
    public int getAntDeviceNumber() {
        return c.d;
    }
}
