/*
 * Manages four ANT+ sensor types (temperature, heart rate, power and cadence), each with its own
 * scan channel, list of found devices and connected-sensor field. A startXScan method opens the
 * scan channel through the plugin library and reports either scanning or an error. A setXDevice
 * method looks up a found device by number and asks that channel to connect, using a
 * SensorConnectHandler and a SensorStateRouter. The closeX methods and stopAllScans close the
 * sensor before its channel. Every status report in this class goes through reportState, which
 * logs, may restart ANT through the service, connects remembered devices, records connected device
 * numbers and finally calls deviceMessage.
 */
package app.gps;

import android.content.Context;
import android.os.Bundle;

import app.ant.environment.TemperatureSensorCallback;
import com.cyratia.service.DataService;
import com.cyratia.share1.ant.SensorConnectHandler;
import com.cyratia.share1.ant.SensorStateRouter;
import com.dsi.ant.plugins.antplus.pcc.AntPlusBikeCadencePcc;
import com.dsi.ant.plugins.antplus.pcc.AntPlusBikePowerPcc;
import com.dsi.ant.plugins.antplus.pcc.AntPlusHeartRatePcc;
import com.dsi.ant.plugins.antplus.pcc.defines.DeviceState;
import com.dsi.ant.plugins.antplus.pccbase.AntPlusBikeSpdCadCommonPcc.BikeSpdCadAsyncScanController;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;
import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController;
import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController$AsyncScanResultDeviceInfo;

import java.math.BigDecimal;
import java.util.ArrayList;

public final class AntSensorManager {

	/**
	 * Shared by all instances and incremented by each constructor, so the first manager gets
	 * sensorId 1 and the second gets 2; that id is reported as the device number while a scan is
	 * open.
	 */
	public static int instanceCount = 0;
	
	// ----------------------------------------------------
    // Variables
    // ----------------------------------------------------

	public final DataService service;

	public Context context;
	public int sensorId;

	/**
	 * Connected sensor per type; null means nothing is connected, which the close methods and
	 * reportAllStates test before using it.
	 */
	public TemperatureSensorCallback temperatureSensor;
	public AntPlusHeartRatePcc heartRateSensor;
	public AntPlusBikePowerPcc powerSensor;
	public BikeSpdCadAsyncScanController cadenceChannel;
	public AntPlusBikeCadencePcc cadenceSensor;

	/**
	 * reportAllStates treats a non-null channel with a null sensor as a scan to restart.
	 */
	public AsyncScanController temperatureChannel;
	public AsyncScanController heartRateChannel;
	public AsyncScanController powerChannel;
	
	/**
	 * Devices found per type, searched by ANT device number in the setXDevice methods and emptied
	 * whenever that type's scan restarts or stops.
	 */
	public ArrayList<AsyncScanController$AsyncScanResultDeviceInfo> temperatureDevices;
	public ArrayList<AsyncScanController$AsyncScanResultDeviceInfo> heartRateDevices;
	public ArrayList<AsyncScanController$AsyncScanResultDeviceInfo> powerDevices;
	public ArrayList<AsyncScanController$AsyncScanResultDeviceInfo> cadenceDevices;

	public BigDecimal wheelCircumference = new BigDecimal("2.07");

	/**
	 * Reset to 0 by the heart rate, power and cadence setters as soon as the requested device is
	 * found, even when no connect follows.
	 */
	public long heartRateLastScan = 0;
	public long powerLastScan = 0;
	public long cadenceLastScan = 0;
	
	public long scanTimeout = 300;
	public long lastTime = 0;
	public float cadenceOffset = 0f;
	public float powerOffset = 0f;

