package compat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.VibrationEffect;

/**
 * Calls that exist only from API level 26 (notification channels, foreground service start,
 * vibration effects, location accuracies), so callers check the running version first.
 */
public final class LocationSink {

	/**
	 * Channel ids are what the system keeps the user's settings under, so renaming one makes a new
	 * channel and leaves the old one behind.
	 */
	public static final String SERVICE_CHANNEL = "stracks_service";
	public static final String ALERT_CHANNEL   = "stracks_alert";
	public static final String PLAYER_CHANNEL  = "stracks_player";

	// ----- DataService

	public static NotificationChannel createServiceChannel() {
		// Low importance posts without sound, so the status notification needs no alert of its
		// own.
		return new NotificationChannel(SERVICE_CHANNEL, "sTracks Service", NotificationManager.IMPORTANCE_LOW);
	}

	public static void setupChannel(NotificationChannel channel) {
		channel.setDescription("Track recording");
		channel.setShowBadge(false);
		channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
	}

	// The status notification is updated every second: it must neither ring nor vibrate.
	public static void silenceChannel(NotificationChannel channel) {
		channel.setSound(null, null);
		channel.enableVibration(false);
		channel.enableLights(false);
	}

	public static NotificationChannel createAlertChannel() {
		return new NotificationChannel(ALERT_CHANNEL, "sTracks Messages", NotificationManager.IMPORTANCE_DEFAULT);
	}

	public static Notification.Builder newServiceBuilder(Context context) {
		return new Notification.Builder(context, SERVICE_CHANNEL);
	}

	public static Notification.Builder newAlertBuilder(Context context) {
		return new Notification.Builder(context, ALERT_CHANNEL);
	}

	// ----- GpsService

	public static NotificationChannel createChannel() {
		// The player channel is silenced here, unlike the service channel, whose caller applies
		// silenceChannel itself.
		NotificationChannel channel = new NotificationChannel(PLAYER_CHANNEL, "GPS Player", NotificationManager.IMPORTANCE_LOW);
		silenceChannel(channel);
		return channel;
	}

	/**
	 * Builders must use an id whose channel was registered, or the system drops the notification.
	 */
	public static Notification.Builder createBuilder(Context context) {
		return new Notification.Builder(context, PLAYER_CHANNEL);
	}

	// ----- activities

	public static void startForegroundService(Context context, Intent intent) {
		context.startForegroundService(intent);
	}

	/**
	 * millis must be positive, or createOneShot throws IllegalArgumentException.
	 */
	public static VibrationEffect oneShot(long millis) {
		return VibrationEffect.createOneShot(millis, VibrationEffect.DEFAULT_AMPLITUDE);
	}

	// vertical accuracy of a fix in metres, 0 when the fix has none
	public static float record(Location location) {
		return location.hasVerticalAccuracy() ? location.getVerticalAccuracyMeters() : 0.0F;
	}
}
