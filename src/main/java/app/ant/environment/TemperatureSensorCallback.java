/*
 * Binds to the ANT+ plugin environment service and forwards each current temperature it reports to
 * a sensor handler's service as a float. handleMessage takes only messages whose arg1 is 201,
 * reads the event bundle and passes the current temperature through environmentDevice's target.
 * All other messages go to the base class. The bundle's timestamp, flags, event count and 24-hour
 * low and high are read but not passed on.
 */
package app.ant.environment;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.cyratia.share1.ant.AssetHolder;
import com.cyratia.share1.ant.SensorConnectHandler;

import java.math.BigDecimal;

import com.dsi.ant.plugins.antplus.pcc.defines.EventFlag;
import com.dsi.ant.plugins.antplus.pccbase.AntPluginPcc;

public final class TemperatureSensorCallback extends AntPluginPcc {
    /**
     * Must be set before readings arrive; while it is null, messages with arg1 201 are dropped.
     */
    public AssetHolder environmentDevice;

    @Override
    public final int getDeviceType() {
        return 0;
    }

    @Override
    public final Intent getServiceIntent() {
        Intent intent = new Intent();
        // The explicit component makes the intent reach the environment service inside the ANT+
        // plugins package.
        intent.setComponent(new ComponentName("com.dsi.ant.plugins.antplus", "com.dsi.ant.plugins.antplus.environment" + ".EnvironmentService"));
        return intent;
    }

    @Override
    public final void handleMessage(Message message) {
        if (message.arg1 != 201) {
            super.handleMessage(message);
            return;
        }

        if (this.environmentDevice != null) {
            Bundle data = message.getData();
            data.getLong("long_EstTimestamp");
            EventFlag.decode(data.getLong("long_EventFlags"));
            BigDecimal currentTemperature = (BigDecimal) data.getSerializable("decimal_currentTemperature");
            data.getLong("long_eventCount");
            BigDecimal lowLast24Hours = (BigDecimal) data.getSerializable("decimal_lowLast24Hours");
            BigDecimal highLast24Hours = (BigDecimal) data.getSerializable("decimal_highLast24Hours");
            AssetHolder device = this.environmentDevice;
            // The logged value is the reported one, e.g. 22.0 stays 22.0.
            float temperature = currentTemperature.floatValue();
            // target must be a SensorConnectHandler, or this cast throws ClassCastException.
            SensorConnectHandler handler = (SensorConnectHandler) device.target;
            handler.owner.service.setTemperature(temperature);
        }
    }
}