	/**
	 * The first argument is kept for reportState; the second becomes the Context handed to the
	 * plugin open calls.
	 */
	public AntSensorManager(DataService service, DataService c) {
	
		this.service = service;
		
		temperatureSensor = null;
		temperatureChannel = null;
		heartRateSensor = null;
		heartRateChannel = null;
		powerSensor = null;
		powerChannel = null;
		cadenceSensor = null;
		cadenceChannel = null;

		context = c;
		sensorId = ++instanceCount;

		temperatureDevices = new ArrayList<AsyncScanController$AsyncScanResultDeviceInfo>();
		heartRateDevices = new ArrayList<AsyncScanController$AsyncScanResultDeviceInfo>();
		powerDevices = new ArrayList<AsyncScanController$AsyncScanResultDeviceInfo>();
		cadenceDevices = new ArrayList<AsyncScanController$AsyncScanResultDeviceInfo>();
	}

	/**
	 * A non-numeric name throws NumberFormatException out of this method, since the parse sits
	 * outside the try. If the list holds duplicates, the loop keeps the last one. Nothing is
	 * requested when no device matches or device.b is set. Connect codes 0 to 3 and router codes 4
	 * to 7 tell the four setters apart.
	 */
	public final void setTemperatureDevice(String name) {

		int deviceNumber = Integer.parseInt(name);
		AsyncScanController$AsyncScanResultDeviceInfo device = null;
		for(int i=0; i < temperatureDevices.size(); i++) {
			if(temperatureDevices.get(i).getAntDeviceNumber() == deviceNumber) {
				device = temperatureDevices.get(i);
			}
		}
		if(device != null && !device.b) {
			
			SensorConnectHandler cb = new SensorConnectHandler(this, device, 0);
			SensorStateRouter cs = new SensorStateRouter(this, 4);

			try {
				// Any exception from requestConnect, including one from a null temperatureChannel,
				// is caught here and produces no report.
				temperatureChannel.requestConnect(device, cb, cs);
			} catch (Exception e) {
				e.toString();
			}
		}
	}
	
	public final void setHeartRateDevice(String name) {

		int deviceNumber = Integer.parseInt(name);
		AsyncScanController$AsyncScanResultDeviceInfo device = null;
		for(int i=0; i < heartRateDevices.size(); i++) {
			if(heartRateDevices.get(i).getAntDeviceNumber() == deviceNumber) {
				device = heartRateDevices.get(i);
			}
		}
		if(device != null) {
			
			// Cleared before the device.b check, so it is reset even when no new connection is
			// requested.
			heartRateLastScan = 0;
			if(!device.b) {
				SensorConnectHandler cb = new SensorConnectHandler(this, device, 1);
				SensorStateRouter cs = new SensorStateRouter(this, 5);

				try {
					heartRateChannel.requestConnect(device, cb, cs);
				} catch (Exception e) {
					e.toString();
				}
			}
		}
	}

	public final void setPowerDevice(String name) {

		int deviceNumber = Integer.parseInt(name);
		AsyncScanController$AsyncScanResultDeviceInfo device = null;
		for(int i=0; i < powerDevices.size(); i++) {
			if(powerDevices.get(i).getAntDeviceNumber() == deviceNumber) {
				device = powerDevices.get(i);
			}
		}
		if(device != null) {

			powerLastScan = 0; 
			if(!device.b) {
				SensorConnectHandler cb = new SensorConnectHandler(this, device, 2);
				SensorStateRouter cs = new SensorStateRouter(this, 6);
				
				try {
					powerChannel.requestConnect(device, cb, cs);
				} catch (Exception e) {
					e.toString();
				}
			}
		}
	}

	public final void setCadenceDevice(String name) {

		int deviceNumber = Integer.parseInt(name);
		AsyncScanController$AsyncScanResultDeviceInfo device = null;
		for(int i=0; i < cadenceDevices.size(); i++) {

			if(cadenceDevices.get(i).getAntDeviceNumber() == deviceNumber) {
				device = cadenceDevices.get(i);
			}
		}
		if(device != null) {

			cadenceLastScan = 0;
			if(!device.b) {

				SensorConnectHandler cb = new SensorConnectHandler(this, device, 3);
				SensorStateRouter cs = new SensorStateRouter(this, 7);
				
				try {
					cadenceChannel.requestConnect(device, cb, cs);
				} catch (Exception e) {
					e.toString();
				}
			}
		}
	}

