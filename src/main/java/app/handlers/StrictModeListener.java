/*
 * Receives StrictMode VM violations and writes each violation's class name and stack trace to the
 * app log. It then crashes the app with a RuntimeException unless the violation is one of four
 * tolerated kinds. The log is written first, so tolerated violations are still recorded.
 */
package app.handlers;

import android.os.StrictMode;
import android.os.strictmode.Violation;

import com.cyratia.stracks.sTracksActivity;
import com.cyratia.stracks.sTracksBasic;
import com.cyratia.stracks.sTracksInit;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class StrictModeListener implements StrictMode.OnVmViolationListener {

    public final sTracksInit app;

    public StrictModeListener(sTracksActivity activity) {
        this.app = activity;
    }

    @Override
    public final void onVmViolation(Violation violation) {
        String code = violation.getClass().getName();
        StringWriter writer = new StringWriter();
        violation.printStackTrace(new PrintWriter(writer));

        sTracksBasic a = app;
        a.writeLog("Strict Mode");
        a.writeLog(code);
        a.writeLog("");
        a.writeLog("Strack Trace");
        a.writeLog(writer.toString());
        a.writeLog("");

        // Matching is by exact class name, so subclasses of these violation types are not skipped.
        if (code.equals("android.os.strictmode.LeakedClosableViolation")) return;
        if (code.equals("android.os.strictmode.UnsafeIntentLaunchViolation")) return;
        if (code.equals("android.os.strictmode.IncorrectContextUseViolation")) return;
        if (code.equals("android.os.strictmode.InstanceCountViolation")) return;

        throw new RuntimeException("Strict Mode Violation", violation);
    }
}
