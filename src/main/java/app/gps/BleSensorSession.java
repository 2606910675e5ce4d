/*
 * Manages one Bluetooth LE sensor link on behalf of a DataService. The sensor type is mapped to a
 * mode string, and the mode fixes which characteristic names and uuid prefixes apply and which LE
 * service class connect binds. Characteristic events reach gattReceiver, which registerReceiver
 * subscribes to five GATT actions. handleData turns tagged string arrays into DataService
 * readings, and it keeps counter baselines in DataService fields that onDeviceUpdate resets for
 * power meters. Teardown has two steps: disconnect drops the GATT link and the binding, and close
 * closes the LE service and forgets it.
 */
package app.gps;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.io.IOException;

import com.cyratia.service.DataService;
import com.cyratia.share.activity.ActivityTask;
import com.cyratia.share.bluetooth.Bluetooth;
import com.cyratia.share.bluetooth.BluetoothLeService;

import app.compat.ReceiverCompat;
import app.plugin.PluginServiceConnection;
import app.tracks.GattEventReceiver;

public final class BleSensorSession
{
  public final Context context;
  public final String mode;

  /**
   * Sensor kind: 0 is the generic case and 1 to 5 follow modeForType. sendMessage, log, handleData
   * and onDeviceUpdate all branch on it.
   */
  public int type;
  public DataService service;

  public GattEventReceiver gattReceiver = null;

  public PluginServiceConnection serviceConnection;
  /**
   * Null when no LE service is held. disconnect, requestBatteryRead and writeZeroOffset stop early
   * on null, and close sets it back to null.
   */
  public BluetoothLeService leService = null;
  /**
   * Each name/uuid pair describes one characteristic, and the uuid is kept as its first eight hex
   * characters, the same form logCharacteristic prints. A pair left empty is not used in this
   * mode.
   */
  public String measurementName = "";
  public String measurementUuid = "";
  /**
   * These characteristic references stay null until assigned outside this class. The battery and
   * control ones are null-checked here before use.
   */
  public BluetoothGattCharacteristic measurementCharacteristic = null;
  public String dataName = "";
  public String dataUuid = "";
  public BluetoothGattCharacteristic dataCharacteristic = null;
  public String batteryName = "";
  public String batteryUuid = "";
  public BluetoothGattCharacteristic batteryCharacteristic = null;
  public String controlName = "";
  public String controlUuid = "";
  public BluetoothGattCharacteristic controlCharacteristic = null;
  public String pendingAddress = "";
  /**
   * A non-empty value makes connect disconnect first. It is also the address sent with every
   * device message.
   */
  public String deviceAddress = "";
  public String pendingName = "";
  public int connectionId = 0;
  public int retryCount = 0;
  public boolean closed = false;
  public boolean active = true;



  // ================================================================================
  // CONSTRUCTOR
  // ================================================================================

  public BleSensorSession(DataService service, Context context, int type)
  {
      // The type is mapped to a mode before the other constructor runs, and type and service are
      // stored only after it returns.
      this(context, modeForType(type));
      this.type = type;
      this.service = service;
  }

  /**
   * When called directly, type stays 0 and service stays null.
   */
  public BleSensorSession(Context context, String mode)
  {
    this.context = context;
    this.mode = mode;

    // Starts in the range 0 to 999. connect adds one per attempt, so log lines from different
    // attempts carry different ids.
    connectionId = (int) (System.currentTimeMillis() % 1000);
    
    // battery (common)

    batteryName = "Battery Level";
    // Battery is set for every mode. The measurement, data and control pairs below are set only
    // for the matching mode, so mode "any" keeps them all empty.
    batteryUuid =  "00002a19";

    // heartrate

    if (mode.equals("hrt"))
    {
      measurementName = "Heart Rate Measurement";
      measurementUuid = "00002a37";
    }

    // cycling power

    if (mode.equals("pwr"))
    {
      measurementName = "Cycling Power Measurement";
      measurementUuid = "00002a63";
      // Only cycling power gets a control point, which is the characteristic writeZeroOffset
      // writes to.
      controlName     = "Cycling Power Control Point";
      controlUuid     = "00002a66";
    }

    // cadence

    if (mode.equals("cad"))
    {
      measurementName = "CSC Measurement";
      measurementUuid = "00002a5b";
    }

    // temperature

    if (mode.equals("tmp"))
    {
      measurementName = "Temperature Measurement";
      measurementUuid = "0000fff6";

      // Temperature is the only mode with a second, data characteristic besides the measurement.
      dataName = "Real Time Data";
      dataUuid = "0000fff2";
    }
    
    // fitness equipment data

    if (mode.equals("fit"))
    {
        measurementName = "Indoor Bike Data";
        measurementUuid = "00002ad2";
    }

    // manage communication events

    gattReceiver = new GattEventReceiver ( 1 , BleSensorSession.this );
  }
  
