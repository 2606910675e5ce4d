/*
 * Fills the same satellite fields of init as the GNSS callback, but from the older GpsStatus
 * listener API. Event codes 1 to 3 (started, stopped, first fix) are only logged. Code 4, a
 * satellite status update, re-reads the status from the location manager and rewrites the arrays
 * from scratch.
 */
package app.handlers;

import android.location.GpsSatellite;
import android.location.GpsStatus;

import com.cyratia.stracks.sTracksActivity;
import com.cyratia.stracks.sTracksInit;

import java.util.Iterator;

public final class GpsStatusListener implements GpsStatus.Listener {
   public final sTracksInit init;

   public GpsStatusListener(sTracksActivity init) {
      this.init = init;
   }

   @Override
   public final void onGpsStatusChanged(int status) {
      int index = 0;

      switch (status) {
         case 1:
            this.init.log("GPS_EVENT: started");
            break;
         case 2:
            this.init.log("GPS_EVENT: stopped");
            break;
         case 3:
            this.init.log("GPS_EVENT: first fix");
            break;
         case 4:
            GpsStatus gpsStatus = this.init.locationManager.getGpsStatus((GpsStatus)null);
            gpsStatus.getMaxSatellites();
            gpsStatus.getTimeToFirstFix();
            Iterable<GpsSatellite> satellites = gpsStatus.getSatellites();
            // Both counters are reset before the scan, so each update reflects only the current
            // satellite list.
            this.init.satelliteCount = 0;
            this.init.satellitesInFix = 0;

            Iterator<GpsSatellite> iterator = satellites.iterator();

            while(iterator.hasNext()) {
               GpsSatellite satellite = iterator.next();
               if (!(satellite.getSnr() < 1.4F)) {
                  if (satellite.usedInFix()) {
                     sTracksInit init = this.init;
                     ++init.satellitesInFix;
                  }

                  // constellation guessed from the PRN range
                  if (satellite.getPrn() <= 32) {
                     this.init.satConstellation[index] = 1;
                  } else if (satellite.getPrn() <= 96) {
                     this.init.satConstellation[index] = 3;
                  } else {
                     this.init.satConstellation[index] = 5;
                  }

                  this.init.satSnr[index] = satellite.getSnr();
                  this.init.satId[index] = satellite.getPrn();
                  this.init.satAzimuth[index] = satellite.getAzimuth();
                  this.init.satElevation[index] = satellite.getElevation();
                  this.init.satUsedInFix[index] = satellite.usedInFix();
                  this.init.satHasAlmanac[index] = satellite.hasAlmanac();
                  this.init.satHasEphemeris[index] = satellite.hasEphemeris();
                  ++index;
                  // Unlike the GNSS version, the cap applies to stored satellites, so weak ones
                  // skipped earlier do not use up the limit. Scanning stops once maxSatellites
                  // entries are filled.
                  if (index == this.init.maxSatellites) {
                     break;
                  }
               }
            }

            this.init.satelliteCount = index;
      }

   }
}
