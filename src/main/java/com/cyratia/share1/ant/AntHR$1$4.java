/*
 * Manufacturer and serial receiver for the legacy common plugin, holding a parent.
 */
package com.cyratia.share1.ant;

import com.dsi.ant.plugins.antplus.pccbase.AntPlusLegacyCommonPcc;

class AntHR$1$4 implements AntPlusLegacyCommonPcc.IManufacturerAndSerialReceiver {
    AntHR$1 parent;
}
