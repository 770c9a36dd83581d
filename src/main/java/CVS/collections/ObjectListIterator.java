/*
 * Iterates a snapshot of an ObjectList: the array and size given at construction, so later
 * reallocations or size changes are not seen; next returns null past the end and remove is
 * refused.
 */
package CVS.collections;

import java.util.Iterator;
import java.util.Objects;

class ObjectListIterator implements Iterator {

    private int index;
    private int size;
    private Object[] array;

    public ObjectListIterator(ObjectList list, Object[] array, int size) {

        Objects.requireNonNull(list);

        this.array = array;
        this.size = size;
        this.index = 0;
    }

    @Override
    public boolean hasNext() {
        return (index < size);
    }

    @Override
    public Object next() {

        if (index >= size) {
            return null;
        }

        return array[index++];
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported by this Iterator");
    }
}
