/*
 * Runnable whose kind picks its job. Kind 0 counts down a number shown in the scan screen's status
 * text, once per second. Any other kind stops the scan of the ScanScreen held by an ActivityTask.
 */
package app.ble;

import com.cyratia.share.activity.ActivityTask;

/**
 * ble scan countdown
 */
public final class CountdownRunnable implements Runnable
{
    public final Object target;
    public final int kind;

    public CountdownRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run()
    {
        switch(kind) {
        case 0:
            ScanScreen screen = (ScanScreen)this.target;
            String tstr = screen.statusText.getText().toString();
            int tcount = 0;
            // Empty or non-numeric text parses as 0, which clears the text instead of counting.
            // Example: "3" becomes "2" and screen.stopTask is posted for one second later; "0" or
            // "" becomes empty.
            try { tcount = Integer.parseInt(tstr); } catch (Exception ex1) {};
            if (tcount > 0) {
                screen.statusText.setText("" + (tcount-1));
                screen.handler.postDelayed(screen.stopTask, 1000);
            }
            else
                screen.statusText.setText("");
            break;
        default:
            ((ScanScreen)((ActivityTask)this.target).target).stopScan();
            break;   
        }
    }
}
