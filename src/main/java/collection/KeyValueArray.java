package collection;

/**
 * Key-value pairs stored side by side in one array: pair i holds its key at 2*i and its value at
 * 2*i+1; size counts pairs.
 */
public class KeyValueArray {
    public Object[] array = new Object[0];
    public int size;

    /**
     * Removes pair index and moves the later pairs down by one.
     */
    public void removeAt(int index) {
        // Precondition: 0 <= index < size. For example, with index 1 and size 3, from is 4, and
        // two slots (4 and 5) move to 2 and 3.
        int from = (index + 1) << 1;
        System.arraycopy(array, from, array, index << 1, (size << 1) - from);
        size--;
        // The freed last pair is nulled, so the array no longer holds the removed objects.
        array[size << 1] = null;
        array[(size << 1) + 1] = null;
    }
}
