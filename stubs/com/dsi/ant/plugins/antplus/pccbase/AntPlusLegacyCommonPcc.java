// Stand-in for the ANT+ plugin library (com.dsi.ant, not served; it drives an ANT radio): see README "Stand-ins in stubs/".
package com.dsi.ant.plugins.antplus.pccbase;

/** A pcc of the older device profiles, which report their operating time (event 204). */
public class AntPlusLegacyCommonPcc extends AntPluginPcc {
    public ICumulativeOperatingTimeReceiver z;

    public interface ICumulativeOperatingTimeReceiver {
        void onTick(long seconds);
    }

    public interface IManufacturerAndSerialReceiver {
    }

    public interface IVersionAndModelReceiver {
    }

    public void receiveOperatingTime(long seconds) {
        if (subscribed(204) && z != null) z.onTick(seconds);
    }
}
