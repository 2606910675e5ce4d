/*
 * Sends one command to the tracking server on a background task, over a new connection with a 5000
 * ms timeout. Type 0 prefixes the command with the tracking name and app version, and sets
 * trackingActive on an "ok" or empty reply. Every other type sends the bare command. If the
 * connection fails, nothing is sent or changed.
 */
package app.gps;

import com.cyratia.service.DataService;

import app.dialog.BackgroundTask;
import app.net.ServerConnection;

import java.util.Locale;

public final class TrackingSendTask extends BackgroundTask {

    public final int         type;
    public final DataService service;
    public final String      command;


    public TrackingSendTask(DataService service, String command, int type) {
        super(1);

        this.type = type;
        this.service = service;
        this.command = command;
    }


    @Override public final void run() {
        final String command = this.command;
        final DataService service = this.service;

        switch(type) {
            case 0:
                final ServerConnection con1 = new ServerConnection();
                con1.timeout = 5000;

                if (con1.connect(service.serverHost, service.serverPort)) {
                    // Locale.US keeps a dot as the decimal sign. Example: name "abc" with version
                    // 1.5 and command "start" gives "abc 1.50 start".
                    final String line = String.format(Locale.US,
                            "%s %.2f %s",
                            service.trackingName,
                            service.appVersion,
                            command
                    );

                    con1.send(line);

                    final String response = con1.receive();

                    // The connection is closed on both paths. Only an "ok" or empty reply marks
                    // tracking active, and any other reply is logged.
                    if (response.equals("ok") || response.equals("")) {
                        con1.close();
                        service.trackingActive = true;
                    } else {
                        service.log("send_tracking_cmd: " + response);
                        con1.close();
                    }
                }
                break;
            default:
                final ServerConnection con2 = new ServerConnection();
                con2.timeout = 5000;

                if (con2.connect(service.serverHost, service.serverPort)) {
                    con2.send(command);
                    final String response = con2.receive();

                    // An unexpected reply is only logged, and no state changes.
                    if (!response.equals("ok") && !response.equals("")) {
                        service.log("send_tracking_data: " + response);
                    }
                    con2.close();
                }
                break;
        }
    }
}
