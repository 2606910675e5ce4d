/*
 * Sends a bike power meter's calculated power, torque and instantaneous cadence to the manager's
 * data service, and turns calibration messages into a short toast. The session's owner, an
 * AntSensorManager, is the shared state: its lastTime field counts calibration messages, and that
 * count decides whether a toast is shown.
 */
package com.cyratia.share1.ant;

import android.widget.Toast;

import com.dsi.ant.plugins.antplus.pcc.AntPlusBikePowerPcc;
import com.dsi.ant.plugins.antplus.pcc.AntPlusBikePowerPcc$CalibrationMessage;
import com.dsi.ant.plugins.antplus.pcc.AntPlusBikePowerPcc.CalibrationId;

import app.gps.AntSensorManager;
import app.handlers.TextUtil;

import java.math.BigDecimal;

public final class CalibrationNotifier implements AntPlusBikePowerPcc.ICalculatedPowerReceiver, AntPlusBikePowerPcc.ICalculatedTorqueReceiver,
        AntPlusBikePowerPcc.IInstantaneousCadenceReceiver, AntPlusBikePowerPcc.ICalibrationMessageReceiver {
    public final SensorConnectHandler session;

    /**
     * The int argument is ignored, so this constructor does the same as the one-argument form.
     */
    public CalibrationNotifier(SensorConnectHandler sensorConnectHandler, int i) {
        this.session = sensorConnectHandler;
    }

    public CalibrationNotifier(SensorConnectHandler sensorConnectHandler) {
        this.session = sensorConnectHandler;
    }

    // power, torque and cadence of the power meter go to the data service
    @Override
    public void onCalculatedPower(BigDecimal watts) {
        this.session.owner.service.addPower(watts.floatValue());
    }

    @Override
    public void onCalculatedTorque(BigDecimal newtonMetres) {
        this.session.owner.service.addSmoothedSample(newtonMetres.floatValue());
    }

    @Override
    public void onInstantaneousCadence(int rpm) {
        this.session.owner.service.addCadence(rpm);
    }

    @Override
    public void showCalibrationToast(AntPlusBikePowerPcc$CalibrationMessage calibrationMessage) {
        Integer data = calibrationMessage.b;
        CalibrationId calibrationType = calibrationMessage.a;
        String byteText;
        // Calibration ids with ordinal 7 or 8 have their byte array d rendered as bracketed signed
        // values, so {1, -2} gives "[1][-2]". Every other id gets empty byte text.
        switch (calibrationType.ordinal()) {
            case 7:
            case 8:
                byte[] bytes = calibrationMessage.d;
                int length = bytes.length;
                byteText = "";
                for (int i = 0; i < length; i++) {
                    byte b = bytes[i];
                    byteText = byteText + "[" + ((int) b) + "]";
                }
                break;
            default:
                byteText = "";
                break;
        }
        // only the first calibration message is shown
        long previousCount = this.session.owner.lastTime;
        AntSensorManager mgr = this.session.owner;
        long toastCount = mgr.lastTime;
        mgr.lastTime = toastCount + 1;
        if (previousCount > 0) {
            return;
        }
        // The text is the id name, followed by data, bytes and offset lines, each added only when
        // present.
        String caltxt = "" + calibrationType.toString();
        if (data != null) {
            caltxt = TextUtil.newBuilderWith(caltxt, "\n data = ").append(data.toString()).toString();
        }
        if (byteText.length() > 0) {
            caltxt = caltxt + "\n bytes = " + byteText;
        }
        Integer offset = calibrationMessage.c;
        if (offset != null) {
            caltxt = TextUtil.newBuilderWith(caltxt, "\n offset = ").append(offset.toString()).toString();
        }
        Toast.makeText(this.session.owner.context, caltxt, Toast.LENGTH_SHORT).show();
    }
}
