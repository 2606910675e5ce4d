package com.cyratia.share1.ant;

import i0.p;
import i0.r_2;

import java.math.BigDecimal;

class AntHR$1$2 implements p {
    AntHR$1 parent;
    int deviceNum;

    @Override
    public final void b(final BigDecimal pios, final r_2 flags)
    {
        pios.floatValue();
        if (flags == r_2.HEART_RATE_ZERO_DETECTED)
        {
            parent.getClass();
            throw null;
        }
        parent.getClass();
        throw null;
    }
}
