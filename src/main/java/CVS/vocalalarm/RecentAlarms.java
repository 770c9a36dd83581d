/*
 * Bounded FIFO queue of AlarmEntry objects waiting to be played, holding at most MAX_ITEMS.
 * VocalAlarms adds to it from callers' threads, and the AlarmPlayer thread polls it through
 * VocalAlarms.recycle, so every method locks the instance.
 */
package CVS.vocalalarm;

import java.util.ArrayList;
import java.util.Objects;

class RecentAlarms {

    static final int MAX_ITEMS = 5;

    private ArrayList items;

    public RecentAlarms(VocalAlarms owner) {
        Objects.requireNonNull(owner);

        items = new ArrayList(MAX_ITEMS);
    }

    public synchronized void add(AlarmEntry trade)
    {
        // "indexOf" implies equality not identity, eg uses "equals" instead of "=="
        int idx = items.indexOf(trade);

        // An entry equal to one already queued replaces it at the back instead of growing the
        // queue; otherwise, when the queue is full, the oldest entry is dropped. With A to E
        // queued, adding F leaves B to F, while adding another entry equal to C leaves A, B, D, E
        // and the new entry.
        if (idx >= 0)
        {
            // Removing item from the list
            items.remove(idx);
        }
        else if (items.size() >= MAX_ITEMS)
        {
            items.remove(0);
        }

        // Adding item to the list
        items.add(trade);
    }

    public synchronized void setSilent(boolean silent) {
        // Flags on entries already queued change too, so they take effect before those entries
        // play.
        for(int i = 0; i < items.size(); i++)
            ((AlarmEntry)items.get(i)).setSilent(silent);
    }

    public synchronized void setUseAlarm(boolean useAlarm) {
        for(int i = 0; i < items.size(); i++)
            ((AlarmEntry)items.get(i)).setUseAlarm(useAlarm);
    }

    public synchronized void clear()
    {
        while (items.size() > 0)
        {
            items.remove(0);
        }
    }

    public synchronized AlarmEntry poll()
    {
        if (items.size() > 0)
        {
            AlarmEntry entry = (AlarmEntry)items.get(0);
            items.remove(0);
            return entry;
        }
        else
        {
            return null;
        }
    }

    final synchronized boolean isEmpty()
    {
        return items.size() == 0;
    }
}
