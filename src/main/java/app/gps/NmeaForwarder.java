/*
 * Passes each NMEA message from OnNmeaMessageListener to DataService.handleNmea and ignores the
 * timestamp.
 */
package app.gps;

import android.location.OnNmeaMessageListener;

import com.cyratia.service.DataService;

public final class NmeaForwarder implements OnNmeaMessageListener {

    public final DataService service;


    public NmeaForwarder(DataService service) {
        this.service = service;
    }


    @Override
    public final void onNmeaMessage(String message, long timestamp) {
        service.handleNmea(message);
    }
}
