package com.cyratia.share1.ant;

import i0.o_2;
import i0.q_2;

import java.util.EnumSet;

class AntHR$1$1 implements q_2 {
    AntHR$1 parent;
    int deviceNum;

    @Override
    public final void a(final long lastBeatTimestamp, final EnumSet slow, final int hr, final long beatCount, final o_2 instantSpeed_ms)
    {
        parent.getClass();
        throw null;
    }
}
