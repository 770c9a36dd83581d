/*
 * Walks an ArrayWrapper by index through its size and get, rechecking size on each call; next
 * returns null once exhausted instead of throwing, and remove is refused.
 */
package CVS.collections;

import java.util.Iterator;
import java.util.Objects;

class ArrayWrapperIterator implements Iterator {

    private int index;

    final ArrayWrapper wrapper;

    ArrayWrapperIterator(ArrayWrapper wrapper) {

        Objects.requireNonNull(wrapper);

        this.wrapper = wrapper;
        this.index = 0;
    }

    @Override
    public boolean hasNext() {
        return (index < wrapper.size());
    }

    @Override
    public Object next() {

        if (index >= wrapper.size()) {
            return null;
        }

        return wrapper.get(index++);
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported by this Iterator");
    }
}
