/*
 * Scan result receiver bound to an owning component. It is called with a result code when the
 * search stops, and with the info of each device found, from which the device number is read.
 */
package com.cyratia.share1.ant;

import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController$AsyncScanResultDeviceInfo;

import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;
import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController;

class AntHR$3 implements AsyncScanController.IAsyncScanResultReceiver {
    AntComponentBase owner;

    @Override
    public final void onSearchStopped(final RequestAccessResult resultCode)
    {
        resultCode.toString();
        throw null;
    }

    @Override
    public final void onSearchResult(final AsyncScanController$AsyncScanResultDeviceInfo info)
    {
        final int deviceNum = info.getAntDeviceNumber();
        final String deviceName = info.c.e;
        throw null;
    }
}
