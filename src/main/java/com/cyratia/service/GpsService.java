/*
 * Runs a foreground service that prepares a recorded track for replay through a mock "gps" test
 * provider. onCreate sets up one GpsPlayer with default settings, deletes any leftover play file,
 * and goes to the foreground under a notification whose button sends a "stop" command back to this
 * service. onStartCommand reads the command and its options from the intent extras. "play" checks
 * the mock location app-op, copies the track into the player's play file, registers and enables
 * the test provider, and starts a BackgroundTask on the player. "stop" stops and drops the player
 * and ends the service. The existing play file works as a busy marker.
 */
package com.cyratia.service;

import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.widget.AppHelper;

import app.gps.GpsPlayer;
import app.handlers.CompatUtil;
import app.handlers.UiActionTask;

import com.cyratia.R;
import com.cyratia.share.activity.BackgroundTask;

import compat.LocationSink;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class GpsService extends Service {
    
    /**
     * Set true after startForeground in onCreate and false at the end of onDestroy.
     */
    public static boolean running;
    public NotificationManager notificationManager;
    public Notification.Builder notificationBuilder;
    public GpsPlayer player;
    public File filesDir, gpsDir;
    /**
     * Bound to the main looper, so posted UI work runs on the main thread whichever thread calls
     * onStartCommand.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * An empty message is logged as a single space; the empty calls serve as separator lines.
     */
    public static void log(String msg){
        if (msg.equals("")) msg = " ";
        Log.v("GpsService", msg);
    }
    
    /**
     * Needs notificationBuilder and notificationManager, which onCreate sets up before its first
     * call here.
     */
    public final void showNotification(String title, String text){
        RemoteViews notificationView = new RemoteViews(this.getPackageName(), R.layout.notification_view);
        int iconColor = Color.BLACK;
        notificationView.setTextColor(R.id.notification_title, iconColor);
        notificationView.setTextColor(R.id.notification_text, iconColor);
        
        Intent stopIntent = new Intent(this, GpsService.class);
        stopIntent.putExtra("cmd", "stop");
        // The button restarts this service with cmd "stop", which onStartCommand handles;
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing intent with the same request
        // code.
        PendingIntent pStopIntent = PendingIntent.getService(this, 12745, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
        notificationView.setOnClickPendingIntent(R.id.notification_button_cancel, pStopIntent); 

        notificationView.setTextViewText(R.id.notification_title, title);
        notificationView.setTextViewText(R.id.notification_text, text);
        // Before Android N only the text is shown; from N on, the custom view with the stop button
        // is used inside a decorated style.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
            notificationBuilder.setContentText(text);
        } else {
            CompatUtil.setCustomContentView(notificationBuilder, notificationView);
            android.app.Notification.Style style = CompatUtil.newDecoratedStyle();
            notificationBuilder.setStyle(style); 
        }
        // Uses the same id as startForeground and onDestroy, so each call replaces the foreground
        // notification instead of adding another one.
        notificationManager.notify(9662, notificationBuilder.build()); // GPS Player Service
    }        
    
    @Override
    public final IBinder onBind(Intent intent){
        log("onBind");
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig){
        log("onConfigurationChanged: " + newConfig.toString());
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public final void onCreate(){
        super.onCreate();
        getPackageManager();
        AppHelper.versionCode(this);
        filesDir = getFilesDir();
        gpsDir = new File(filesDir, "gps");
        File gpsFile = new File(gpsDir, "current_track.gps");
        // A leftover current_track.gps marks a restart, but only the log output depends on it.
        final boolean restart = gpsFile.exists();
        
        // create GPS player
        GpsPlayer gpsPlayer = new GpsPlayer();
        // Default settings, which each "play" command overrides with its own accuracy, start
        // index, speed and gap values.
        gpsPlayer.accuracy = 5.0f;
        gpsPlayer.index = 0;
        gpsPlayer.stopped = false;
        gpsPlayer.logger = null;
        gpsPlayer.context = this;
        gpsPlayer.handler = new Handler(Looper.getMainLooper());
        File playFile = new File(getFilesDir(), "gps_player.trk");
        gpsPlayer.file = playFile;
        // onStartCommand refuses to play while this file exists, so a stale copy from an earlier
        // run is removed here.
        if (playFile.exists()){
            gpsPlayer.postMessage("GPS-Player: delete play file.");
            playFile.delete();
        }
        gpsPlayer.timeScale = 1.0f;
        gpsPlayer.maxGap = 2000;
        gpsPlayer.locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        player = gpsPlayer;

        if (restart){
            log("onCreate (RESTART)");    
        } else {
            log("onCreate");        
        }
        log("");
        
        log("start notification");
        notificationManager = getSystemService(NotificationManager.class);
        // From Android O a notification channel has to exist before the builder can post to it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O){
            notificationBuilder = new Notification.Builder(this);
        } else {
            NotificationChannel channel = LocationSink.createChannel();
            notificationManager.createNotificationChannel(channel);
            notificationBuilder = LocationSink.createBuilder(this);
        }
        
        // Secret visibility keeps the notification off a secure lock screen.
        notificationBuilder.setVisibility(Notification.VISIBILITY_SECRET);
        notificationBuilder.setSmallIcon(R.drawable.player_icon);
        notificationBuilder.setOngoing(true);
        showNotification("GPS Player", "");
        Notification notification = notificationBuilder.build();

        // The foreground notification shares the id used by showNotification and onDestroy.
        startForeground(9662, notification); // GPS Player
        running = true;
        if (restart){
            log("Service Restart");    
        }
        
        log("onCreate finished");
        log("");
    }
    
    @Override
    public final void onDestroy(){
        log("onDestroy");
        
        // player is null after a "stop" command, hence the check.
        if (player != null){
            player.stop();
        }
        
        notificationManager.cancel(9662); // GPS Player
        super.onDestroy();
        running = false;
    }
    
    @Override
    public final void onLowMemory(){
        log("onLowMemory");
        super.onLowMemory();
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId){
        // These defaults apply to any extra that is missing, and to a null intent, which a sticky
        // restart delivers; in that case the command stays empty and nothing runs.
        String command = "";
        boolean skip_break = true;
        String fname = null;
        float speed = 1.0f;
        float accuracy = 5.0f;
        int start = 0;
        
        if (intent != null){
            if (intent.hasExtra("cmd")){
                command = intent.getStringExtra("cmd");
            }
            if (intent.hasExtra("skip")){
                skip_break = intent.getBooleanExtra("skip", true);
            }
            if (intent.hasExtra("file")){
                fname = intent.getStringExtra("file");
            }
            if (intent.hasExtra("speed")){
                speed = intent.getFloatExtra("speed", 1.0f);
            }
            if (intent.hasExtra("start")){
                start = intent.getIntExtra("start", 0);
            }
            if (intent.hasExtra("accuracy")){
                accuracy = intent.getFloatExtra("accuracy", 5.0f);
            }
        }
        
        log("");
        Date now = new GregorianCalendar().getTime();
        SimpleDateFormat dF = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
        log("onStartCommand " + dF.format(now));
        log("command = " + command);
        log("fname  = " + fname);
        log("speed  = " + speed);
        log("start  = " + start);

        if (command.equals("play")){
            // check mock location setting
            boolean apiSuccess = false;
            try {
                AppOpsManager opsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
                // Playback requires this app to be the selected mock location app; any exception
                // is treated as not allowed.
                int apiResult = opsManager.checkOp(AppOpsManager.OPSTR_MOCK_LOCATION, android.os.Process.myUid(), getPackageName());
                apiSuccess = apiResult == AppOpsManager.MODE_ALLOWED;
                } catch (Exception e){
                apiSuccess = false;
                }

            if (!apiSuccess){
                // The UI action is posted to the main thread, and the service ends without
                // playing.
                mainHandler.post(new UiActionTask(this));
                stopSelf();
            } else if (fname == null) {
                log("play command without file");
            } else {

                File file = new File(fname);
                // Locale.US keeps a dot as the decimal separator, so a speed of 2 shows as "GPS
                // Player  2.0 x".
                showNotification(String.format(java.util.Locale.US, "GPS Player  %.1f x", speed), file.getName());
                player.maxGap = 2000;
                // A "skip" extra of false sets maxGap to 0; otherwise it stays 2000.
                if (!skip_break){
                    player.maxGap = 0;
                }
                player.timeScale = speed;
                player.index = start;
                player.accuracy = accuracy;
        
                File playFile = player.file;
                // An existing play file means a replay is already running, so this request is only
                // reported.
                if (playFile.exists()){
                    player.postMessage("GPS-Player is busy.");
                } else {
                    // copy the track to the play file
                    try {
                        FileInputStream in = new FileInputStream(file);
                        FileOutputStream out = new FileOutputStream(playFile);
                        // Copies the track in 1024-byte chunks into the player's own file; a copy
                        // error is only logged, and the setup below still runs.
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = in.read(buffer)) != -1){
                            out.write(buffer, 0, len);
                        }
                        in.close();
                        out.close();
                    } catch (IOException e){
                        Log.v("GpsPlayer", "copy_file: " + e.toString());
                    }

                    player.postMessage("GpsPlayer: " + file.getName() + "  speed: " + player.timeScale);

                    try {
                        // Registers and enables a test provider named "gps"; a failure, such as a
                        // provider that already exists, is reported through the player without
                        // stopping the start.
                        player.locationManager.addTestProvider("gps", false, false, false, false, true, true, false, 1, 1);
                        player.locationManager.setTestProviderEnabled("gps", true);
                        player.locationManager.setTestProviderStatus("gps", 2, null, System.currentTimeMillis());
                    } catch (Exception e){
                        player.postMessage(e.toString());
                    }

                    // The flag is cleared before the task starts, so the task begins in the
                    // playing state.
                    player.stopped = false;
                    player.logger = new BackgroundTask(18, player);
                    player.logger.execute();    
                }
            }
        }

        // Handled after "play", so it also runs when "play" stopped the service for lack of
        // permission.
        if (command.equals("stop")){
            if (player != null){
                player.stop();    
            }
            player = null;
            stopSelf();
        }
        
        // START_STICKY has the system recreate the service after it is killed, delivering a null
        // intent.
        return START_STICKY;
    }
    
    @Override
    public final void onTaskRemoved(Intent rootIntent){
        log("onTaskRemoved");
        super.onTaskRemoved(rootIntent);
    }

}
