package com.cyratia.share1.ant;

class AntHR$2 implements l0.d_2 {
    AntComponentBase owner;

    @Override
    public final void b(final k0.b_2 state)
    {
        throw null;
    }
}
