/*
 * Temperature listener for one sensor that keeps the access result receiver as its parent and a
 * device number; it reads each value and checks the data source for the zero-detected case.
 */
package com.cyratia.share1.ant;

import app.ant.environment.DataSource;
import app.ant.environment.TemperatureListener;

import java.math.BigDecimal;

class AntHR$1$2 implements TemperatureListener {
    AntHR$1 parent;
    int deviceNum;

    @Override
    public final void onTemperatureReceived(final BigDecimal pios, final DataSource flags)
    {
        pios.floatValue();
        if (flags == DataSource.HEART_RATE_ZERO_DETECTED)
        {
            parent.getClass();
            throw null;
        }
        parent.getClass();
        throw null;
    }
}
