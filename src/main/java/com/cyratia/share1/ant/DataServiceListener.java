/*
 * Receives heart-rate and temperature events for one sensor and reaches the data service through
 * the connect handler's owner. A heart rate updates the service's current and maximum fields
 * directly. Temperature events read the value and branch on its data source.
 */
package com.cyratia.share1.ant;

import com.cyratia.service.DataService;

import app.ant.environment.DataSource;
import app.ant.environment.EventListener;
import app.ant.environment.TemperatureDataState;
import app.ant.environment.TemperatureListener;

import java.math.BigDecimal;
import java.util.EnumSet;

public final class DataServiceListener implements EventListener, TemperatureListener
{
    public final SensorConnectHandler parent;

    public DataServiceListener(SensorConnectHandler parent, final int deviceNum)
    {
        this.parent = parent;
    }

    // Passes the heart rate on to the data service and keeps its maximum.
    @Override
    public void onEventReceived(final long multPrevCell, final EnumSet tHBStamp, final int hr, final long acc_amsec, final TemperatureDataState instantSpeed_ms)
    {
        // parent.owner.service must be non-null by now, because its fields are written without a
        // check.
        final DataService ds = parent.owner.service;
        ds.getClass();

        DataService.now();

        ds.heartRate = hr;
        // Strictly greater keeps the highest value seen: readings 150, 170, 160 leave heartRate at
        // 160 and maxHeartRate at 170.
        if (hr > ds.maxHeartRate)
            ds.maxHeartRate = hr;
    }

    @Override
    public void onTemperatureReceived(final BigDecimal pios, final DataSource flags)
    {
        pios.floatValue();

        if (flags == DataSource.HEART_RATE_ZERO_DETECTED)
        {
                parent.owner.getClass();
        }
        else
        {
                parent.owner.getClass();
        }
    }
}
