/*
 * Receives GNSS status callbacks. Start, stop and first fix are only logged, while each satellite
 * update rewrites init's parallel satellite arrays from index 0.
 */
package app.handlers;

import android.location.GnssStatus;

import com.cyratia.stracks.sTracksActivity;
import com.cyratia.stracks.sTracksInit;

public final class GnssStatusListener extends GnssStatus.Callback {
   public final sTracksInit init;

   public GnssStatusListener(sTracksActivity init) {
      super();
      this.init = init;
   }

   public final void onStarted() {
      this.init.log("GPS_EVENT: started");
   }

   public final void onFirstFix(int ttffMillis) {
      sTracksInit init = this.init;
      init.log(init.format("GPS_EVENT: first fix (%d msec)", ttffMillis));
   }

   public final void onStopped() {
      this.init.log("GPS_EVENT: stopped");
   }

   public final void onSatelliteStatusChanged(GnssStatus status) {
      this.init.satellitesInFix = 0;
      // The count is capped at maxSatellites before the loop, so index, which advances only for
      // stored satellites, stays within the arrays. With 40 reported and a cap of 32, only the
      // first 32 are examined.
      int count = status.getSatelliteCount();
      if (count > this.init.maxSatellites) {
         count = this.init.maxSatellites;
      }

      int index = 0;

      int i = 0;
      for(int limit = count; i < limit; ++i) {
         // satellites with a signal below 1.4 dB-Hz are ignored
         if (!(status.getCn0DbHz(i) < 1.4F)) {
            if (status.usedInFix(i)) {
               sTracksInit init = this.init;
               ++init.satellitesInFix;
            }

            this.init.satConstellation[index] = status.getConstellationType(i);
            this.init.satSnr[index] = status.getCn0DbHz(i);
            this.init.satId[index] = status.getSvid(i);
            this.init.satAzimuth[index] = status.getAzimuthDegrees(i);
            this.init.satElevation[index] = status.getElevationDegrees(i);
            this.init.satUsedInFix[index] = status.usedInFix(i);
            this.init.satHasAlmanac[index] = status.hasAlmanacData(i);
            this.init.satHasEphemeris[index] = status.hasEphemerisData(i);
            ++index;
         }
      }

      // satelliteCount is the number of satellites stored, which can be below the capped count
      // when weak signals are skipped. satellitesInFix counts only stored satellites.
      this.init.satelliteCount = index;
   }
}
