package CVS.collections;

import java.util.Arrays;

/**
 * A growable buffer of objects, filled with append/addAll and read with count/getAt. It is a
 * ReadList itself; recycle drops its contents once the caller is done with it.
 */
public class ListBuffer implements ReadList {

    private Object[] items;

    private int count;

    public ListBuffer() {
        this(10);
    }

    public ListBuffer(int capacity) {
        items = new Object[Math.max(capacity, 1)];
    }

    public synchronized void append(Object item) {
        ensureCapacity(count + 1);
        items[count++] = item;
    }

    /**
     * Appends every element of the list, in order.
     */
    public synchronized void addAll(ReadList list) {
        int size = list.size();
        ensureCapacity(count + size);
        for (int i = 0; i < size; i++) {
            items[count++] = list.get(i);
        }
    }

    public synchronized int count() {
        return count;
    }

    public synchronized Object getAt(int index) {
        if (index < 0 || index >= count) {
            throw new IndexOutOfBoundsException("index " + index + ", count " + count);
        }
        return items[index];
    }

    /**
     * Empties the buffer and lets go of the elements, so it holds no references once used.
     */
    public synchronized void recycle() {
        Arrays.fill(items, 0, count, null);
        count = 0;
    }

    @Override
    public int size() {
        return count();
    }

    @Override
    public Object get(int index) {
        return getAt(index);
    }

    @Override
    public Object getLock() {
        return this;
    }

    private void ensureCapacity(int needed) {
        if (needed > items.length) {
            items = Arrays.copyOf(items, Math.max(needed, items.length * 2));
        }
    }
}
