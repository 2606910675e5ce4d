/*
 * Receives broadcasts for DataService: type 0 handles battery intents, and every other type checks
 * connectivity. Wi-Fi and cellular availability are read from the active network's transports. A
 * change in either flag is stored and reported as a "network" device message with "available" or
 * "unavailable". networkAvailable is recomputed on every connectivity broadcast.
 */
package app.gps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.BatteryManager;

import com.cyratia.service.DataService;

public final class StatusReceiver extends BroadcastReceiver {

    public final int          type;
    public final DataService service;


    public StatusReceiver(DataService service, int type) {
        this.type = type;
        this.service = service;
    }


    @Override
    public final void onReceive(Context context, Intent intent) {

        switch (type) {

            case 0: {
                // battery state is read but not evaluated
                float current = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                float total   = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

                break;
            }

            default: {
                boolean wifi = false;
                boolean data = false;

                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                Network active = cm.getActiveNetwork();

                // No active network, or no capabilities for it, leaves both flags false.
                if (active != null) {
                    NetworkCapabilities capabilities = cm.getNetworkCapabilities(active);

                    if (capabilities != null) {
                        wifi = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
                        data = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
                    }
                }

                // Messages go out only on change. Example: Wi-Fi up while both flags were false
                // sends one message, "available" with "wifi", and none for mobile.
                if (wifi != service.wifiAvailable) {
                    String state = wifi ? "available" : "unavailable";
                    service.wifiAvailable = wifi;
                    service.deviceMessage("network", "", state, "wifi");
                }

                if (data != service.mobileAvailable) {
                    String state = data ? "available" : "unavailable";
                    service.mobileAvailable = data;
                    service.deviceMessage("network", "", state, "mobile");
                }

                // networkAvailable is recomputed on every connectivity broadcast, even when
                // neither flag changed.
                service.networkAvailable = service.wifiAvailable || service.mobileAvailable;
                break;
            }
        }
    }
}
