// Stand-in for the ANT+ plugin library (com.dsi.ant, not served; it drives an ANT radio): see README "Stand-ins in stubs/".
package com.dsi.ant.plugins.antplus.pcc;

import android.os.Parcel;

/** A calibration report of a power meter: a its kind, b its data, c the offset, d raw bytes. */
public class AntPlusBikePowerPcc$CalibrationMessage {
    public AntPlusBikePowerPcc.CalibrationId a;
    public Integer b;
    public Integer c;
    public byte[] d = new byte[0];

    public AntPlusBikePowerPcc$CalibrationMessage(AntPlusBikePowerPcc.CalibrationId id, Integer data, Integer offset) {
        a = id;
        b = data;
        c = offset;
    }

    public AntPlusBikePowerPcc$CalibrationMessage(Parcel in) {
        this(AntPlusBikePowerPcc.CalibrationId.values()[in.readInt()], (Integer) in.readValue(null), (Integer) in.readValue(null));
        d = in.createByteArray();
    }
}
