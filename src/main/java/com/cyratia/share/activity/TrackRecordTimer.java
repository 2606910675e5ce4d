/*
 * One-second countdown timer with two roles, chosen by the constructor. For an activity it counts
 * down totalTime and then finishes it, and its ticks do nothing. For the tracking service it runs
 * for 100,000,000 ms. While the service is backgroundActive, each tick takes the service's current
 * fix and derives SRTM3 and averaged GPS altitudes, heading, barometer calibration and position on
 * a loaded course. It then broadcasts the results, appends a track line while a writer is open and
 * plays distance, ascent and heart-rate notices. All state is read from and written back to the
 * DataService fields, so tick order matters: each tick builds on the values the previous one
 * stored.
 */
package com.cyratia.share.activity;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ContextWrapper;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.CountDownTimer;

import app.gps.BleSensorSession;
import app.gps.DelayedCommandTask;
import app.gps.LocationBatch;
import app.gps.TrackPoint;
import app.handlers.Srtm3Loader;

import com.cyratia.service.DataService;
import com.cyratia.share.bluetooth.BluetoothLeService;
import com.cyratia.share1.ant.TrackElevation;

import compat.LocationSink;

import java.util.Locale;

public final class TrackRecordTimer extends CountDownTimer {

	/**
	 * 0 for the activity countdown, 1 for the service tracking loop. onFinish and onTick cast
	 * context based on this value.
	 */
	public final int mode;
	public final ContextWrapper context;

	public TrackRecordTimer( ToastActivity context, long totalTime ) {
		super(totalTime, 1000);
		this.mode = 0;
		this.context = context;
	}

	public TrackRecordTimer( DataService service ) {
		// 100,000,000 ms is about 27.8 hours of one-second ticks. In mode 1 onFinish does nothing,
		// so ticking simply stops after that.
		super(100000000L, 1000);
		this.mode = 1;
		this.context = service;
	}

	@Override
	public void onFinish() {
		// Only mode 0 reacts to the end of the countdown.
		switch( mode ) {
			case 0 : {
				((ToastActivity) context).finish();
				break;
			}
		}
	}