  /**
   * Types 1 to 5 give "hrt", "pwr", "cad", "tmp" and "fit". Any other value, such as 0 or 9, gives
   * "any".
   */
  private static String modeForType(int type)
  {
      String mode = "any";
      
      switch(type)
      {
      	case 1: mode = "hrt"; break;
      	case 2: mode = "pwr"; break;
      	case 3: mode = "cad"; break;
      	case 4: mode = "tmp"; break;
      	case 5: mode = "fit";
      }
      
      return mode;
  }


  // ================================================================================
  // CLOSE
  // ================================================================================

  public final void close()
  {
    // close gatt

    log ("BLUETOOTH: CLOSE");

    // A second call finds leService already null and skips the close.
    if (leService != null)
    {
      leService.close();
    }

    leService = null;
  }


  // ================================================================================
  // CONNECT
  // ================================================================================

  public final void connect(String address)
  {
    // connect to gatt

    connectionId++;

    // connectionId has already moved on at this point, so every attempt logs under a new id.
    log("");
    log("connect " + mode);
    log("connect id = " + connectionId);
    log("address = " + address);
    log("");

    // verify if already connected, disconnect then

    if (!deviceAddress.equals("")) disconnect();

    // reset

    pendingAddress = "";

    // The retry counter and pending address restart only after any previous link was disconnected.
    retryCount = 0;

    // A null array resets this type's reading to zero (heart rate, power, cadence or temperature)
    // before new data arrives. Fitness ignores null.
    handleData(null);

    // bind service...

    serviceConnection = new PluginServiceConnection(BleSensorSession.this, address, 1);

    Intent gattServiceIntent = null;

    log("bind LE Services");

    // Each test replaces the intent only on a match. The six modes select six different service
    // classes, with "any" binding the generic BluetoothLeService.
    if (mode.equals("hrt")) gattServiceIntent = new Intent(context, Bluetooth.HrateLeService.class);

    if (mode.equals("pwr")) gattServiceIntent = new Intent(context, Bluetooth.PowerLeService.class);

    if (mode.equals("cad")) gattServiceIntent = new Intent(context, Bluetooth.CadenceLeService.class);

    if (mode.equals("tmp")) gattServiceIntent = new Intent(context, Bluetooth.TemperatureLeService.class);
    
    if (mode.equals("fit")) gattServiceIntent = new Intent(context, Bluetooth.FitnessLeService.class);

    if (mode.equals("any")) gattServiceIntent = new Intent(context, BluetoothLeService.class);

    // BIND_AUTO_CREATE starts the service if needed. serviceConnection, which holds the target
    // address, receives the connect callback.
    context.bindService( gattServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
  }


  // ================================================================================
  // DISCONNECT
  // ================================================================================

  public final void disconnect()
  {
    // disconnect from gatt

    log("btLeService.disconnect " + mode);

    // Without an LE service the method returns here, so the unbind and the reading reset below are
    // skipped too.
    if (leService == null)
    {
      log ("btLeService == null");
      return;
    }

    try
    {
      leService.log("");
      leService.log("disconnect");

      // The service's address is cleared before the GATT link is dropped. Any exception is only
      // logged, so the unbind below still runs.
      leService.address = "";

      BluetoothGatt gatt = leService.gatt;
      if (gatt == null)
      {
        leService.log("ERROR: bluetoothGatt == null");
      }
      else
      {
        gatt.disconnect();
      }
    }
    catch (Exception ex)
    {
      log (ex.toString());
    }

    // unbind...

    log("unbind btServiceConnection");
    
    try
    {
      // Context.unbindService throws IllegalArgumentException for a connection that is not bound.
      // That is caught here, so a repeated disconnect does not fail.
      context.unbindService(serviceConnection);
    }
    catch (Exception ex)
    {
      log(ex.toString());
    }

    serviceConnection = null;

    // The reading is zeroed after unbinding, the same way connect does it.
    handleData(null);
  }


  // ================================================================================
  // HANDLE MESSAGES
  // ================================================================================

  public final void sendMessage(String message)
  {
    // send message for the device of this sensor type

    switch (type)
    {
      // <any>
      case 0:
        // The type picks the message channel. Every type outside 0 to 4 falls through to
        // "bt_fitness".
        service.deviceMessage("bt_any", deviceAddress, "message", message);
        break;

      // heart rate

      case 1:
        service.deviceMessage("bt_hrate", deviceAddress, "message", message);
        break;

      // power 

      case 2:
        service.deviceMessage("bt_power", deviceAddress, "message", message);
        break;

      // cadence

      case 3:
        service.deviceMessage("bt_cadence", deviceAddress, "message", message);
        break;

      // temperature

      case 4:
        service.deviceMessage("bt_temperature", deviceAddress, "message", message);
        break;
      
      // fitness equipment

      default:
    	service.deviceMessage("bt_fitness", deviceAddress, "message", message);
    	break;
    }
  }
  
  /**
   * Logs the uuid and the properties of a characteristic.
   */
  public final void logCharacteristic(String title, BluetoothGattCharacteristic characteristic)
  {
      log("");
      log(title);

      if (characteristic == null)
      {
        log("CHARACTERISTIC NOT FOUND");
        return;
      }

      String uuid = characteristic.getUuid().toString();
      // props is a bit mask. Each set flag is logged on its own line, in a fixed order.
      int props = characteristic.getProperties();

      log(uuid.substring(0, 8));

      // check properties

      if ((props & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0)
      {
        log("PROPERTY_NOTIFY");
      }

      if ((props & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0)
      {
        log("PROPERTY_INDICATE");
      }

      if ((props & BluetoothGattCharacteristic.PROPERTY_READ) != 0)
      {
        log("PROPERTY_READ");
      }

      if ((props & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0)
      {
        log("PROPERTY_WRITE");
      }

      if ((props & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0)
      {
        log("PROPERTY_WRITE_NO_RESPONSE");
      }

      if ((props & BluetoothGattCharacteristic.PROPERTY_SIGNED_WRITE) != 0)
      {
        log("PROPERTY_SIGNED_WRITE");
      }

      if ((props & BluetoothGattCharacteristic.PROPERTY_EXTENDED_PROPS) != 0)
      {
        log("PROPERTY_EXTENDED_PROPS");
      }
  }


  // ================================================================================
  // LOGGING
  // ================================================================================

  public final void log(String line)
  {
    // write log

    switch (type)
    {
      // <any>

      case 0:
        // All six branches do the same two writes, so the line always goes to both the general and
        // the Bluetooth log. This needs service to be set.
        service.log(line);
        service.logBluetooth(line);
        break;

      // heart rate

      case 1:
        service.log (line);
        service.logBluetooth(line);
        break;

      // power meter / cadence

      case 2:
        service.log (line);
        service.logBluetooth(line);
        break;

      case 3:
        service.log (line);
        service.logBluetooth(line);
        break;

      // temperature

      case 4:
        service.log (line);
        service.logBluetooth(line);
        break;
      
      default:
        service.log (line);
        service.logBluetooth(line);
          break; 
    }
  }


  // ================================================================================
  // GATT SERVICE CONNECTION
  // ================================================================================

  public final void registerReceiver()
  {
    // register broadcast receiver

    IntentFilter intentFilter = new IntentFilter();

    intentFilter.addAction("ACTION_ERROR");
    intentFilter.addAction("ACTION_CONNECTED");
    intentFilter.addAction("ACTION_DISCONNECTED");
    intentFilter.addAction("ACTION_SERVICES_DISCOVERED");
    intentFilter.addAction("ACTION_DATA_AVAILABLE");

    // Only these five action names reach gattReceiver.
    ReceiverCompat.register(context, gattReceiver, intentFilter);
  }

  public final void unregisterReceiver()
  {
    // Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
    // registered. Call this only once, after registerReceiver.
    context.unregisterReceiver(gattReceiver);
  }

  /**
   * Only the command "battery" does anything, and only when both the LE service and the battery
   * characteristic are present.
   */
  public final void requestBatteryRead(String command)
  {
    // update device settings info

    if (leService == null) return;
    
    // execute

    if (command.equals("battery"))
    {
      if (batteryCharacteristic != null) 
      {
        leService.readCharacteristic(batteryCharacteristic);
      }
    }
  }


  
  // ================================================================================
  // DATA HANDLING AND CALLBACKS
  // ================================================================================

  public void handleData(String[] s)
  {
    // <s[0]> is the mode bat, pwr etc.

    switch (type)
    {
      // heart rate

      case 1:
    	  
    	// connect and disconnect pass null as a reset. The maximum is kept, but a negative one is
    	// raised to 0.
    	if (s == null)
        {
          DataService.now();

          service.heartRate    = 0;
          service.maxHeartRate = (service.maxHeartRate < 0)? 0 : service.maxHeartRate;
        }
        else
        if (s[0].equals("bat"))
        {
          service.deviceMessage("bt_hrate", deviceAddress, "battery", s[1]);
        }
        else
        if (s[0].equals("hrt"))
        {
          // A non-numeric value throws NumberFormatException. Example: hr 150 with maxHeartRate
          // 140 sets both values to 150.
          int hr = Integer.parseInt(s[1]);

          DataService.now();

          service.heartRate = hr;
          service.maxHeartRate = (hr > service.maxHeartRate)? hr : service.maxHeartRate;
        }
    	  
        break;

      // power meter / cadence

      case 2:
        String addr = deviceAddress;
        DataService ds = service;


        // Null means reset, and power is recorded as 0.
        if (s == null)
        {
            ds.addPower ( 0 );
        }
        else
        if (s[0].equals("bat"))
        {
        	ds.deviceMessage("bt_power", addr, "battery", s[1]);
        }
        else
        if (s[0].equals("ctrl"))
        {
        	// The "ctrl" answer of the control point is reported as the zero offset result.
        	ds.deviceMessage("bt_power", addr, "zero offset", s[1]);
        }
        else
        if (s[0].equals("pwr"))
        {
          // cycling data

          int power     = Integer.parseInt(s[1]);
          // The array carries power, cadence, cadence time, wheel count, wheel time, crank count
          // and crank time at indices 1 to 7. A value of -1 marks an absent cadence time, wheel or
          // crank field.
          int cadence   = Integer.parseInt(s[2]);
          int cadt      = Integer.parseInt(s[3]);
          long wheel    = Long.parseLong(s[4]);
          int wheelt    = Integer.parseInt(s[5]);
          int crank     = Integer.parseInt(s[6]);
          int cranktick = Integer.parseInt(s[7]);

          ds.addPower ( power );

          // cadence

          if (cadt != -1)
          {
            // The first value becomes the baseline, so the first diff is 0.
            if (ds.lastCadence == -1)
            {
              ds.lastCadence = cadt;
            }

            int diff = cadt - ds.lastCadence;
            // A negative diff is treated as a wrap at 2048. Example: last value 2040 and new value
            // 10 give 10 - 2040 + 2048 = 18.
            if (diff < 0) diff += 2048;

            ds.lastCadence = cadt;

            ds.addSmoothedSample ( diff );
          }

          // crank revolutions

          if (crank != -1)
          {
            // The first crank count seen is kept in lastAscent as the fixed baseline for all later
            // samples.
            if (ds.lastAscent == -1)
            {
              ds.log("CRANK REVOLUTIONS: " + crank);

              ds.lastAscent = crank;
            }

            // revs counts revolutions since that baseline, adding 65536 when the count wrapped.
            // diff1 is the part that is new since the previous sample, and ticks keeps the running
            // total.
            int revs = crank - ds.lastAscent;
            if (revs < 0) revs += 65536;

            // number of crank revolutions

            int diff1 = revs - ds.ticks;

            ds.ticks = revs;

            // crank event time

            int timeDiff = cranktick - ds.distanceUnused;

            // Event times wrap at 64000. distanceUnused holds the previous crank event time.
            if (timeDiff < 0) timeDiff += 64000;
            ds.distanceUnused = cranktick;

            // rpm

            if (diff1 == 0)
            {
              // 0 rpm is recorded only when both the count and the time stand still. A moved time
              // with no new revolutions, or new revolutions with no time step, records nothing.
              if (timeDiff == 0)
              {
                ds.addCadence ( 0 );
              }
            }
            else
            if (timeDiff > 0)
            {
              // Example: 3 new revolutions over 1500 ticks gives secs 1.5 and a cadence of 60 * 3
              // / 1.5 = 120.
              float secs = timeDiff * 0.001F;

              // rpm

              ds.addCadence ( (float)(60 * diff1) / secs );
            }
          }


          // wheel revolutions (distance / speed)

          if (wheel != -1)
          {
            // The first wheel count is kept in lastGpsTime as the baseline.
            if (ds.lastGpsTime == -1)
            {
              ds.log( "WHEEL REVOLUTIONS: " + wheel);

              ds.lastGpsTime = wheel;
            }

            long diff1 = wheel - ds.lastGpsTime;
            // diff1 is the total number of wheel revolutions since the baseline. lastHrtTime holds
            // the previous total, so count is the number of new revolutions.
            if (diff1 < 0) diff1 += 4294967296L;  // 2^32

            // wheel revolutions since the last event

            long count  = diff1 - ds.lastHrtTime;

            // The wheel event time wraps at 32000, and hrtCount holds the previous one.
            int diff2 = wheelt - ds.hrtCount;
            if (diff2 < 0) diff2 += 32000;

            ds.lastHrtTime = diff1;
            ds.hrtCount    = wheelt;

            // delta uses the total revolutions since the baseline, while speed uses only the new
            // ones.
            float delta = diff1 * 2.11F;
            float speed = 0;

            // Example: count 2 and diff2 1000 give 2 * 2.11 / 1.0 = 4.22. If either value is not
            // positive, speed stays 0.
            if (count > 0 && diff2 > 0)
            {
              speed = count * 2.11F / (diff2 * 0.001F);
            }

            // update current location
            // only if the indoor speed is zero

            if (ds.indoorSpeed == 0)
            {
              ds.updateIndoorLocation(delta, speed);
            }
          }
        }

        break;

      // cadence

      case 3:
        if (s == null)
        {
          service.addCadence ( 0 );
        } else
        if (s[0].equals("bat"))
        {
          service.deviceMessage("bt_cadence", deviceAddress, "battery", s[1]);
        } else
        if (s[0].equals("cad"))
        {
          // cycling data

          int cadt = Integer.parseInt(s[3]);

          // The count is compared with ticks directly, with no wrap correction. Only the time, in
          // s[4], is wrapped at 64000.
          int diff2 = cadt - service.ticks;

          service.ticks = cadt;

          // crank event time

          int timeDiff = Integer.parseInt(s[4]) - service.distanceUnused;

          if (timeDiff < 0) timeDiff += 64000;
          service.distanceUnused = Integer.parseInt(s[4]);

          // rpm

          if (diff2 == 0)
          {
            // An unchanged count records 0 rpm whatever time has passed.
            service.addCadence ( 0 );
          }
          else
          if (timeDiff > 0)
          {
            // Example: 2 new revolutions over 1000 ticks gives 60 * 2 / 1.0 = 120.
            float secs = timeDiff * 0.001F;

            // rpm

            service.addCadence( (float)(60 * diff2) / secs );
          }
        }

        break;

      // temperature

      case 4:

        if (s == null)
        {
            service.setTemperature( 0 );
        } 
        else
        {
          if (s[0].equals("bat"))
          {
            service.deviceMessage("bt_temperature", deviceAddress, "battery", s[1]);
          }
          else
          if (s[0].equals("tmp"))
          {
            // The value is in hundredths. Example: "2350" becomes 23.5.
            service.setTemperature( Integer.parseInt(s[1]) * 0.01F );
          }
        }
        break;
      
      // fitness equipment

      case 5:

          // Null is ignored for fitness, and only battery values are forwarded.
          if (s != null)
          {
              if (s[0].equals("bat"))
              {
                  service.deviceMessage("bt_fitness", deviceAddress, "battery", s[1]);
              }
              else
              {
                  // fitness data fields are not evaluated
                  for (int i = 0; i < s.length; i++) 
                  {
                  }
              }
          }
    	  break;
    }
  }

  public final void handleRawData(String[] s)
  {
  }


  // ================================================================================
  // DEVICES (SERVICE CALL)
  // ================================================================================

  public final void onDeviceUpdate(String name, String addr, String stat, String data)
  {
    // device info updated

    switch (type)
    {
      // <any>

      case 0:
        // The generic type writes the whole update to the Bluetooth log and then sends that log
        // file's path.
        service.logBluetooth("");
        service.logBluetooth("update_device");
        service.logBluetooth("name = " + name);
        service.logBluetooth("addr = " + addr);
        service.logBluetooth("stat = " + stat);
        service.logBluetooth("data = " + data);
        try
        {
          // A failed flush is ignored, so the path is sent anyway.
          service.bluetoothLogWriter.flush();
        }
        catch (IOException e)
        {
        }
        service.deviceMessage("bt_log", service.bluetoothLogFile.getPath(), "", "");
        break;

      // heart rate

      case 1:
        String d = name;
        // A configured heart rate name replaces the name the device reports.
        if (!service.btHrateName.equals("")) d = service.btHrateName;
        service.onBtDeviceMessage(BleSensorSession.this, "bt_hrate", d, stat, addr, 0);
        break;

      // power meter

      case 2:

        String d2 = name;
        if (!service.btPowerName.equals("")) d2 = service.btPowerName;
        service.onBtDeviceMessage(BleSensorSession.this, "bt_power", d2, stat, addr, 1);
        // These resets make the next power sample in handleData set new baselines for crank, wheel
        // and cadence.
        service.lastAscent   = -1;
        service.lastGpsTime  = -1;
        service.lastCadence  = -1;
        service.ticks        = 0;
        break;

      // cadence

      case 3:
        service.onBtDeviceMessage(BleSensorSession.this, "bt_cadence", name, stat, addr, 1);
        break;

      // temperature

      case 4:
        service.onBtDeviceMessage(BleSensorSession.this, "bt_temperature", name, stat, addr, -1);
        break;
      
      // fitness
      
      default:
        service.onBtDeviceMessage(this, "bt_fitness", name, stat, addr, -1);
        break;       
    }
  }

  public final void writeZeroOffset(String s)
  {
    // zero offset for cycling power sensor

    if (controlCharacteristic == null || leService == null)
    {
      sendMessage("Zero Offset failed.");
      return;
    }

    // s must start with two prefix characters, followed by hex digits. Bytes are filled lowest
    // first, so "0x1234" gives size 2 and the bytes 0x34, 0x12, logged as 0x3412. More than 8
    // digits, or a value above Integer.MAX_VALUE, throws NumberFormatException. An odd digit count
    // drops the extra half byte.
    int value = Integer.parseInt(s.substring(2), 16);
    int size = (s.length() - 2) / 2;

    byte[] hex2 = new byte[size];

    for (int i = 0; i < size; i++)
    {
      hex2[i] = (byte)((value >> (i * 8)) & 0xff);
    }

    // Notification on the control point is started before the write, ahead of the "ctrl" answer.
    leService.startNotification (controlCharacteristic);

    String hex1 = "0x";
    for (int i = 0; i < size; i++)
    {
      hex1 += String.format("%02X", hex2[i]);
    }

    log("Zero Offset  " + controlName);
    log(hex1);

    sendMessage("Zero Offset ...");

    // write the value to the control point

    BluetoothLeService btService = leService;
    BluetoothGattCharacteristic characteristic = controlCharacteristic;

    String uuid = characteristic.getUuid().toString();

    btService.log("WRITE CHARACTERISTIC");
    btService.log("uuid  = " + uuid.substring(0, 8));
    btService.log("value = " + BluetoothLeService.bytesToHex(hex2));

    if (btService.gatt == null)
    {
      btService.log("ERROR: bluetoothGatt = null");
    }
    else
    {
      // Below API 33 the value and write type are set on the characteristic itself; the write is
      // then done by ActivityTask, with characteristicWritten and characteristicWriteCount reset
      // first.
      if (Build.VERSION.SDK_INT < 33)
      {
        characteristic.setValue(hex2);
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
      }

      btService.characteristicWritten = false;
      btService.characteristicWriteCount = 0;

      // The write runs on ActivityTask's own thread, so this method returns before it finishes.
      new ActivityTask(btService, characteristic, hex2, 9).start();
    }
  }

}
