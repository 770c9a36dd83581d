/*
 * ArrayRange over an ObjectList's backing array from index 0 to size - 1; an empty list gives end
 * -1, which addRange rejects.
 */
package CVS.collections;

import java.util.Objects;

class ListArrayRange implements ArrayRange {

    private int size;
    private Object[] array;

    public ListArrayRange(ObjectList list, Object[] array, int size) {

        Objects.requireNonNull(list);

        this.array = array;
        this.size = size;
    }

    @Override
    public Object[] getArray() {
        return array;
    }

    @Override
    public int getStart() {
        return 0;
    }

    @Override
    public int getEnd() {
        return size - 1;
    }
}
