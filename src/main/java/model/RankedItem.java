package model;

/**
 * An entry ordered by its rank, as FileSortComparator mode 1 sorts them.
 */
public class RankedItem {
    /**
     * A plain mutable field, so a sorted list stays ordered only while ranks are unchanged.
     */
    public int rank;
}
