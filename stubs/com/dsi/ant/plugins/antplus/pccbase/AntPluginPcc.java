// Stand-in for the ANT+ plugin library (com.dsi.ant, not served; it drives an ANT radio): see README "Stand-ins in stubs/".
package com.dsi.ant.plugins.antplus.pccbase;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.dsi.ant.plugins.antplus.pcc.defines.DeviceState;
import com.dsi.ant.plugins.antplus.pcc.defines.RequestAccessResult;
import com.dsi.ant.plugins.internal.pluginsipc.AntPluginDeviceDbProvider$DeviceDbDeviceInfo;

import java.util.HashSet;
import java.util.Set;

/**
 * Access to one ANT+ device through the plugin service. Events reach the receivers of the pcc only
 * while subscribed with r(event) and until close().
 */
public class AntPluginPcc {
    public Integer deviceNumber;
    public int deviceState = DeviceState.DEAD.ordinal();
    public AntPluginDeviceDbProvider$DeviceDbDeviceInfo o;
    public IDeviceStateChangeReceiver stateReceiver;
    // the plugin service version this stand-in reports
    public int r = 20208;
    public final Set<Integer> events = new HashSet<>();

    public interface IPluginAccessResultReceiver {
        void onResultReceived(AntPluginPcc pcc, RequestAccessResult result, DeviceState state);
    }

    public interface IDeviceStateChangeReceiver {
        void onDeviceStateChange(DeviceState state);
    }

    // opens the search of the given pcc type and hands back its controller
    public static AsyncScanController open(Context context, Bundle features, AntPluginPcc pcc, AsyncScanController controller) {
        // This only logs and hands the controller back. It binds no service and starts no search,
        // unlike the library, which reaches the plugin service. Devices come only through
        // reportDevice.
        Log.i("AntPluginPcc", "search for " + pcc.getClass().getSimpleName() + " in " + pcc.getServiceIntent());
        return controller;
    }

    public int getDeviceType() {
        return 0;
    }

    public Intent getServiceIntent() {
        return new Intent().setPackage("com.dsi.ant.plugins.antplus");
    }

    // events of a type this pcc does not read are logged and dropped
    public void handleMessage(Message message) {
        Log.i("AntPluginPcc", "event " + message.arg1 + " not handled");
    }

    public int getDeviceNumber() {
        return deviceNumber;
    }

    // subscribe to an event
    public void r(int event) {
        events.add(event);
    }

    // unsubscribe from an event
    public void t(int event) {
        events.remove(event);
    }

    public boolean subscribed(int event) {
        return events.contains(event);
    }

    // the connection to the device is lost
    public void g(String reason) {
        Log.i("AntPluginPcc", reason);
        setState(DeviceState.DEAD);
    }

    public void resumeTracking() {
        setState(DeviceState.TRACKING);
    }

    public void setState(DeviceState state) {
        deviceState = state.ordinal();
        if (stateReceiver != null) stateReceiver.onDeviceStateChange(state);
    }

    // releases the device: nothing more is delivered
    public void close() {
        events.clear();
        stateReceiver = null;
        deviceState = DeviceState.DEAD.ordinal();
    }
}