	@SuppressWarnings( "UnnecessaryLocalVariable" )
	@Override
	public void onTick( long millisUntilFinished ) {

		switch( mode ) {

			case 0 : {
				onTickDelay( millisUntilFinished );
				break;
			}

			default : {

				long now;
				double lon;
				double lat;
				double alt;
				float speed;
				float acc;
				// -9999 marks "no value", the same value that getAltitude returns when it has no
				// data. Any of these left unset are broadcast as -9999.
				double altGPS = -9999;
				double altSRTM3 = -9999;
				double distSRTM3 = -9999;
				double distHome = -9999;
				double distWaypoint = -9999;
				double altBaro;
				ContextWrapper context = this.context;
				// A fresh intent is built each tick. It is only broadcast when a location exists
				// and the SRTM3 wait below does not break out.
				Intent intent = new Intent( "STRACKS_UPDATE_TRACKPOINT" );

				DataService ds = (DataService) context;
				// While the service is in the background-inactive state, the whole tick is
				// skipped, including the timerCount increment.
				if( ds.backgroundActive ) {

					// Update Course Location
					if( ds.indoorMode && ds.indoorSpeed > 0 ) {
						// Indoor mode advances the simulated distance by indoorSpeed on every
						// one-second tick.
						ds.updateIndoorLocation( ds.sensorDistance + ds.indoorSpeed, ds.indoorSpeed );
					}

					Location location = ds.currentLocation;
					// The label lets the SRTM3 wait skip the rest of the location work. The
					// notification update and sensor read after the block still run.
					processLocation:
					if( location != null ) {

						ds.currentTime = DataService.now();
						now = ds.currentTime;
						intent.putExtra( "time", now );

						// Get SRTM Altitude

						ds.srtm3.downloadEnabled = ds.networkAvailable;

						// Get Current Altitude
						if( ds.useSrtm3 && ++ds.srtm3Retries <= 10 ) {

							// While tiles are missing, location processing is skipped for up to 10
							// ticks. On the 10th failure a timeout is logged, and from the 11th
							// tick the pre-increment makes the condition false, so processing goes
							// ahead without SRTM3. A success sets the counter to 10, so later
							// ticks pass straight by.
							double altTest = ds.srtm3.getAltitude( location.getLatitude(), location.getLongitude() );
							if( altTest == -9999 ) {

								if( ds.srtm3Retries == 10 ) {
									ds.log( "" );
									ds.logTime( String.format( Locale.US, "SRTM3: timeout (%d)", ds.srtm3Retries ) );
								}

								break processLocation;
							}
							else {
								ds.log( "" );
								ds.logTime( String.format( Locale.US, "SRTM3: ok (%d)", ds.srtm3Retries ) );
								ds.srtm3Retries = 10;
							}
						}

						lon = location.getLongitude();
						lat = location.getLatitude();
						alt = location.getAltitude();
						speed = location.getSpeed();
						acc = location.getAccuracy();

						// LocationSink.record is only called on API level 26 and above.
						if( Build.VERSION.SDK_INT >= 26 ) {
							LocationSink.record( location );
						}


						// Find nearest waypoint
						if( location != ds.lastLocation &&
							ds.nearestWaypoint == null &&
							ds.waypointSearchCount < 5 &&
							acc < ds.waypointRadius ) {

							// The search runs only for a fix that is a new object, while no
							// waypoint is known, fewer than 5 searches have been counted, and
							// accuracy is tighter than the waypoint radius.
							ds.findWaypoint( location, ds.waypointRadius );
						}

						if( ds.restoredLocation != null )
							distHome = ds.restoredLocation.distanceTo( location );


						// Distance to nearest waypoint, used for barometer calibration
						if( ds.nearestWaypoint != null )
							distWaypoint = ds.nearestWaypoint.distanceTo( location );

						// Get bearing
						if( ds.lastTrackLocation != null && location != ds.lastTrackLocation ) {

							// The bearing is unwrapped relative to the old heading, and the
							// heading only moves, by half the difference, when they differ by more
							// than 15 degrees. Example: old heading 350 and bearing 40 unwrap to
							// 400. The difference of 50 gives 375, which wraps to 15.
							float bearTest = ds.lastTrackLocation.bearingTo( location );
							float bearOld = ds.heading;
							if( bearTest - bearOld > 180 )
								bearTest = bearTest - 360;
							if( bearTest - bearOld < -180 )
								bearTest = bearTest + 360;

							if( Math.abs( bearTest - bearOld ) > 15 )
								ds.heading = bearOld + ( bearTest - bearOld ) / 2;

							if( ds.heading < 0 )
								ds.heading = ds.heading + 360;
							else if( ds.heading > 360 )
								ds.heading = ds.heading - 360;
						}
						// The raw fix speed, not the averaged value computed below.
						ds.speed = location.getSpeed();


						if( ds.useSrtm3 ) {

							// Get current location's altitude
							Srtm3Loader sl = ds.srtm3;

							double newAltTest = sl.getAltitude( location.getLatitude(), location.getLongitude() );
							if( newAltTest != -9999 ) {

								// Add altitude to last average and shift list
								int circIdx = sl.counter % sl.scratch.length;
								// lastValue keeps the running sum of the scratch ring. The slot's
								// old value is subtracted before it is overwritten, so no
								// re-summing is needed. Until the ring is full the sum is divided
								// by the sample count. Example with 3 samples of 100, 102 and 104:
								// the sum is 306 and the average is 102.
								sl.lastValue = sl.lastValue - sl.scratch[circIdx] + newAltTest;
								sl.scratch[circIdx] = newAltTest;
								sl.counter++;

								// Calculate new average
								if( sl.counter < sl.scratch.length )
									sl.noDataValue = sl.lastValue / sl.counter;
								else
									sl.noDataValue = sl.lastValue / sl.scratch.length;
							}

							if( sl.noDataValue < -1000 )
								sl.log( String.format( "SRTM3 UPDATE: alt_avg = %.2f", sl.noDataValue ) );

							// If this tick's lookup failed, the previous average is reused.
							altSRTM3 = sl.noDataValue;

							// The distance to the rounded reference point later decides whether
							// SRTM3 is close enough to calibrate the barometer.
							distSRTM3 = location.distanceTo( Srtm3Loader.roundLocation( location ) );
							ds.referenceLocation = Srtm3Loader.roundLocation( location );
						}


						// Same location as before: use its altitude directly
						if( location == ds.lastLocation ) {
							// A reference-equal fix means no new position arrived, so the raw
							// altitude is used without touching the ring buffer.
							altGPS = alt;
						}
						else {
							// Add location to the ring buffer
							LocationBatch lb = ds.locationBatch;
							final int numAltitude = 8;
							final int numSpeed = 4;

							// Determine average altitude
							double altSum = 0;
							// The ring has 32 slots at index (count-1) mod 32. The altitude is the
							// mean of the last min(count, 8) fixes. Example: at count 40 the slots
							// read are 7 down to 0.
							int altCounter = lb.count + 1;
							lb.count++;
							lb.locations[( altCounter - 1 ) % 32] = location;
							int altIter = altCounter < numAltitude ? altCounter : numAltitude;
							for( int i = 0; i < altIter; i++ )
								altSum += lb.locations[( altCounter - i - 1 ) % 32].getAltitude();
							lb.altitude = (float) ( altSum / altIter );

							// Sum recent speeds (result not used)
							float spdSum = 0;
							int spdIter = lb.count < numSpeed ? lb.count : numSpeed;
							for( int i = 0; i < spdIter; i++ )
								spdSum += lb.locations[( lb.count - i - 1 ) % 32].getSpeed();

							altGPS = ds.locationBatch.altitude;
						}


						// Calibration prefers a newly reached waypoint within its radius. Next
						// comes SRTM3: first as soon as there is a new fix, later only within
						// srtm3CalibrationDist of the reference point. GPS altitude is used only
						// if nothing has been calibrated yet.
						if( ds.gpsCount > 0 && ds.useBarometer && ds.pressure > 0 ) {

							Location loc = ds.nearestWaypoint;
							if( loc != null && ds.lastCalibrationLocation != loc && distWaypoint < ds.waypointRadius ) {

								ds.calibrate( ds.nearestWaypointName, loc.getAltitude(), ds.nearestWaypoint, distWaypoint, acc );
							}
							else if( altSRTM3 != -9999 && ds.currentLocation != ds.lastLocation ) {

								if( ds.lastCalibrationLocation == null )
									ds.calibrate( "SRTM3", altSRTM3, ds.currentLocation, 0, acc );

								else if( distSRTM3 < ds.srtm3CalibrationDist )
									ds.calibrate( "SRTM3", altSRTM3, ds.referenceLocation, distSRTM3, acc );
							}
							else if( ds.calibrationCount == 0 ) {

								ds.calibrate( "GPS", altGPS, null, 0, acc );
							}
						}


						// Update on Course State if Course Mode
						if( ds.course != null && !ds.indoorMode ) {

							long t1 = System.currentTimeMillis();

							TrackElevation etc = ds.course;
							final int idx = ds.courseIndex;
							final double limit = ds.courseOnTrackDistance;
							final int window = 5;
							// The matcher first scans forward from the last course index (a
							// negative index counts as 0) through 5 points and takes the first one
							// within the on-track limit.
							int iFound = -1;

							// Find closest track waypoint within limit
							for( int j = idx < 0 ? 0 : idx, i = 0; i < window; i++ ) {

								if( j + i < ( (TrackPoint[]) etc.data ).length ) {

									Location sp = ( (TrackPoint[]) etc.data )[j + i].location;
									double dist = location.distanceTo( sp );
									if( dist < limit ) {
										iFound = j + i;
										break;
									}
								}
							}
							// Without a forward match, up to 4 points behind the last index are
							// tried.
							if( iFound == -1 ) {

								for( int j = idx < 0 ? 0 : idx, i = 1; i < window; i++ ) {

									if( j - i >= 0 ) {

										Location sp = ( (TrackPoint[]) etc.data )[j - i].location;
										double dist = location.distanceTo( sp );
										if( dist < limit ) {
											iFound = j - i;
											break;
										}
									}
								}
							}


							// As a last resort the whole track is scanned: the first point within
							// the limit wins, otherwise the nearest point overall.
							if( iFound == -1 ) {

								// If no match, use closest track for whole track
								double closest = Double.MAX_VALUE;
								int iClosest = -1;

								for( int i = 0, len = ( (TrackPoint[]) etc.data ).length; i < len; i++ ) {

									Location sp = ( (TrackPoint[]) etc.data )[i].location;
									double dist = sp.distanceTo( location );

									if( dist < limit ) {
										iClosest = i;
										break;
									}
									else {
										if( dist < closest ) {
											closest = dist;
											iClosest = i;
										}
									}
								}
								iFound = iClosest;
							}

							// Determine course location
							Location cLoc = ( (TrackPoint[]) etc.data )[iFound].location;
							double cForwardDistanceNow = location.distanceTo( cLoc );

							Location cLocFinal = new Location( "gps" );
							cLocFinal.setLongitude( cLoc.getLongitude() );
							cLocFinal.setLatitude( cLoc.getLatitude() );


							// Check in both directions
							for( int d = -1; d <= 1; d += 2 ) {

								if( iFound + d >= 0 && iFound + d < ( (TrackPoint[]) etc.data ).length - 1 ) {

									Location cLi = etc.getLocation( iFound + d );
									double dx = cLoc.distanceTo( cLi );

									double cLiLongitude = cLi.getLongitude();
									double cLiLatitude = cLi.getLatitude();
									double cLongitudeNow = cLoc.getLongitude();
									double cLatitudeNow = cLoc.getLatitude();

									double step = 5;
									// The segment is split into dx/5 parts. Example: dx = 23 m
									// gives 4 inserted points and steps of one fifth of the
									// segment. Because of the pre-step and the pre-decrement, the
									// points tested are 2, 3 and 4 steps out. The walk stops at
									// the first point that is not closer.
									int insertPoints = (int) ( dx / step );

									double dLongitude = ( cLiLongitude - cLongitudeNow ) / ( insertPoints + 1 );
									double dLatitude = ( cLiLatitude - cLatitudeNow ) / ( insertPoints + 1 );

									cLongitudeNow += dLongitude;
									cLatitudeNow += dLatitude;

									while( --insertPoints > 0 ) {

										cLongitudeNow += dLongitude;
										cLatitudeNow += dLatitude;

										// Compute forward distance to this course point
										final double RADIUS = 6371000;
										double a1 = cLongitudeNow * ( Math.PI / 180.0 );
										double a2 = cLatitudeNow * ( Math.PI / 180.0 );
										double b1 = location.getLongitude() * ( Math.PI / 180.0 );
										double b2 = location.getLatitude() * ( Math.PI / 180.0 );

										// Great-circle distance by the spherical law of cosines on
										// a sphere of radius 6371000 m. t is clamped because
										// rounding can push it slightly outside [-1, 1], where
										// acos returns NaN.
										double t = Math.sin( a2 ) * Math.sin( b2 ) +
											Math.cos( a2 ) * Math.cos( b2 ) * Math.cos( b1 - a1 );
										if( t > 1 )
											t = 1;
										if( t < -1 )
											t = -1;
										t = Math.acos( t );
										double cForwardDistanceTest = RADIUS * t;

										if( cForwardDistanceTest < cForwardDistanceNow ) {
											cForwardDistanceNow = cForwardDistanceTest;
											cLocFinal.setLongitude( cLongitudeNow );
											cLocFinal.setLatitude( cLatitudeNow );
										}
										else {
											break;
										}
									}
								}
							}
							ds.courseLocation = cLocFinal;

							// Compute off course
							final double cClosestDistance = location.distanceTo( ds.courseLocation );

							ds.courseIndex = iFound;

							ds.courseClosestDist = cClosestDistance;

							// Each tick at or beyond courseMaxDistance adds a miss, and only the
							// first 4 are logged. Coming within courseOnTrackDistance resets the
							// count. Between the two thresholds the count is left unchanged.
							if( cClosestDistance >= ds.courseMaxDistance ) {

								ds.courseMisses += 1;
								if( ds.courseMisses <= 4 )
									ds.logTime( String.format( Locale.US, "Off Course %d  p = %d  d = %.1f", ds.courseMisses, iFound, cClosestDistance ) );
							}
							if( cClosestDistance <= ds.courseOnTrackDistance ) {

								if( ds.courseMisses > 0 ) {

									ds.logTime( String.format( Locale.US, "On Course %d  p = %d  d = %.1f", ds.courseMisses, iFound, cClosestDistance ) );
									ds.courseMisses = 0;
								}
							}

							// On-Course Found/Lost Signaling
							if( ds.onCourse ) {

								// Course state uses hysteresis. It is lost once misses reach
								// courseSearchRange, and found again only when misses are back to
								// 0. A sound URI of "tts" is replaced by spoken text in German or
								// English.
								if( ds.courseMisses >= ds.courseSearchRange ) {

									ds.log( String.format( Locale.US, "COURSE LOST  %.2f km", ds.totalDistance / 1000 ) );
									ds.onCourse = false;
									String uri = ds.soundUris[15];
									if( uri.equals( "tts" ) ) {
										if( ds.language.equals( "Deutsch" ) )
											uri = "tts:Warnung:Abweichung vom Kurs";
										else
											uri = "tts:Warning:Course lost";
									}
									ds.playSound( uri );
								}
							}
							else {

								if( ds.courseMisses == 0 ) {

									ds.log( String.format( Locale.US, "COURSE FOUND  %.2f km ", ds.totalDistance / 1000 ) );
									ds.onCourse = true;
									String uri = ds.soundUris[14];
									if( uri.equals( "tts" ) ) {
										if( ds.language.equals( "Deutsch" ) )
											uri = "tts:Hinweis:Kurs gefunden";
										else
											uri = "tts:Notice:Course found";
									}
									ds.playSound( uri );
								}
							}
						}


						intent.putExtra( "lon", lon );
						intent.putExtra( "lat", lat );
						intent.putExtra( "alt", alt );
						intent.putExtra( "dst", ds.totalDistance );
						intent.putExtra( "spd", speed );
						intent.putExtra( "acc", acc );

						if( ds.gpsWriter != null ) {

							// Course extras are added only while recording and after a course
							// point has been matched.
							if( ds.courseIndex != -1 ) {

								double cdst = ds.course.getDistance( ds.courseIndex );
								double casc = ( (TrackPoint[]) ds.course.data )[ds.courseIndex].ascent;

								intent.putExtra( "crs_index", ds.courseIndex );
								intent.putExtra( "crs_lon", ds.courseLocation.getLongitude() );
								intent.putExtra( "crs_lat", ds.courseLocation.getLatitude() );
								intent.putExtra( "crs_dst", cdst );
								intent.putExtra( "crs_asc", casc );
								intent.putExtra( "crs_closest_dst", ds.courseClosestDist );
								intent.putExtra( "crs_on_track", ds.onCourse );
							}
						}

						intent.putExtra( "gps_alt", altGPS );
						intent.putExtra( "srtm3_alt", altSRTM3 );
						intent.putExtra( "srtm3_dist", distSRTM3 );
						intent.putExtra( "home_dist", distHome );

						intent.putExtra( "speed", ds.speed );
						intent.putExtra( "heading", ds.heading );
						altBaro = ds.currentAltitude();
						intent.putExtra( "baro_alt", altBaro );
						intent.putExtra( "prs", ds.pressure );
						intent.putExtra( "prsnn", ds.seaLevelPressure );
						intent.putExtra( "cali", ds.calibrationCount );
						// Sensor extras are added only when they have a positive value.
						// Temperature is added whenever it is nonzero, so negative readings are
						// included.
						if( ds.heartRate > 0 ) {
							intent.putExtra( "hrt", ds.heartRate );
						}
						if( ds.power > 0 ) {
							intent.putExtra( "pwr", ds.power );
						}
						if( ds.smoothedValue > 0 ) {
							intent.putExtra( "trq", ds.smoothedValue );
						}
						if( ds.cadence > 0 ) {
							intent.putExtra( "cad", ds.cadence );
						}
						if( ds.temperature != 0 ) {
							intent.putExtra( "temp", ds.temperature );
						}
						if( ds.sensorSpeed > 0 ) {
							intent.putExtra( "wheel_spd", ds.sensorSpeed );
						}
						if( ds.sensorDistance > 0 ) {
							intent.putExtra( "wheel_dst", ds.sensorDistance );
						}

						// Lap mode 1 is time-based in minutes and mode 2 is distance-based in
						// kilometres. Example: lapAutoTime 5 means a new lap once now passes
						// lapTime + 300,000 ms.
						int intervalNumSec = 60 * ds.lapAutoTime;
						int intervalNumMeters = 1000 * ds.lapAutoDist;
						if( ds.lapAutoMode == 1 && now > ds.lapTime + intervalNumSec * 1000
							|| ds.lapAutoMode == 2 && ds.totalDistance > ds.lapDistance + intervalNumMeters ) {

							ds.lapCount++;
							ds.lapTime = now;
							ds.lapDistance = ds.totalDistance;
							if( ds.gpsWriter != null ) {

								ds.playSignal( 7 );
								ds.writeGpsLine( "#lap" );
							}
							intent.putExtra( "lap", ds.lapCount );
						}
				        ds.sendBroadcast( intent );


						// When not recording and a track file exists, elapsed time since stopTime
						// is added to breakTime on every tick. Otherwise live tracking sends a
						// plain "point".
						if( ds.gpsWriter == null ) {

							if( ds.trackFile.exists() ) {

								if( ds.lastTrackLocation != null && ds.stopTime > 0 ) {
									ds.breakTime += now - ds.stopTime;
									ds.stopTime = now;
								}
								ds.updateNotification();
							}
							else if( ds.liveTracking ) {

								ds.sendPosition( "point", now, location, altGPS, altSRTM3, altBaro,
									0, 0, 0, ds.heartRate );

							}
						}
						else {

							// The first recorded fix only anchors the start pressure, altitude and
							// location. No distance is added.
							if( ds.lastTrackLocation == null ) {

								ds.startPressure = ds.pressure;
								ds.startAltitude = ds.currentAltitude();
								ds.lastTrackLocation = location;
							}
							else {

								long timeDelta = now - ds.lastTrackLocation.getTime();
								double dist = location.distanceTo( ds.lastTrackLocation );

								// A move counts only if it exceeds the larger of pointMinDist and
								// the accuracy. Example: pointMinDist 5 and acc 12 need at least
								// 12 m. Signal 6 plays once, on the tick where the standstill
								// first reaches breakLimit.
								if( dist < ( acc < ds.pointMinDist ? ds.pointMinDist : acc ) ) {

									if( ds.currentBreak < ds.breakLimit && timeDelta >= ds.breakLimit )
										ds.playSignal( 6 );

									ds.currentBreak = timeDelta;
								}
								else {

									// Distance is scaled by 0.996 before it is added. The peak
									// detector gets raw GPS on channel 0, SRTM3 on channel 1, and
									// barometer on channel 2 only when a pressure sensor exists.
									ds.totalDistance += dist * 0.996;
									ds.peakDetector.update( 0, alt, ds.totalDistance, acc );
									ds.peakDetector.update( 1, altSRTM3, ds.totalDistance, acc );
									if( ds.pressureSensor != null )
										ds.peakDetector.update( 2, altBaro, ds.totalDistance, acc );

									// Leaving a standstill that reached breakLimit plays signal 5
									// and adds the whole gap to breakTime.
									if( ds.currentBreak >= ds.breakLimit ) {
										ds.playSignal( 5 );
										ds.breakTime += timeDelta;
									}
									ds.currentBreak = 0;
									ds.lastTrackLocation = location;
								}
							}

							try {
								// One space-separated line of 15 fields. Locale.US keeps '.' as
								// the decimal mark. A write failure is only logged, and pointCount
								// still increments.
								String dstring = String.format( Locale.US, "%d %.6f %.6f %.1f %.1f %.1f %.1f %.1f %.2f %.2f %.1f %d %d %.1f %.1f",
									now, lon, lat, alt, acc, altGPS, altSRTM3, altBaro, ds.totalDistance, speed, ds.pressure, ds.heartRate, ds.power, ds.cadence, ds.temperature );
								ds.writeGpsLine( dstring );
							}
							catch( Exception ex ) {
								ds.log( "write_data: " + ex.toString() );
							}
							ds.pointCount++;

							double ascent = ds.currentAscent();
							// Live trackpoints are sent only for fixes with a positive accuracy.
							if( ds.liveTracking && acc > 0.0f ) {
								ds.sendPosition( "trkpoint", now, location, altGPS, altSRTM3, altBaro,
									speed, ds.totalDistance, ascent, ds.heartRate );
							}

							// Notifications are skipped entirely when soundVolume is 0.
							if( ds.soundVolume != 0 ) {

								// When the heart-rate alarm fires, the upper limit is raised to
								// 1000 so it doesn't repeat. The user's limit is restored once the
								// rate drops to the lower limit.
								if( ds.heartRate >= ds.hrateUpperLimit ) {
									ds.hrateUpperLimit = 1000;
									ds.playSignal( 8 );
								}
								if( ds.heartRate <= ds.hrateLowerLimit )
									ds.hrateUpperLimit = ds.userHrateLimit;

								// Computed before the ascent-limit check so DelayedCommandTask
								// receives it.
								final boolean cmd = ascent >= ds.nextAscentNotify;

								if( ascent >= ds.ascentLimits[ds.ascentLimitIndex] ) {

									synchronized( ds ) {

										ds.logTime( "Total Ascent Limit" );
										ds.log( "ascent = " + ascent );
										ds.log( "index = " + ds.ascentLimitIndex );
										ds.log( "" );
									}
									final int idx = ds.ascentLimitIndex++;
									new DelayedCommandTask( ds, cmd, idx ).execute();
								}

								if( cmd ) {

									String uri = ds.soundUris[10];
									if( uri.equals( "tts" ) ) {

										if( ds.language.equals( "Deutsch" ) )
											uri = "tts:Aufstieg:" + ds.nextAscentNotify + " Meter";
										else
											uri = "tts:Total Ascent:" + ds.nextAscentNotify + " Meters";
									}
									ds.playSound( uri );
									if( ds.language.equals( "Deutsch" ) )
										ds.notifyText( String.format( Locale.US, "Aufstieg  %.0f m", ascent ) );
									else
										ds.notifyText( String.format( Locale.US, "Ascent  %.0f m", ascent ) );

									// The loop skips every interval already passed, so a jump
									// gives one announcement. Example: with next 100, interval 100
									// and ascent 250, the notice says 100 and next becomes 300.
									while( ascent >= ds.nextAscentNotify )
										ds.nextAscentNotify += ds.ascentNotifyInterval;
								}

								// nextDistanceNotify is in kilometres and totalDistance is in
								// metres, and it uses the same skip-ahead loop as ascent.
								if( ds.totalDistance >= ds.nextDistanceNotify * 1000 ) {

									String uri = ds.soundUris[9];
									if( uri.equals( "tts" ) ) {

										if( ds.language.equals( "Deutsch" ) ) {
											uri = "tts:Distanz:" + ds.nextDistanceNotify + " Kilometer";
										}
										else {
											uri = "tts:Total Distance:" + ds.nextDistanceNotify + " Kilometers";
										}
									}
									ds.playSound( uri );
									if( ds.language.equals( "Deutsch" ) )
										ds.notifyText( String.format( Locale.US, "Distanz  %.0f km", ds.totalDistance / 1000.0 ) );
									else
										ds.notifyText( String.format( Locale.US, "Distance  %.0f km", ds.totalDistance / 1000.0 ) );

									while( ds.totalDistance >= ds.nextDistanceNotify * 1000 )
										ds.nextDistanceNotify += ds.distanceNotifyInterval;
								}
							}
						}
					}
					// Runs on every active tick, even without a location.
					ds.updateNotification();


					// Read sensors
					ds = (DataService) this.context;
					// Every 60th tick, starting with tick 0, requests a read of the session's data
					// characteristic when an address is pending and both the service and the
					// characteristic exist.
					if( ds.timerCount % 60 == 0 ) {
						BleSensorSession ds1 = ds.btTemp;
						if( ds1.pendingAddress != null ) {
							BluetoothLeService service = ds1.leService;
							BluetoothGattCharacteristic characteristic = ds1.dataCharacteristic;
							if( service != null && characteristic != null )
								service.readCharacteristic( characteristic );
						}
					}

					( (DataService) this.context ).timerCount++;
				}
				break;
			}

		}
	}

	private void onFinishDelay() { }

	private void onTickDelay( @SuppressWarnings( "unused" ) long millisUntilFinished ) { }
}
