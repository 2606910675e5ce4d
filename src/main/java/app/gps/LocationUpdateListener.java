/*
 * Unless indoor mode is on, checks each location update and stores the accepted fix as
 * service.currentLocation, with its time replaced by DataService.now(). Mock fixes keep their
 * altitude and set service.pressure from it; other fixes have geoidCorrection subtracted from
 * their altitude.
 */
package app.gps;

import android.location.Location;
import android.location.LocationListener;

import com.cyratia.service.DataService;

import java.util.Locale;

public final class LocationUpdateListener implements LocationListener  {

	public final DataService service;

	public LocationUpdateListener(DataService s) {
		this.service = s;
	}

	@Override public final void onLocationChanged(Location location) {
		
		if(this.service.indoorMode) {
			return;
		}
	
		// A longitude or latitude of exactly 0 is rejected as invalid; GPS is marked available
		// only for fixes that pass this test, even if accuracy then rejects them.
		if(location.getLongitude() != 0.0 && location.getLatitude() != 0.0) {

			this.service.setGpsAvailable("onLocationChanged", true);

			float accuracy = location.getAccuracy();

			if(accuracy > this.service.accuracyFilter) {
				// Bad accuracy?

				synchronized(this) {					
					this.service.logTime(String.format(Locale.US, "LOCATION IGNORED (%.1f)", accuracy)); 
					this.service.log(String.format(Locale.US, "lon = %.7f", location.getLongitude())); 
					this.service.log(String.format(Locale.US, "lat = %.7f", location.getLatitude())); 
					this.service.log(String.format(Locale.US, "alt = %.1f", location.getAltitude())); 
				}
				return;
			}

			this.service.gpsCount++;
			location.setTime(DataService.now());

			double alt = location.getAltitude();
			this.service.useGpsAltitude = location.isFromMockProvider();
			
			// Example: alt 0 gives standardPressure itself, and alt 1000 gives about 0.887 times
			// standardPressure.
			if(this.service.useGpsAltitude) {

				// pAlt = p0 * (1 - alt / 44330) ^ 5.255
				double pressure = this.service.standardPressure * Math.pow(1.0 -  alt / 44330, 5.255);
				this.service.pressure = (float) pressure;
				
			} else {
				
				alt -= this.service.geoidCorrection;
				location.setAltitude(alt);
			}
			
			this.service.currentLocation = location;
			return;
		}
				
		this.service.logTime("LOCATION IGNORED (invalid)");
	}

	@Override public final void onProviderDisabled (String provider) {
		this.service.setGpsAvailable(provider, false);
    }

	@Override public final void onProviderEnabled(String provider) {

		String text = provider + " enabled.";
		this.service.logTime(text);
    }
}
