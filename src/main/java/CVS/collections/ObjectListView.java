/*
 * Window [start, end) over an ObjectList, with positions counted from start; reads go through the
 * list's own synchronized get, so parts of the window beyond the list's size read as null. release
 * sets both bounds to -1 and drops the list, leaving size 0 and every read null.
 */
package CVS.collections;

import CVS.LifecycleObject;

import java.io.Serializable;
import java.util.Iterator;

@SuppressWarnings("unchecked")
public class ObjectListView<T> extends LifecycleObject implements Serializable, Iterable<T> {

    private ObjectList<T> list;
    private int start;
    private int end;

    protected ObjectListView(ObjectList<T> list) {
        this(list, 0, list.size());
    }

    protected ObjectListView(ObjectList<T> list, int start, int end) {
        this.list = list;
        this.start = start;
        this.end = end;
        // An end before start is raised to start, so size is never negative; start itself is not
        // checked.
        if (this.end < start) {
            this.end = start;
        }
    }

    @Override
    protected void release() {

        if (isReleased2()) {
            return;
        }

        super.release();
        start = -1;
        end = -1;
        list = null;
    }

    public int size() {
        return end - start;
    }

    public T get(int i) {

        if (isReleased2()) {
            return null;
        }

        if ((start + i) >= end) {
            return null;
        }

        T result = null;

        // Any Throwable from the list is swallowed and null returned.
        try {
            result = list.get(start + i);
        } catch (Throwable ignored) {
        }

        return result;
    }

    public T first() {
        return get(0);
    }

    /**
     * Scans back from end - 1 and skips nulls, so a window running past a shrunken list still
     * finds its last live element.
     */
    public T last() {

        if (isReleased2()) {
            return null;
        }

        for (int i=end - 1; i >= start; i--) {
            T element = list.get(i);
            if (element != null) {
                return element;
            }
        }

        return null;
    }
    
    public int indexOf(Object o) {
        // List index 7 in a view starting at 5 comes back as 2.
        int index = (list == null) ? -1 : list.indexOfIdentityInRange(o, start, end);
        return (index < 0) ? -1 : index - start;
    }

    public int indexOfEqual(Object o) {
        int index = (list == null) ? -1 : list.indexOfEqualInRange(o, start, end);
        return (index < 0) ? -1 : index - start;
    }

    @Override
    public Iterator<T> iterator() {
        return new ObjectSliceIterator(this);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(getClass().getName());

        builder.append(":[");

        for (int i = 0; i < size(); i++) {
            builder.append(get(i));
            if (i < size() - 1) {
                builder.append(", ");
            }
        }

        builder.append(']');

        return builder.toString();
    }

    public Object getList() {
        return list;
    }

    public ObjectListView<T> subView(int from, int to) {
        // from and to are relative to this view and are not bounded by its end.
        return new ObjectListView<T>(list, start + from, start + to);
    }
}
