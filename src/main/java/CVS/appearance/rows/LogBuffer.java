/*
 * Holds ReportRows in a linked deque bounded by a capacity, with a different overflow rule per
 * insertion method: append and addAllFrom stop adding at the back once full, addAll keeps the back
 * entries by trimming the front, and add inserts at the front and then trims the front. Every
 * method except the constructors synchronizes on the buffer.
 */
package CVS.appearance.rows;

import CVS.appearance.filter.EntryFilter;
import CVS.collections.LinkedDeque;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

import java.util.Iterator;

public class LogBuffer implements Iterable
{
    private LinkedDeque entries;
    private int capacity;

    public LogBuffer(int capacity)
    {
        this.capacity = capacity;
        entries = new LinkedDeque();
    }

    /**
     * Loads entries through append, so at most capacity rows are kept in source order; a
     * non-ReportRow element is reported, and the rows appended before it remain.
     */
    public LogBuffer(int capacity, Iterable entries)
    {
        this.capacity = capacity;
        this.entries = new LinkedDeque();
        try
        {
            if (entries != null)
            {
                for (ReportRow entry : (Iterable<ReportRow>) entries)
                {
                    this.append(entry);
                }
            }
        }
        catch (Throwable e)
        {
            ErrorReporter.report(e, this.getClass(),
                    "Epx Logs Buffer input source is invalid.");
        }
    }

    public synchronized void clear()
    {
        this.entries.clear();
    }

    public synchronized void add(ReportRow entry)
    {
        if (entry == null)
            return;
        this.entries.addFirst(entry);
        if (this.entries.size() > this.capacity)
        {
            this.entries.removeFirst();
        }
    }

    public synchronized void append(ReportRow entry)
    {
        if (entry == null)
            return;
        // Null entries are ignored, and once size equals capacity further entries are dropped.
        if (this.entries.size() != this.capacity)
            this.entries.addLast(entry);
    }

    /**
     * Appends b's entries after this buffer's, then removes from the front until within capacity;
     * capacity 3 holding [a, b] plus [c, d] ends as [b, c, d].
     */
    public synchronized void addAll(LogBuffer b)
    {
        if (b == null || this.entries == null || b.entries == null)
            return;
        this.entries.appendAll(b.entries);
        while (true)
        {
            if (this.entries.size() > this.capacity)
            {
                this.entries.removeFirst();
            }
            else
                break;
        }
    }

    public synchronized void clearAll()
    {
        this.entries.clear();
    }

    public synchronized void addAllFrom(ObjectList entries)
    {
        if (entries == null || this.entries == null)
            return;

        for (int i = 0; i < entries.size(); i++)
        {
            this.append( (ReportRow) entries.get(i));
        }

    }

    /**
     * Returns the deque's own iterator; only obtaining it is synchronized, and the iteration
     * itself runs outside the lock.
     */
    @Override
    public synchronized Iterator iterator()
    {
        return this.entries.iterator();
    }

    /**
     * Copies every row for a null filter; otherwise keeps rows whose instrument the filter
     * matches, in buffer order.
     */
    public synchronized ObjectList filter(EntryFilter filter)
    {
        ObjectList result = new ObjectList(size());
        Iterator i = this.iterator();
        while(i.hasNext())
        {
            if(filter == null)
                result.add((ReportRow)i.next());
            else
            {
                ReportRow row = (ReportRow)i.next();
                if(filter.matches(row.getInstrument()))
                    result.add(row);
            }
        }
        return result;
    }

    public synchronized int size()
    {
        return this.entries.size();
    }
}
