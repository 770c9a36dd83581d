package CVS.contingency4;

import CVS.util.ObjectFilter;

import java.util.Arrays;

/**
 * FIFO queue that supports a filtered dequeue operation.
 * dequeue() returns the next element from the cursor that matches the active filter and
 * removes it from the queue while preserving the order of the remaining ones.
 */
final class OrderQueue {

    private Object[] items;
    private int head;
    private int tail;
    private ObjectFilter enqueueFilter;
    private ObjectFilter filter;

    public OrderQueue(int size) {
        // A negative size is clamped to 0, and the array grows on the first enqueue.
        items = new Object[Math.max(size, 0)];
    }

    /** Adds an item to the tail of the queue. */
    public void enqueue(Object t) {
        // Items the enqueue filter rejects are dropped silently.
        if (enqueueFilter != null) {
            if (!enqueueFilter.accept(t)) {
                return;
            }
        }

        if (tail == items.length) {
            // Grows by a quarter, at least 10: 0 to 10, 40 to 50, 100 to 125.
            int grow = Math.max(items.length >> 2, 10);
            items = Arrays.copyOf(items, items.length + grow);
        }
        items[tail++] = t;
    }

    /** Returns the next matching item and removes it from the queue. */
    public Object dequeue() {
        // Items the filter rejects stay queued while the cursor passes them, so later calls skip
        // them until setFilter resets the cursor.
        while (head < tail) {
            Object item = items[head++];
            if (filter != null) {
                if (!filter.accept(item)) {
                    continue;
                }
            }

            // the cursor stays on the removed slot, which now holds the next item
            int index = --head;
            // The gap is closed to keep FIFO order; with tail 5 and index 1, three items shift
            // left.
            int shift = tail - index - 1;
            if (shift > 0) {
                System.arraycopy(items, index + 1, items, index, shift);
            }
            tail--;
            // The vacated slot is cleared so the queue holds no stale reference.
            items[tail] = null;
            return item;
        }

        return null;
    }

    /** Sets the active filter and resets the queue cursor. */
    public void setFilter(ObjectFilter filter) {
        this.filter = filter;
        // Resetting the cursor makes the next dequeue scan from the front under the new filter.
        head = 0;
    }

}
