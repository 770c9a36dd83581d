/*
 * Walks an ObjectListView by index, rereading its size each time, so iteration ends at once if the
 * view is released; next returns null when exhausted and remove is refused.
 */
package CVS.collections;

import java.util.Iterator;
import java.util.Objects;

class ObjectSliceIterator implements Iterator {

    private int index;

    final ObjectListView slice;

    ObjectSliceIterator(ObjectListView slice) {

        Objects.requireNonNull(slice);

        this.slice = slice;
        this.index = 0;
    }

    @Override
    public boolean hasNext() {
        return (index < slice.size());
    }

    @Override
    public Object next() {

        if (index >= slice.size()) {
            return null;
        }

        return slice.get(index++);
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported by this Iterator");
    }
}
