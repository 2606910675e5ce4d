/*
 * Runs one deferred action on a bike-power plugin object, picked by the action code fixed at
 * construction. Code 0 resumes tracking and 2 does nothing. Code 1 and every other code, negatives
 * included, make a conditional call to t and then clear a field.
 */
package app.ant.environment;

import com.dsi.ant.plugins.antplus.pcc.AntPlusBikePowerPcc;

public final class ServiceTaskRunnable implements Runnable {
    public final AntPlusBikePowerPcc owner;
    public final int action;

    public ServiceTaskRunnable(AntPlusBikePowerPcc owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                owner.resumeTracking();
                return;

            case 1:
                AntPlusBikePowerPcc sensor = owner;
                // t gets 210 only when L is null and M is set, and M is cleared either way; the
                // default branch repeats this pattern with S, T and 217.
                if (sensor.L == null && sensor.M != null) {
                    sensor.t(210);
                }
                sensor.M = null;
                return;

            case 2:
                // this action has nothing to do
                return;

            default:
                sensor = owner;
                if (sensor.S == null && sensor.T != null) {
                    sensor.t(217);
                }
                sensor.T = null;
                return;
        }
    }
}
