/*
 * Static helpers: fixed tables that map between 1-based list indices and codes, plus small string,
 * map and list builders. The index-to-code tables throw NullPointerException (via throw null)
 * outside their range. The reverse lookups scan the indices from CodeTable.values(n) and return
 * the last index, n, which maps to 255, when no code matches.
 */
package app.handlers;

import com.cyratia.stracks.sTracksBasic;

import app.codes.CodeTable;
import app.data.DataPoint;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public abstract class TextUtil {

    /**
     * Maps 1..13 to fixed codes, with 13 giving -1; any other input throws NullPointerException.
     */
    public static int toCode(int i) {
        switch (i) {
            case 1: return 11;
            case 2: return 16;
            case 3: return 17;
            case 4: return 18;
            case 5: return 19;
            case 6: return 25;
            case 7: return 119;
            case 8: return 120;
            case 9: return 121;
            case 10: return 122;
            case 11: return 123;
            case 12: return 124;
            case 13: return -1;
            default: throw null;
        }
    }

    /**
     * Index 1 gives 0, 4 gives 5 and 46 gives 255; anything outside 1..46 throws
     * NullPointerException.
     */
    public static short indexToCode46(int index) {
        switch (index) {
            case 1: return 0;
            case 2: return 3;
            case 3: return 4;
            case 4: return 5;
            case 5: return 6;
            case 6: return 7;
            case 7: return 8;
            case 8: return 9;
            case 9: return 10;
            case 10: return 11;
            case 11: return 12;
            case 12: return 13;
            case 13: return 14;
            case 14: return 15;
            case 15: return 16;
            case 16: return 17;
            case 17: return 18;
            case 18: return 19;
            case 19: return 20;
            case 20: return 21;
            case 21: return 22;
            case 22: return 23;
            case 23: return 24;
            case 24: return 25;
            case 25: return 26;
            case 26: return 27;
            case 27: return 28;
            case 28: return 32;
            case 29: return 33;
            case 30: return 36;
            case 31: return 42;
            case 32: return 43;
            case 33: return 44;
            case 34: return 45;
            case 35: return 46;
            case 36: return 47;
            case 37: return 56;
            case 38: return 57;
            case 39: return 71;
            case 40: return 72;
            case 41: return 73;
            case 42: return 75;
            case 43: return 76;
            case 44: return 81;
            case 45: return 82;
            case 46: return (short) 255;
            default: throw null;
        }
    }

    /**
     * The Short is unboxed for the comparison, so null throws. Every index that
     * CodeTable.values(46) yields must lie in 1..46, or indexToCode46 throws. Example: code 5
     * returns 4 when 4 is among those indices.
     */
    public static int indexOfCode46(Short s) {
        for (int i : CodeTable.values(46)) {
            if (s == indexToCode46(i)) return i;
        }
        return 46;
    }

    /**
     * Indices 1..10 give the index minus one, e.g. 3 gives 2; 11 gives 255.
     */
    public static short indexToCode11(int index) {
        switch (index) {
            case 1: return 0;
            case 2: return 1;
            case 3: return 2;
            case 4: return 3;
            case 5: return 4;
            case 6: return 5;
            case 7: return 6;
            case 8: return 7;
            case 9: return 8;
            case 10: return 9;
            case 11: return (short)255;
            default: throw null;
        }
    }

    /**
     * Same reverse lookup for table 11; a code with no match returns 11.
     */
    public static int indexOfCode11(Short s) {
        for (int i : CodeTable.values(11)) {
            if (s == indexToCode11(i)) return i;
        }
        return 11;
    }

    /**
     * Returns the whole builder text, including anything appended earlier.
     */
    public static String formatTo(sTracksBasic obj, String fmt, Object[] args, StringBuilder sb) {
        sb.append(obj.format(fmt, args));
        return sb.toString();
    }

    /**
     * Logs the builder's full content, not only str.
     */
    public static void appendAndLog(StringBuilder sb, String str, sTracksBasic obj) {
        sb.append(str);
        obj.writeLog(sb.toString());
    }

    public static String appendTwo(StringBuilder sb, String s1, String s2) {
        sb.append(s1).append(s2);
        return sb.toString();
    }

    public static String concatStrings(String s1, String s2) {
        return s1 + s2;
    }

    /**
     * Unlike concatStrings, a null s1 throws NullPointerException here instead of giving "null".
     */
    public static String concatTwo(String s1, String s2) {
        return new StringBuilder(s1).append(s2).toString();
    }

    public static String concatInt(String s, int i2) {
        return new StringBuilder(s).append(i2).toString();
    }

    /**
     * Builds a new SimpleDateFormat on each call, using the default locale.
     */
    public static String formatDate(String s1, Date d) {
        return new SimpleDateFormat(s1).format(d);
    }

    public static StringBuilder newBuilder(String s) {
        return new StringBuilder().append(s);
    }

    public static StringBuilder newBuilderWith(String s1, String s2) {
        return new StringBuilder().append(s1).append(s2);
    }

    public static void addPoint(String s, int period, double value, ArrayList list) {
        list.add(new DataPoint(s, period, value));
    }

    /**
     * Stores two entries under keys index and i2; if the keys are equal, s2 is the only value
     * left.
     */
    public static void putPair(int index, HashMap map, String s1, int i2, String s2) {
        map.put(index, s1);
        map.put(i2, s2);
    }

    /**
     * Throws ClassCastException for any non-null argument; only null passes.
     */
    public static void requireNull(Object o) {
        if (o != null) throw new ClassCastException();
    }
}
