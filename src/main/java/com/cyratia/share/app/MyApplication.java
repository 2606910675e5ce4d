/*
 * Installs a CrashHandler as the default handler for uncaught exceptions when the application
 * process starts. It gives the handler this context, the app's display label, and files under the
 * internal files directory for a crash report and two logs.
 */
package com.cyratia.share.app;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.update.CrashHandler;

import java.io.File;

// app initialization and crash handling

public class MyApplication extends Application {

    public CrashHandler crashHandler;

    @Override
    public final void onCreate() {
        super.onCreate();
        // This fallback label stays in place when the package lookup or label load throws, because
        // the catch below swallows every exception.
        String smartAppName = "App";
        try {
            PackageManager packageManager = getPackageManager();
            String packageName = getPackageName();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            CharSequence str = packageInfo.applicationInfo.loadLabel(packageManager);
            smartAppName = str.toString();
        }
        catch (Exception e) {}
        crashHandler = new CrashHandler();
        // the previous handler is queried but not kept
        Thread.getDefaultUncaughtExceptionHandler();
        crashHandler.dataFile = null;
        crashHandler.crashFile = null;
        crashHandler.log1File = null;
        crashHandler.log2File = null;
        crashHandler.context = this;
        crashHandler.appName = smartAppName;
        File filesDir = getFilesDir();
        crashHandler.dataFile = filesDir;
        // All four paths sit under getFilesDir(), with the two logs in its log subfolder. The
        // handler is registered only after they are set, so a crash during this setup still
        // reaches the earlier default handler.
        crashHandler.crashFile = new File(filesDir, "crash_report.txt");
        crashHandler.log1File = new File(filesDir, "log/logfile.txt");
        crashHandler.log2File = new File(filesDir, "log/service_log.txt");
        crashHandler.log1File = new File(filesDir, "log/logfile.txt");
        crashHandler.log2File = new File(crashHandler.dataFile, "log/service_log.txt");
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }
}
