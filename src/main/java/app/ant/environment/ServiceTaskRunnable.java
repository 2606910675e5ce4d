package app.ant.environment;

public final class ServiceTaskRunnable implements Runnable {
    public final PowerSensorCallback owner;
    public final int action;

    public ServiceTaskRunnable(PowerSensorCallback owner, int action) {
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
                PowerSensorCallback sensor = owner;
                if (sensor.lastTime == null && sensor.pendingStart != null) {
                    sensor.notifyEvent(210);
                }
                sensor.pendingStart = null;
                return;

            case 2:
                // this action has nothing to do
                return;

            default:
                sensor = owner;
                if (sensor.lastTemperatureTime == null && sensor.pendingStop != null) {
                    sensor.notifyEvent(217);
                }
                sensor.pendingStop = null;
                return;
        }
    }
}
