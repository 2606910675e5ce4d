package app.codes;

/**
 * Index lists of the numbered code tables: table n holds the indexes 1 to n.
 */
public final class CodeTable {
    public static int[] values(int table) {
        // Table 0 gives an empty array; values(3) is {1, 2, 3}.
        int[] values = new int[table];
        for (int i = 0; i < table; i++) {
            values[i] = i + 1;
        }
        return values;
    }
}
