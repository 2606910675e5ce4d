// Stand-in for the ANT+ plugin library (com.dsi.ant, not served; it drives an ANT radio): see README "Stand-ins in stubs/".
package com.dsi.ant.plugins.antplus.pccbase;

import android.os.Bundle;

import com.dsi.ant.plugins.antplus.pcc.defines.RequestStatus;

/**
 * A pcc that takes commands. A command waits for the device's answer, which its user gives with
 * finishRequest.
 */
public class AntPlusCommonPcc extends AntPluginPcc {
    public String requestName;
    public Bundle requestParams;
    public IRequestFinishedReceiver requestReceiver;

    public interface IRequestFinishedReceiver {
        void onStateChanged(RequestStatus status);
    }

    public void ensureConnected() {
        if (deviceNumber == null || stateReceiver == null) throw new IllegalStateException("not connected");
    }

    public void sendRequest(String name, int command, Bundle params, IRequestFinishedReceiver receiver) {
        requestName = name;
        requestParams = params;
        requestReceiver = receiver;
    }

    public void finishRequest(RequestStatus status) {
        IRequestFinishedReceiver receiver = requestReceiver;
        requestReceiver = null;
        if (receiver != null) receiver.onStateChanged(status);
    }
}