    /**
     * The number is read before close so the report can still name the device; nulling the field
     * makes a second call a no-op. The other three close methods follow the same pattern.
     */
    public final void closeTemperature() {

    	if(temperatureSensor != null) {
			
	        int deviceNumber = temperatureSensor.getDeviceNumber();
			temperatureSensor.close();
			temperatureSensor = null;
			
			reportState("ant_temperature", deviceNumber, "disconnected", "");
    	}
    }

    public final void closeHeartRate() {

    	if(heartRateSensor != null) {
			
	        int deviceNumber = heartRateSensor.getDeviceNumber();

	        heartRateSensor.close();
	        heartRateSensor = null;
	        reportState("ant_hrate", deviceNumber, "disconnected", "");
    	}
    }

    public final void closePower() {

    	if(powerSensor != null) {
			
            int deviceNumber = powerSensor.getDeviceNumber();
            powerSensor.close();
            powerSensor = null;
            
            reportState("ant_power", deviceNumber, "disconnected", "");
    	}
    }

    public final void closeCadence() {

    	if(cadenceSensor != null) {
            
            int deviceNumber = cadenceSensor.getDeviceNumber();            
            cadenceSensor.close();
            cadenceSensor = null;

            reportState("ant_cadence", deviceNumber, "disconnected", "");
    	}
    }
            
	/**
	 * Any earlier channel is closed first, together with its sensor, so only one temperature
	 * channel is open at a time. Router code 0 marks this scan; heart rate, power and cadence use
	 * 1, 2 and 3.
	 */
	public final void startTemperatureScan() {

		if(temperatureChannel != null) {
			closeTemperature();
	        temperatureChannel.close();
            temperatureChannel = null;
		}
		temperatureDevices.clear();

		SensorStateRouter stateRouter = new SensorStateRouter(this, 0);

		temperatureChannel = null;
		String error = null;

		try {
			TemperatureSensorCallback scb = new TemperatureSensorCallback();
			AsyncScanController sensorChannel = new AsyncScanController(stateRouter, scb);
			temperatureChannel = AntPluginPcc.open(context, new Bundle(), scb, sensorChannel);
		}
		catch (Exception e) {
			error = e.toString();
		}
		
		// A failed open reports device 0 with the exception text; success reports sensorId rather
		// than a sensor number.
		if(temperatureChannel == null) {
			reportState("ant_temperature", 0, "error", error);
			
		} else {
			reportState("ant_temperature", sensorId, "scanning", "");
		}
	}
	
	public final void startHeartRateScan() {

		if(heartRateChannel != null) {
			closeHeartRate();
			heartRateChannel.close();
            heartRateChannel = null;
		}
		heartRateDevices.clear();

		SensorStateRouter stateRouter = new SensorStateRouter(this, 1);

		heartRateChannel = null;
		String error = null;
		
		try {
			AntPlusHeartRatePcc scb = new AntPlusHeartRatePcc();
			AsyncScanController sensorChannel = new AsyncScanController(stateRouter, scb);
			heartRateChannel = AntPluginPcc.open(context, new Bundle(), scb, sensorChannel);
		}
		catch (Exception e) {
			error = e.toString();
		}
		
		if(heartRateChannel == null) {
			reportState("ant_hrate", 0, "error", error);
		} else {
			reportState("ant_hrate", sensorId, "scanning", "");
		}
	}
	
	public final void startPowerScan() {

		if(powerChannel != null) {
			closePower();
			powerChannel.close();
			powerChannel = null;
		}
		powerDevices.clear();

		SensorStateRouter stateRouter = new SensorStateRouter(this, 2);
		
		powerChannel = null;
		String error = null;
	
		try {
			// Power is opened through AntPlusBikePowerPcc.open with only the router, not through
			// AntPluginPcc.open as temperature and heart rate are.
			powerChannel = AntPlusBikePowerPcc.open(context, stateRouter);
		}
		catch (Exception e) {
			error = e.toString();
		}
		
		if(powerChannel == null) {
			reportState("ant_power", 0, "error", error);
		} else {
			reportState("ant_power", sensorId, "scanning", "");
		}
	}

