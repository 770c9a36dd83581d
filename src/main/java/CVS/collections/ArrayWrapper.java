/*
 * Serializable, read-only Iterable over a plain array; a null array acts as empty and get returns
 * null for any index outside it.
 */
package CVS.collections;

import java.io.Serializable;
import java.util.Iterator;

public class ArrayWrapper implements Serializable, Iterable {

    private Object[] elements;

    public ArrayWrapper(Object[] elements) {
        this.elements = elements;
    }

    @Override
    public Iterator iterator() {
        return new ArrayWrapperIterator(this);
    }

    public int size() {
        return (elements == null) ? 0 : elements.length;
    }

    public Object get(int index) {

        if (elements == null) {
            return null;
        }

        if ((index < 0) || (index >= elements.length)) {
            return null;
        }

        return elements[index];
    }

    /**
     * Returns a shallow copy, so changes to it leave the wrapped array alone.
     */
    public Object[] copyElements() {
        return elements.clone();
    }
}
