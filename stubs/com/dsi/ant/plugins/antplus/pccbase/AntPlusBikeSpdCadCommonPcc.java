// Stand-in for the ANT+ plugin library (com.dsi.ant, not served; it drives an ANT radio): see README "Stand-ins in stubs/".
package com.dsi.ant.plugins.antplus.pccbase;

/** Common base of the bike speed and cadence pccs. */
public class AntPlusBikeSpdCadCommonPcc extends AntPlusLegacyCommonPcc {

    // the search of a cadence sensor; its receiver is set after construction
    public static class BikeSpdCadAsyncScanController extends AsyncScanController {
        public BikeSpdCadAsyncScanController(AntPlusBikeSpdCadCommonPcc pcc) {
            super(null, pcc);
        }
    }
}
