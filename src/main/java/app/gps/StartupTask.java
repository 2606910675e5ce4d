/*
 * Runs one startup job in the background, chosen by taskId: loading waypoint files into the
 * service, posting layout work to the UI handler, connecting saved Bluetooth devices, playing a
 * sound, or reporting GPS and network availability. Each instance runs exactly one job, and cases
 * 3 and 4 wait a second before starting.
 */
package app.gps;

import android.location.Location;

import com.cyratia.service.DataService;

import app.dialog.BackgroundTask;
import app.dialog.DelayedLayoutRunnable;
import app.handlers.WptFileFilter;
import app.track.Waypoint;

import java.io.File;
import java.util.Locale;

public final class StartupTask extends BackgroundTask
{
	// variables
	public final int taskId;
	public final DataService service;

	// constructor
	public StartupTask(DataService service, int taskId)
	{
		super(1);
		this.taskId = taskId;
		this.service = service;
	}

	@Override
	public final void run()
	{
		switch (taskId)
		{
		case 0:
			{
			final DataService service = this.service;
			long t = System.currentTimeMillis();
			// get waypoints
			int n = 0;
			// listFiles returns null when the directory can't be listed; n then stays 0 and
			// service.waypoints is left unchanged.
			File[] list = service.waypointDir.listFiles(new WptFileFilter(1));
			if (list != null)
				n = list.length;
			if (n > 0)
			{
				service.waypoints = new Waypoint[n];
				for (int i=0; i<n; i++) {
					Waypoint wpt = new Waypoint();
					wpt.load(list[i]);
					service.waypoints[i] = wpt;
					String title = (String) wpt.title;
					// If several files are titled Home, the last one in the listing sets the
					// restored location.
					if (title.equals("Home"))
						service.restoredLocation = (Location) wpt.location;
				}
			}
			// Locking the service keeps these three log lines together with respect to other code
			// that logs under the same lock.
			synchronized (service) {
				service.log("");
				service.logTime("read_waypoints");
				t = System.currentTimeMillis() - t;
				String msg = String.format(Locale.US,"%d  Waypoints   %d msec", n, t);
				service.log(msg);
			}
			}
			break;

		case 1:
			// Posting hands the work to the UI handler's thread instead of running it on this
			// background thread.
			service.uiHandler.post(new DelayedLayoutRunnable(28, this));
			break;

		case 2:
			{
			final DataService service = this.service;
			service.logTime("Connect BT devices.");
			// Only sessions whose Auto Connect is on (their closed flag) connect the saved device.
			if (!service.btHrateAddress.equals("") && service.btHrate.closed)
				service.btHrate.connect(service.btHrateAddress);
			// The five device checks are independent, so a device with an empty saved address is
			// skipped without affecting the others.
			if (!service.btPowerAddress.equals("") && service.btPower.closed)
				service.btPower.connect(service.btPowerAddress);
			if (!service.btCadenceAddress.equals("") && service.btCadence.closed)
				service.btCadence.connect(service.btCadenceAddress);
			if (!service.btTempAddress.equals("") && service.btTemp.closed)
				service.btTemp.connect(service.btTempAddress);
			if (!service.btFitnessAddress.equals("") && service.btFitness.closed)
				service.btFitness.connect(service.btFitnessAddress);
			}
			break;

		case 3:
			pause(1000);
			service.playSound(null);
			break;

		case 4:
			{
			pause(1000);
			DataService service = this.service;
			service.deviceMessage("gps", "", service.gpsAvailable ? "available" : "unavailable", "start");
			service.deviceMessage("network", "", service.wifiAvailable ? "available" : "unavailable", "wifi");
			service.deviceMessage("network", "", service.mobileAvailable ? "available" : "unavailable", "mobile");
			}
			break;

		default:
			service.uiHandler.post(new DelayedLayoutRunnable(29, this));
			break;
		}
	}
}
