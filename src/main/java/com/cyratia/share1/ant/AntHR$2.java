/*
 * Device state change receiver bound to an owning component, called with each new state of a
 * connected device.
 */
package com.cyratia.share1.ant;

import com.dsi.ant.plugins.antplus.pcc.defines.DeviceState;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;

class AntHR$2 implements AntPluginPcc.IDeviceStateChangeReceiver {
    AntComponentBase owner;

    @Override
    public final void onDeviceStateChange(final DeviceState state)
    {
        throw null;
    }
}