	public final void startCadenceScan() {

		if(cadenceChannel != null) {

			closeCadence();
			cadenceChannel.close();
			cadenceChannel = null;
		}
		cadenceDevices.clear();

		SensorStateRouter stateRouter = new SensorStateRouter(this, 3);
		
		cadenceChannel = null;
		String error = null;
	
		try {
			AntPlusBikeCadencePcc config = new AntPlusBikeCadencePcc();
			config.deviceNumber = null;
			config.lowPriority = true;
			
			BikeSpdCadAsyncScanController c = new BikeSpdCadAsyncScanController(config);
			c.callback = stateRouter;

			Bundle features = new Bundle();
			features.putBoolean("bool_IsCadencePcc", true);
			AntPluginPcc.open(context, features, config, c);		
			// The channel is the controller itself, not open's return value, so this scan counts
			// as started whenever open does not throw.
			cadenceChannel = c;
		}
		catch (Exception e) {
			error = e.toString();
		}
		
		if(cadenceChannel == null) {
			reportState("ant_cadence", 0, "error", error);
		} else {
			reportState("ant_cadence", sensorId, "scanning", "");
		}
	}

	/**
	 * Takes "temp", "hrate", "power", "cadence" or "all"; "all" starts the four scans in that
	 * order, and any other string starts none. A null argument throws at the first equals.
	 */
	public final void startScans(String antsensor) {
		
		if(antsensor.equals("temp") || antsensor.equals("all")) {
			startTemperatureScan();
		}
		if(( antsensor.equals("hrate")) || antsensor.equals("all")) {
			startHeartRateScan();
		}
		if(antsensor.equals("power") || antsensor.equals("all")) {
			startPowerScan();
		}
		if(antsensor.equals("cadence") || antsensor.equals("all")) {
			startCadenceScan();
		}
	}

	/**
	 * Each sensor is closed before its channel, so a connected sensor still gets its
	 * "disconnected" report; channels and lists are cleared even when nothing was open.
	 */
	public final void stopAllScans() {
		
		closeTemperature();
		if(temperatureChannel != null) {
		    temperatureChannel.close();
		}
        temperatureChannel = null;
        temperatureDevices.clear();
        
        closeHeartRate();
		if(heartRateChannel != null) {
		    heartRateChannel.close();
		}
        heartRateChannel = null;
        heartRateDevices.clear();
        
        closePower();
		if(powerChannel != null) {
		    powerChannel.close();
		}
    	powerChannel = null;
        powerDevices.clear();

        closeCadence();
		if(cadenceChannel != null) {
		    cadenceChannel.close();
		}
		cadenceChannel = null;
		cadenceDevices.clear();
	}

	/**
	 * For each type, a connected sensor is reported with its number and formatted DeviceState, and
	 * a missing channel is reported as stopped with device 0. Otherwise the scan is restarted,
	 * which clears its list and reports scanning or error again.
	 */
	public final void reportAllStates() {

		if(temperatureSensor != null) {
			reportState("ant_temperature", temperatureSensor.getDeviceNumber(), "connected", DeviceState.format(temperatureSensor.deviceState).toString());
		} else if(temperatureChannel == null) {
			reportState("ant_temperature", 0, "stopped", "");
		} else {
			startTemperatureScan();
		}

		if(heartRateSensor != null) {
			reportState("ant_hrate", heartRateSensor.getDeviceNumber(), "connected", DeviceState.format(heartRateSensor.deviceState).toString());
		} else if(heartRateChannel == null) {
			reportState("ant_hrate", 0, "stopped", "");
		} else {
			startHeartRateScan();
		}
		
		if(powerSensor != null) {
			reportState("ant_power", powerSensor.getDeviceNumber(), "connected", DeviceState.format(powerSensor.deviceState).toString());
		} else if(powerChannel == null) {
			reportState("ant_power", 0, "stopped", "");
		} else {
			startPowerScan();
		}
		
		if(cadenceSensor != null) {
			reportState("ant_cadence", cadenceSensor.getDeviceNumber(), "connected", DeviceState.format(cadenceSensor.deviceState).toString());
		} else if(cadenceChannel == null) {
			reportState("ant_cadence", 0, "stopped", "");
		} else {
			startCadenceScan();
		}
	}

