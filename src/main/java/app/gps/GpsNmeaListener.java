/*
 * Passes every NMEA sentence from the older GpsStatus listener API to DataService.handleNmea.
 */
package app.gps;

import android.location.GpsStatus;

import com.cyratia.service.DataService;

public final class GpsNmeaListener implements GpsStatus.NmeaListener {

    public final DataService service;


    public GpsNmeaListener(DataService service) {
        this.service = service;
    }


    @Override
    public final void onNmeaReceived(long timestamp, String message) {
        service.handleNmea(message);
    }
}
