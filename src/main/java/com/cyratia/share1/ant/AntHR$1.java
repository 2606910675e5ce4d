package com.cyratia.share1.ant;

import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController$AsyncScanResultDeviceInfo;

import i0.s_2;

class AntHR$1 implements l0.e_2 {
    AsyncScanController$AsyncScanResultDeviceInfo deviceInfo;
    AntComponentBase owner;

    @Override
    public final void a(final l0.f_2 plugin, final k0.d_2 connectReturnCode, final k0.b_2 sensorState)
    {
        final s_2 simpleHeartRateFinder = (s_2) plugin;
        connectReturnCode.toString();
        throw null;
    }
}
