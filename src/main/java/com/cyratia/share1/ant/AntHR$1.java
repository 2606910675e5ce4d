/*
 * Access result receiver for a heart-rate plugin request, holding the scanned device's info and
 * the owning component. On a result it casts the granted plugin to the heart-rate type and reads
 * the result code. A plugin of another type fails that cast with ClassCastException.
 */
package com.cyratia.share1.ant;

import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController$AsyncScanResultDeviceInfo;

import com.dsi.ant.plugins.antplus.pcc.AntPlusHeartRatePcc;
import com.dsi.ant.plugins.antplus.pcc.defines.DeviceState;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;

class AntHR$1 implements AntPluginPcc.IPluginAccessResultReceiver {
    AsyncScanController$AsyncScanResultDeviceInfo deviceInfo;
    AntComponentBase owner;

    @Override
    public final void onResultReceived(final AntPluginPcc plugin, final RequestAccessResult connectReturnCode, final DeviceState sensorState)
    {
        final AntPlusHeartRatePcc simpleHeartRateFinder = (AntPlusHeartRatePcc) plugin;
        connectReturnCode.toString();
        throw null;
    }
}
