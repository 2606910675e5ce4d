// Stand-in for the ANT+ plugin library (com.dsi.ant, not served; it drives an ANT radio): see README "Stand-ins in stubs/".
package com.dsi.ant.plugins.antplus.pcc;

import android.content.Context;
import android.os.Bundle;

import com.dsi.ant.plugins.antplus.pccbase.AntPlusCommonPcc;
import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController;

import java.math.BigDecimal;

/**
 * A bike power meter. Receivers by event: N power 211, O torque 212, F cadence 203, Q wheel speed
 * 214, R wheel distance 215, J calibration 209, L auto zero 210, D battery 102. The others
 * (B 100, C 101, E 202, G 206, H 207, I 208, K 209, M 210, P 213, S and T 217) get no readings here.
 */
public class AntPlusBikePowerPcc extends AntPlusCommonPcc {
    public Object B, C, E, G, H, I, K, M, P, S, T;
    public IBatteryStatusReceiver D;
    public IInstantaneousCadenceReceiver F;
    public ICalibrationMessageReceiver J;
    public IAutoZeroStatusReceiver L;
    public ICalculatedPowerReceiver N;
    public ICalculatedTorqueReceiver O;
    public ICalculatedWheelSpeedReceiver Q;
    public ICalculatedWheelDistanceReceiver R;

    public enum CalibrationId { MANUAL, AUTO_ZERO }

    public interface ICalculatedPowerReceiver {
        void onCalculatedPower(BigDecimal watts);
    }

    public interface ICalculatedTorqueReceiver {
        void onCalculatedTorque(BigDecimal newtonMetres);
    }

    public interface IInstantaneousCadenceReceiver {
        void onInstantaneousCadence(int rpm);
    }

    public interface ICalculatedWheelSpeedReceiver {
        void onCalculatedWheelSpeed(BigDecimal metresPerSecond);
    }

    public interface ICalculatedWheelDistanceReceiver {
        void onCalculatedWheelDistance(BigDecimal metres);
    }

    public interface ICalibrationMessageReceiver {
        void showCalibrationToast(AntPlusBikePowerPcc$CalibrationMessage message);
    }

    public interface IAutoZeroStatusReceiver {
        void onAutoZeroStatus(String status);
    }

    public interface IBatteryStatusReceiver {
        void onBatteryStatus(String status);
    }

    // opens the search of power meters
    public static AsyncScanController open(Context context, AsyncScanController.IAsyncScanResultReceiver receiver) {
        AntPlusBikePowerPcc pcc = new AntPlusBikePowerPcc();
        return open(context, new Bundle(), pcc, new AsyncScanController(receiver, pcc));
    }

    // one reading of the meter; null values were not sent
    public void receive(BigDecimal watts, BigDecimal newtonMetres, Integer rpm, BigDecimal metresPerSecond, BigDecimal metres) {
        if (watts != null && subscribed(211) && N != null) N.onCalculatedPower(watts);
        if (newtonMetres != null && subscribed(212) && O != null) O.onCalculatedTorque(newtonMetres);
        if (rpm != null && subscribed(203) && F != null) F.onInstantaneousCadence(rpm);
        if (metresPerSecond != null && subscribed(214) && Q != null) Q.onCalculatedWheelSpeed(metresPerSecond);
        if (metres != null && subscribed(215) && R != null) R.onCalculatedWheelDistance(metres);
    }

    public void receiveCalibration(AntPlusBikePowerPcc$CalibrationMessage message) {
        if (subscribed(209) && J != null) J.showCalibrationToast(message);
    }

    public void receiveStatus(String autoZero, String battery) {
        if (autoZero != null && subscribed(210) && L != null) L.onAutoZeroStatus(autoZero);
        if (battery != null && subscribed(102) && D != null) D.onBatteryStatus(battery);
    }
}
