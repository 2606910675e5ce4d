package app.plugin;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.ble.ServiceBinder;
import app.gps.BleSensorSession;

import com.cyratia.share.activity.BackgroundTask;
import com.cyratia.share1.ant.AssetHolder;

/**
 * Connection of a BleSensorSession to its bound LE service: once bound, the service gets the
 * session's type and log target, and the GATT connect to the address follows on a background task.
 */
public final class PluginServiceConnection implements ServiceConnection {

	public final Object target;
	public final BleSensorSession session;
	public final Object extras;

	/**
	 * address is kept in extras for the connect that follows the bind; kind is not stored.
	 */
	public PluginServiceConnection(BleSensorSession session, String address, int kind) {
		this.target = session;
		this.session = session;
		this.extras = address;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		session.log("onServiceConnected " + session.mode);
		// The binder must be a ServiceBinder; any other binder throws ClassCastException here.
		session.leService = ((ServiceBinder) binder).service;
		session.leService.deviceType = session.mode;
		session.leService.dataTarget = new AssetHolder(this);
		// The device type and data target are set before the connect task starts, so the connect
		// sees them.
		new BackgroundTask(20, this).execute();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		session.log("onServiceDisconnected " + session.mode);
		// Cleared so that the session no longer reaches a service that has gone.
		session.leService = null;
	}
}
