/*
 * Cumulative operating time receiver for the legacy common plugin, tied to a parent receiver and a
 * device number.
 */
package com.cyratia.share1.ant;

import com.dsi.ant.plugins.antplus.pccbase.AntPlusLegacyCommonPcc;

class AntHR$1$3 implements AntPlusLegacyCommonPcc.ICumulativeOperatingTimeReceiver {
    AntHR$1 parent;
    int deviceNum;

    @Override
    public final void onTick(final long timeout)
    {
        parent.getClass();
        throw null;
    }
}
