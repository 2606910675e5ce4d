// Stand-in for the ANT+ plugin library (com.dsi.ant, not served; it drives an ANT radio): see README "Stand-ins in stubs/".
package com.dsi.ant.plugins.antplus.pcc;

import com.dsi.ant.plugins.antplus.pccbase.AntPlusBikeSpdCadCommonPcc;

import java.math.BigDecimal;

/** A bike cadence sensor: E gets the cadence in rpm (event 301). */
public class AntPlusBikeCadencePcc extends AntPlusBikeSpdCadCommonPcc {
    public ICalculatedCadenceReceiver E;
    public boolean lowPriority;

    public interface ICalculatedCadenceReceiver {
        void onCalculatedCadence(BigDecimal rpm);
    }

    public void receiveCadence(BigDecimal rpm) {
        if (subscribed(301) && E != null) E.onCalculatedCadence(rpm);
    }
}
