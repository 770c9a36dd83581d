/*
 * Keeps up to maxSize Trade objects in a LinkedDeque and merges other lists into it. add and
 * remove ignore trades whose label or time is null. appendAll and prependAll drop entries from the
 * other list's deque before joining it, so they change the list they are given. After each add or
 * merge, entries are taken from the front until the size is back to maxSize.
 */
package CVS.timesales;

import CVS.collections.LinkedDeque;
import CVS.collections.SizedIterable;

import java.util.Iterator;

public class BoundedTradeList implements Iterable {
    private LinkedDeque buffer;
    private int maxSize;

    public BoundedTradeList(int maxSize) {
        this.maxSize = maxSize;
        buffer = new LinkedDeque();
    }

    public void clear() {
        buffer.clear();
    }

    public synchronized void add(Trade trade) {
        // A trade without a label or time is dropped here, so later code can read getTime() on any
        // stored entry.
        if ((trade == null) || (trade.getLabel() == null) || (trade.getTime() == null)) {
            return;
        }
        buffer.addFirst(trade);
        if (buffer.size() > maxSize) {
            buffer.removeFirst();
        }
    }

    public synchronized void remove(Trade trade) {
        if ((trade == null) || (trade.getLabel() == null) || (trade.getTime() == null)) {
            return;
        }
        // A trade is put at the back only while the buffer holds a number of entries other than
        // maxSize.
        if (buffer.size() != maxSize) {
            buffer.addLast(trade);
        }
    }

    public synchronized void appendAll(BoundedTradeList tlist) {
        if ((buffer.size() > 0) && (tlist.size() > 0)) {
            // Drops tlist entries from its back while this list's last time is earlier than
            // tlist's first time; the size check stops the loop once tlist is empty.
            while ((tlist.size() > 0) && (((Trade) buffer.getLast()).getTime().getMillis() < ((Trade) tlist.buffer.getFirst()).getTime().getMillis())) {
                tlist.buffer.removeLast();
            }
        }
        buffer.appendAll(tlist.buffer);
        // Over-capacity entries come off the front. For example, with maxSize 3, a list of 2 and a
        // merged list of 2 ends with 3 entries.
        while (buffer.size() > maxSize) {
            buffer.removeFirst();
        }
    }

    public synchronized void prependAll(BoundedTradeList tlist) {
        if ((buffer.size() > 0) && (tlist.size() > 0)) {
            // Drops tlist entries from its front while this list's first time is earlier than
            // tlist's last time, before tlist is put ahead of this list.
            while ((tlist.size() > 0) && (((Trade) buffer.getFirst()).getTime().getMillis() < ((Trade) tlist.buffer.getLast()).getTime().getMillis())) {
                tlist.buffer.removeFirst();
            }
        }
        buffer.prependAll(tlist.buffer);
        while (buffer.size() > maxSize) {
            buffer.removeFirst();
        }
    }

    public synchronized void reset() {
        buffer.clear();
    }

    @Override
    public Iterator iterator() {
        return buffer.iterator();
    }

    public synchronized SizedIterable subList(int start, int end) {
        return buffer.subList(start, end);
    }

    public synchronized Trade peek() {
        return (Trade) buffer.getLast();
    }

    public int size() {
        return buffer.size();
    }
}
