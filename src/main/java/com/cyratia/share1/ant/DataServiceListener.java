package com.cyratia.share1.ant;

import com.cyratia.service.DataService;

import i0.o_2;
import i0.p;
import i0.q_2;
import i0.r_2;

import java.math.BigDecimal;
import java.util.EnumSet;

public final class DataServiceListener implements q_2, p
{
    public final SensorConnectHandler parent;

    public DataServiceListener(SensorConnectHandler parent, final int deviceNum)
    {
        this.parent = parent;
    }

    // Passes the heart rate on to the data service and keeps its maximum.
    @Override
    public void a(final long multPrevCell, final EnumSet tHBStamp, final int hr, final long acc_amsec, final o_2 instantSpeed_ms)
    {
        final DataService ds = parent.owner.service;
        ds.getClass();

        DataService.now();

        ds.heartRate = hr;
        if (hr > ds.maxHeartRate)
            ds.maxHeartRate = hr;
    }

    @Override
    public void b(final BigDecimal pios, final r_2 flags)
    {
        pios.floatValue();

        if (flags == r_2.HEART_RATE_ZERO_DETECTED)
        {
                parent.owner.getClass();
        }
        else
        {
                parent.owner.getClass();
        }
    }
}
