package com.cyratia.share1.ant;

class AntHR$1$3 implements l0.j {
    AntHR$1 parent;
    int deviceNum;

    @Override
    public final void b(final long timeout)
    {
        parent.getClass();
        throw null;
    }
}