	/**
	 * The number becomes the string device, so 5432 becomes "5432" for the name comparisons and
	 * for deviceMessage. Two cases log, call restartAnt with info and return before deviceMessage:
	 * "stopped" with OTHER_FAILURE or CHANNEL_NOT_AVAILABLE, and "connect_failed" with
	 * SEARCH_TIMEOUT.
	 */
	public final void reportState(String sensorType, int deviceNumber, String state, String info) {
		
		DataService s = service; 	
        java.util.Locale loc = java.util.Locale.US;
		String device = "" + deviceNumber;

		if(state.equals("stopped") && (info.equals("OTHER_FAILURE") || info.equals("CHANNEL_NOT_AVAILABLE"))) {

			// %-7s pads the type to at least seven columns without cutting longer names such as
			// "ant_temperature".
			s.logTime(String.format(loc, "ANT: %-7s %s", sensorType, info));
			s.restartAnt(info);
			return;
		}
		
		// Any other connect_failed info is only logged and still reaches deviceMessage.
		if(state.equals("connect_failed")) {
			s.logTime(String.format(loc, "ANT: %-7s %s", sensorType, state));
			
			if(info.equals("SEARCH_TIMEOUT")) {
				s.restartAnt(info);
				return;
			}
		}
		
		//
		// Connect to a found device if it is the one remembered for its sensor type.
		//
		if (state.equals("device")) {
			// Each type is checked on its own, so a number remembered under several types triggers
			// each matching setter. The setters parse the string back, so "5432" looks up device
			// 5432 in s.antManager's lists.
			if(device.equals( s.antHrateName )) {
				s.antManager.setHeartRateDevice(device);
			} 
			if(device.equals( s.antPowerName )) {
				s.antManager.setPowerDevice(device);
			}
			if(device.equals( s.antCadenceName )) {
				s.antManager.setCadenceDevice(device);
			}
			if(device.equals( s.antTempName )) {
				s.antManager.setTemperatureDevice(device);
			}
		}

		if(state.equals("connected")) {
			
			if(sensorType.equals("ant_hrate")) {

				s.showToast("ANT+ HR-Sensor: " + device);
				// The signal plays only while the counter is zero, and the increment below
				// prevents it on later connections.
				if(s.antHrateRetries == 0) {
					s.playSignal(0);
				}
				s.antHrateName = device;
				s.antHrateRetries++;
			}

			if(sensorType.equals("ant_power")) {

				s.showToast("ANT+ PWR-Sensor: " + device);
				if(s.antPowerRetries == 0) {
					s.playSignal(1);
				}
				s.antPowerName = device;
				s.antPowerRetries++;
			}

			// Cadence and temperature remember the number but keep no counter and play no signal.
			if(sensorType.equals("ant_cadence")) {

				s.showToast("ANT+ CAD-Sensor: " + device);
				s.antCadenceName = device;
			}

			if(sensorType.equals("ant_temperature")) {

				s.showToast("ANT+ Temp-Sensor: " + device);
				s.antTempName = device;
			}
		}

		if(state.equals("state")) {
		
			if(sensorType.equals("ant_hrate")) {
				s.showToast("ANT+ HR " + device + " : " + info);
			}

			if(sensorType.equals("ant_power")) {
				s.showToast("ANT+ PWR " + device + " : " + info);
			}

			// Cadence and temperature state toasts show the remembered name rather than the
			// reported number.
			if(sensorType.equals("ant_cadence")) {
				s.showToast("ANT+ CAD " + s.antCadenceName + " : " + info);
			}

			if(sensorType.equals("ant_temperature")) {
				s.showToast("ANT+ TEMP " + s.antTempName + " : " + info);
			}
		}

		s.deviceMessage(sensorType, device, state, info);
	}
}
