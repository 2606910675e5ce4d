// Stand-in for the ANT+ plugin library (com.dsi.ant, not served; it drives an ANT radio): see README "Stand-ins in stubs/".
package com.dsi.ant.plugins.antplus.pcc.defines;

import java.util.EnumSet;

/** Flags sent along with an event, one bit each; this stand-in knows none, so every set is empty. */
public enum EventFlag {
    ;

    public static EnumSet<EventFlag> decode(long bits) {
        EnumSet<EventFlag> flags = EnumSet.noneOf(EventFlag.class);
        for (EventFlag flag : values()) {
            if ((bits & 1L << flag.ordinal()) != 0) flags.add(flag);
        }
        return flags;
    }
}
