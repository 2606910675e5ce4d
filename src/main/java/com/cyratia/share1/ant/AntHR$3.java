package com.cyratia.share1.ant;

import com.dsi.ant.plugins.antplus.pccbase.AsyncScanController$AsyncScanResultDeviceInfo;

import app.plugin.p;

class AntHR$3 implements p {
    AntComponentBase owner;

    @Override
    public final void a(final k0.d_2 resultCode)
    {
        resultCode.toString();
        throw null;
    }

    @Override
    public final void c(final AsyncScanController$AsyncScanResultDeviceInfo info)
    {
        final int deviceNum = info.a();
        final String deviceName = info.c.e;
        throw null;
    }
}
