/*
 * Fixed-capacity ring of doubles: add writes at head + count and, once full, overwrites the oldest
 * slot and advances head, while get reads logical positions from head onward. setCapacity grows or
 * shrinks the ring in place, so the array may be longer than capacity.
 */
package CVS.collections;

import CVS.LifecycleObject;

public class DoubleRingBuffer extends LifecycleObject { // bounded FIFO queue that drops the oldest value when full

    private double[] values;
    private int capacity;
    private int head;
    private int count;

    public DoubleRingBuffer(int capacity) {

        // Capacities below 1 become 1, so the modulo steps never divide by zero.
        this.capacity = Math.max(1, capacity);

        values = new double[this.capacity];
        head = 0;
        count = 0;
    }

    @Override
    public void release() {

        if (isReleased2()) {
            return;
        }

        clear();

        super.release();
    }

    public synchronized void add(double value) {

        // Capacity 3 holding 1, 2, 3 from head 0: adding 4 writes slot 0, head becomes 1 and
        // get(0) returns 2.
        int index = (head + count) % capacity;

        values[index] = value;

        if (count == capacity){
            head = ++head % capacity;
        } else {
            count++;
        }
    }

    /**
     * No range check here: callers must keep position between 0 and size() - 1 to read live
     * values.
     */
    public synchronized double get(int position) {

        int physicalIndex = (head + position) % capacity;

        return values[physicalIndex];
    }

    public synchronized int size() {
        return count;
    }

    public synchronized int capacity() {
        return capacity;
    }

    public synchronized void setCapacity(int newCapacity) {

        int target = Math.max(1, newCapacity);

        if (target == capacity) {
            return;
        }

        if (target > capacity) {

            // Copying through get linearizes the ring, so the oldest value lands at index 0.
            if (target > values.length) {

                double[] grown = new double[target];

                for (int k = 0; k < count; k++) {
                    grown[k] = get(k);
                }

                head = 0;
                values = grown;
            } else {

                // Shift the wrapped tail to the end of the larger logical ring
                // Move a block of size: capacity - head right by (target - capacity)

                int shift = target - capacity;

                // Array length 8, capacity 4, head 2, target 6: slots 3 and 2 move to 5 and 4, top
                // down so nothing is overwritten before it is read, and head becomes 4.
                for (int k = capacity - 1; k >= head; k--) {
                    values[k + shift] = values[k];
                }

                head = head + shift;
            }

        } else {

            // Compact: shift the linearized data left by min(head, capacity - target)

            int min = Math.min(head, capacity - target);

            // Capacity 5, head 3, count 5, target 3: min is 2, slots 3 and 4 move to 1 and 2, head
            // becomes 1 and count drops to 3.
            if (min > 0) {

                for (int j = head; j < capacity; j++) {
                    values[j - min] = values[j];
                }

                head = head - min;
            }

            for (int k = target; k < capacity; k++) {
                values[k] = Double.NaN;
            }

            count = Math.min(count, target);
        }

        capacity = target;
    }

    public synchronized void clear() {

        for (int i=0; i < count; i++) {
            values[i] = Double.NaN;
        }

        head = 0;
        count = 0;
    }

    @Override
    public String toString() {

        StringBuffer buffer = new StringBuffer();

        buffer.append("[");

        for (int i=0; i < count; i++) {

            double value = get(i);

            if (i != 0) {
                buffer.append(", ");
            }

            buffer.append(value);
        }

        buffer.append("]");

        return buffer.toString();
    }
}
