package com.cyratia.share1.ant;

/**
 * Pairs a {@link SensorConnectHandler} with an index.
 */
public final class AntSensorRef {
    public final SensorConnectHandler session;
    public final int index;

    public AntSensorRef(SensorConnectHandler session, int index) {
        this.session = session;
        this.index = index;
    }
}
