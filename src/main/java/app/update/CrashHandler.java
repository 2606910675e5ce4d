/*
 * Records an uncaught exception in a report file, then opens a crash report screen and ends the
 * process. uncaughtException clears the default handler, stores the crash time in shared
 * preferences, writes the file through writeReport, and builds an intent carrying the app name,
 * exception text, stack trace and file paths. context, appName and crashFile must be set before a
 * crash reaches this handler. log1File and log2File may be null, in which case they are left out
 * of the intent.
 */
package app.update;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.widget.Toast;

import com.cyratia.share.activity.CrashReportActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Public fields set by whoever installs the handler; context is used for preferences, the
     * toast and the intent, so it must not be null when a crash arrives.
     */
    public Context context;
    public String    appName;
    /**
     * crashFile is overwritten by each report and its path goes to the report screen; the two log
     * files are optional.
     */
    public File      dataFile,
                     crashFile,
                     log1File,
                     log2File;

    /**
     * Writes a plain-text report to crashFile, replacing earlier content: SDK level and device
     * model, thread name, exception string and message, the printed trace, then each top-level
     * frame on its own line. An IOException from opening or writing reaches the caller.
     */
    public void writeReport( Thread currentThread, Throwable throwable ) throws IOException {
        BufferedWriter writer = new BufferedWriter(new FileWriter(crashFile));

        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        // Printing into an in-memory writer turns the full trace, causes included, into one
        // string.
        throwable.printStackTrace(printWriter);
        printWriter.close();
        String stackTrace = stringWriter.toString();

        writer.write("ANDROID: SDK-" + Build.VERSION.SDK_INT);
        writer.newLine();
        writer.write("MODEL:   " + Build.MODEL);
        writer.newLine();
        writer.newLine();

        writer.write("[THREAD]");
        writer.newLine();
        writer.write(currentThread.getName());
        writer.newLine();

        writer.write("[EXCEPTION]");
        writer.newLine();
        writer.write(throwable.toString());
        writer.newLine();
        // getMessage may be null, and then its line is skipped.
        if (throwable.getMessage() != null) {
            writer.write(throwable.getMessage());
            writer.newLine();
        }
        writer.newLine();
        writer.write("[STACK TRACE]");
        writer.newLine();
        writer.write(stackTrace);
        writer.newLine();

        StackTraceElement[] stackTraceElements = throwable.getStackTrace();
        for (int i=0; i < stackTraceElements.length; i++) {
            writer.write(stackTraceElements[i].toString());
            writer.newLine();
        }

        writer.close();
    }

    @Override
    public void uncaughtException( Thread currentThread,
                                   Throwable throwable ) {

        Thread.setDefaultUncaughtExceptionHandler(null);

        long currentTime = System.currentTimeMillis();

        SharedPreferences prefs = context.getSharedPreferences("GlobalExceptionHandler", Context.MODE_PRIVATE);
        // A missing key reads as 0, so on the first recorded crash the span equals the current
        // epoch time, far above the five-second limit below.
        long previousTime = prefs.getLong("TIMESTAMP", 0);
        long timeSpan = currentTime - previousTime;
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putLong("TIMESTAMP", currentTime);
        // commit writes synchronously, so the timestamp is stored before System.exit runs.
        prefEditor.commit();

        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        throwable.printStackTrace(printWriter);
        printWriter.close();
        String stackTrace = stringWriter.toString();

        // If writing the file fails, the error is shown as a toast and the report screen is still
        // launched.
        try {
            writeReport(currentThread, throwable);
        }
        catch (Exception e) {
            Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
        }

        {
            Intent crashReportIntent = new Intent(context, CrashReportActivity.class);

            crashReportIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            crashReportIntent.putExtra("CrashAppName",   appName);
            crashReportIntent.putExtra("CrashException", throwable.toString());
            crashReportIntent.putExtra("CrashText",      stackTrace);
            crashReportIntent.putExtra("CrashPath",      crashFile.getPath());
            if (log1File != null)
                crashReportIntent.putExtra("Log1Path",   log1File.getPath());
            if (log2File != null)
                crashReportIntent.putExtra("Log2Path",   log2File.getPath());

            // only show the report when the previous crash was more than 5 seconds ago
            if (timeSpan > 5000) {
                PendingIntent pendingIntent;
                pendingIntent = PendingIntent.getActivity(context,
                                                          0,
                                                          crashReportIntent,
                                                          PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                try {
                    // A failure to send is swallowed so the process still reaches exit.
                    pendingIntent.send();
                }
                catch (Exception e) {
                }
            }
        }

        // Ends the process with status 1 once the report has been handed off.
        System.exit(1);
    }
}
