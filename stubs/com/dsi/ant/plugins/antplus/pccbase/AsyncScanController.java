// Stand-in for the ANT+ plugin library (com.dsi.ant, not served; it drives an ANT radio): see README "Stand-ins in stubs/".
package com.dsi.ant.plugins.antplus.pccbase;

import com.dsi.ant.plugins.antplus.pcc.defines.DeviceState;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;

/**
 * A search for devices of one type. It finds nothing by itself: its user (a test, or a try of the
 * app) reports each device with reportDevice, and may end the search with stopSearch.
 */
public class AsyncScanController {
    public IAsyncScanResultReceiver callback;
    public final AntPluginPcc pcc;
    public boolean closed;

    public AsyncScanController(IAsyncScanResultReceiver callback, AntPluginPcc pcc) {
        this.callback = callback;
        this.pcc = pcc;
    }

    public interface IAsyncScanResultReceiver {
        // the search has stopped
        void onSearchStopped(RequestAccessResult result);

        // a device was found
        void onSearchResult(AsyncScanController$AsyncScanResultDeviceInfo info);
    }

    public AsyncScanController$AsyncScanResultDeviceInfo reportDevice(int deviceNumber, String name) {
        AsyncScanController$AsyncScanResultDeviceInfo info = new AsyncScanController$AsyncScanResultDeviceInfo(deviceNumber, name);
        if (!closed) callback.onSearchResult(info);
        return info;
    }

    public void stopSearch(RequestAccessResult result) {
        closed = true;
        callback.onSearchStopped(result);
    }

    // connects this search's pcc to a found device; the readings it is then fed go to the receivers subscribed on it
    public void requestConnect(AsyncScanController$AsyncScanResultDeviceInfo info, AntPluginPcc.IPluginAccessResultReceiver resultReceiver, AntPluginPcc.IDeviceStateChangeReceiver stateReceiver) {
        if (closed || info.b) {
            resultReceiver.onResultReceived(pcc, RequestAccessResult.CHANNEL_NOT_AVAILABLE, DeviceState.DEAD);
            return;
        }
        info.b = true;
        pcc.deviceNumber = info.getAntDeviceNumber();
        pcc.o = info.c;
        pcc.stateReceiver = stateReceiver;
        pcc.deviceState = DeviceState.TRACKING.ordinal();
        resultReceiver.onResultReceived(pcc, RequestAccessResult.SUCCESS, DeviceState.TRACKING);
    }

    public void close() {
        closed = true;
    }
}
