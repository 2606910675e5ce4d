package n;

import com.dsi.ant.plugins.antplus.pccbase.AntPlusLegacyCommonPcc;

/**
 * Receiver of the ANT+ events that the app subscribes to but does not show (identity, product and
 * pedal data); it only keeps the id of the event it was made for.
 */
public final class IgnoredEventReceiver implements AntPlusLegacyCommonPcc.IManufacturerAndSerialReceiver, AntPlusLegacyCommonPcc.IVersionAndModelReceiver {
    /**
     * Set once in the constructor, it is all that tells one receiver of this shared class from
     * another.
     */
    public final int id;

    public IgnoredEventReceiver(int id) {
        this.id = id;
    }
}
