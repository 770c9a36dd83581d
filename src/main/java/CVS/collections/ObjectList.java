/*
 * Growable, synchronized array list whose add, insert and set ignore null elements, and whose
 * mutators and lookups do nothing, or return null or -1, once the list is released. Each
 * structural change first calls invalidateView, releasing the cached view from getView so its
 * holders then see size 0; views made by slice are not cached and are not released this way. Bulk
 * adds grow the array by growthSize or straight to the size they need, and iterator and asRange
 * capture the current array and size without copying.
 */
package CVS.collections;

import java.io.Serializable;
import java.util.Iterator;

@SuppressWarnings("unchecked")
public class ObjectList<T> implements Serializable, Iterable<T> {

    private ObjectListView<T> view;
    /**
     * Mirrors elements.length; after construction only ensureCapacity raises it.
     */
    private int capacity;
    protected Object[] elements;
    /**
     * Slots from size up to capacity are null or unused; removeElements nulls the slots it
     * vacates.
     */
    protected int size;
    protected boolean released = false;

    public ObjectList() {
        this(10);
    }

    public ObjectList(int capacity) {

        if (capacity < 1) {
            capacity = 1;
        }

        this.capacity = capacity;
        elements = new Object[capacity];
        size = 0;
        view = null;
    }

    /**
     * Clearing before dropping the array also releases the cached view, through removeElements,
     * when the list is not empty.
     */
    public synchronized void release() {

        if (released) {
            return;
        }

        released = true;
        removeElements(0, size);
        elements = null;
    }

    public boolean isReleased() {
        return released;
    }

    /**
     * Growth equals the current capacity, capped at 1024: 10 grows to 20, while 4096 grows only to
     * 5120.
     */
    private int growthSize() {
        return Math.min(Math.max(capacity, 1), 1024);
    }

    public synchronized void add(T o) {

        if (released || (o == null)) {
            return;
        }

        invalidateView();

        if (size == capacity) {
            int growth = growthSize();
            ensureCapacity(capacity + growth);
        }

        elements[size] = o;
        size++;
    }

    /**
     * Appends the elements of p, which may belong to another list; reading stops at the first null
     * p returns, so a view whose range runs past its list's size adds only the live part.
     */
    public synchronized  void addAll(ObjectListView p) {

        if (released || (p == null) || (p.size() == 0) || p.isReleased2()) {
            return;
        }

        Object owner = p.getList();

        if (owner == null) {
            return;
        }

        // Holding the source list's lock stops its synchronized mutators from changing it during
        // the copy.
        synchronized(owner) {

            if ((size + p.size()) > capacity) {
                int growth = growthSize();
                ensureCapacity(Math.max(capacity + growth, size + p.size()));
            }

            int count = p.size();

            for (int i=0; i < count; i++) {

                Object element = p.get(i);

                if (element == null) {
                    count = i;
                    break;
                }

                elements[size + i] = element;
            }

            // Released only after the copy, as p may be this list's own view.
            invalidateView();
            size += count;

        }

    }

    public synchronized  void addAll(Object[] array) {

        if (released || (array == null) || (array.length == 0)) {
            return;
        }

        invalidateView();

        // Room is reserved for the whole array even though null entries are skipped below.
        if ((size + array.length) > capacity) {
            int growth = growthSize();
            ensureCapacity(Math.max(capacity + growth, size + array.length));
        }

        for (int i=0; i < array.length; i++) {

            Object element = array[i];

            if (element == null) {
                continue;
            }

            elements[size] = element;
            size++;
        }

    }

    public synchronized  void addAll(Iterator iterator) {

        if (released || (iterator == null)) {
            return;
        }

        invalidateView();

        while (iterator.hasNext()) {

            Object element = iterator.next();

            if (element == null) {
                continue;
            }

            if (size == capacity) {
                int growth = growthSize();
                ensureCapacity(capacity + growth);
            }

            elements[size] = element;
            size++;
        }

    }

    /**
     * The range end is inclusive, so start 2 and end 4 copy three elements; unlike add, null
     * entries inside the range are copied as they are.
     */
    public synchronized void addRange(ArrayRange u) {

        if (released || (u == null)) {
            return;
        }

        Object[] array = u.getArray();

        if (array == null) {
            return;
        }

        int start = u.getStart();
        int end = u.getEnd();

        // Any range that is inverted, starts below 0 or ends past the array leaves the list
        // unchanged.
        if ((start < 0)  || (end < start) || (end >= array.length)) {
            return;
        }

        int length = (end - start) + 1;

        invalidateView();

        if ((size + length) > capacity) {
            int growth = growthSize();
            ensureCapacity(Math.max(capacity + growth, size + length));
        }

        System.arraycopy(array, start, elements, size, length);
        size += length;
    }

    public synchronized void removeIdentity(Object o) {

        if (released || (o == null)) {
            return;
        }

        // Only the first identical element goes; a missing one gives index -1, which
        // removeElements ignores.
        removeElements(identityIndexOf(o), 1);
    }

    public synchronized void remove(Object o) {

        if (released || (o == null)) {
            return;
        }

        removeElements(equalIndexOf(o), 1);
    }

    public int size() {
        return size;
    }

    public synchronized T get(int index) {

        if ((released) || (index < 0) || (index >= size)) {
            return null;
        }

        return (T) elements[index];
    }

    public synchronized int indexOf(Object o) {

        if (released || (o == null)) {
            return -1;
        }

        return identityIndexOf(o);
    }

    /**
     * start and end are passed on unchecked, end exclusive, so callers must keep them inside the
     * array; ObjectListView supplies its own bounds.
     */
    public synchronized int indexOfIdentityInRange(Object o, int start, int end) {

        if (released || (o == null)) {
            return -1;
        }

        return identityIndexOfRange(o, start, end);
    }

    public synchronized int indexOfEqual(Object o) {

        if (released || (o == null)) {
            return -1;
        }

        return equalIndexOf(o);
    }

    public synchronized int indexOfEqualInRange(Object o, int start, int end) {

        if (released || (o == null)) {
            return -1;
        }

        return equalIndexOfRange(o, start, end);
    }

    public synchronized T first() {

        if (size == 0) {
            return null;
        }

        return (T) elements[0];
    }

    public synchronized T last() {

        if (size == 0) {
            return null;
        }

        return (T) elements[size - 1];
    }
    
    public synchronized void removeRange(int index, int count) {

        if (released) {
            return;
        }

        removeElements(index, count);
    }

    /**
     * Each element of p removes at most one identical element from this list.
     */
    public synchronized void removeAllIdentity(ObjectListView p) {

        if (released || (p == null) || (p.isReleased2())) {
            return;
        }

        for (int i=0; i < p.size(); i++) {
            removeIdentity(p.get(i));
        }
    }

    public synchronized void removeAll(ObjectListView p) {

        if (released || (p == null) || (p.isReleased2())) {
            return;
        }

        for (int i=0; i < p.size(); i++) {
            remove(p.get(i));
        }
    }

    public synchronized void clear() {

        if (released) {
            return;
        }

        removeElements(0, size);
    }

    /**
     * Callers hold the lock. Example with size 5, index 1, count 2: slots 3 and 4 shift to 1 and
     * 2, then slots 3 and 4 become null and size is 3; a count reaching past the end is clipped
     * and nothing shifts.
     */
    protected void removeElements(int index, int count) {

        if ((index < 0) || (index >= size) || (count <= 0)) {
            return;
        }

        invalidateView();

        if ((index + count) >= size) {
            count = size - index;
        } else {
             System.arraycopy(elements, index + count,
                              elements, index, size - index - count);
        }

        for (int k = size - count; k < size; k++) {
            elements[k] = null;
        }

        size -= count;
    }

    public synchronized void insert(T o, int index) {

        if (released || (o == null)) {
            return;
        }

        if (index < 0) {
            return;
        }

        // Any index at or past the end appends instead.
        if (index >= size) {
            add(o);
            return;
        }

        invalidateView();

        if (size == capacity) {
            int growth = growthSize();
            ensureCapacity(capacity + growth);
        }

        System.arraycopy(elements, index, elements, index + 1, size - index);
        elements[index] = o;
        size++;
    }

    public synchronized void insertAll(ObjectListView p, int index) {

        if (released || (p == null) || (p.isReleased2())) {
            return;
        }

        if (index < 0) {
            return;
        }

        if (index >= size) {
            addAll(p);
            return;
        }

        Object owner = p.getList();

        if (owner == null) {
            return;
        }

        synchronized(owner) {

            invalidateView();

            if ((size + p.size()) > capacity) {
                int growth = growthSize();
                ensureCapacity(Math.max(capacity + growth, size + p.size()));
            }

            // Opens a gap of p.size() slots at index, then fills it from p; nulls returned by p
            // are stored as they are.
            System.arraycopy(elements, index, elements, index + p.size(), size - index);

            for (int j=0; j < p.size(); j++) {
                elements[index + j] = p.get(j);
            }

            size += p.size();
        }

    }

    /**
     * Overwrites in place, but an index at or past the end appends, so set(x, 100) on a
     * three-element list puts x at index 3.
     */
    public synchronized void set(T o, int index) {

        if (released || (o == null)) {
            return;
        }

        if (index < 0) {
            return;
        }

        if (index >= size) {
            add(o);
            return;
        }

        elements[index] = o;
    }

    protected int identityIndexOf(Object o) {

        for (int i=0; i < size; i++) {
            if (elements[i] == o) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Calls equals on the stored element, not on o, so the stored class's equality decides.
     */
    protected int equalIndexOf(Object o) {

        for (int i=0; i < size; i++) {
            if (elements[i].equals(o)) {
                return i;
            }
        }

        return -1;
    }

    protected int identityIndexOfRange(Object o, int start, int end) {

        for (int k=start; k < end; k++) {
            if (elements[k] == o) {
                return k;
            }
        }

        return -1;
    }

    protected int equalIndexOfRange(Object o, int start, int end) {

        for (int k=start; k < end; k++) {
            if (elements[k].equals(o)) {
                return k;
            }
        }

        return -1;
    }

    public synchronized ObjectList<T> copyRange(int start, int count) {

        if (released) {
            return null;
        }

        // A negative start shortens the copy: start -2 with count 5 becomes start 0 with count 3.
        if (start < 0) {
            count = count + start;
            start = 0;
        }

        // ObjectList(0) gets capacity 1 through the constructor's clamp, so empty results still
        // hold an array.
        if (start > size) {
           return new ObjectList(0);
        }

        if ((start + count) > size) {
            count = size - start;
        }

        if (count <= 0) {
            return new ObjectList(0);
        }

        // c.elements has exactly count slots, filled by one array copy instead of repeated add
        // calls.
        ObjectList c = new ObjectList(count);
        System.arraycopy(elements, start, c.elements, 0, count);
        c.size = count;

        return c;
    }

    public synchronized void reverse() {

        if (size == 0) {
            return;
        }

        // Size 5 gives half 2: pairs 0-4 and 1-3 swap and index 2 stays put.
        int half = size >> 1;

        for (int j=0; j < half; j++) {
            Object temp = elements[j];
            elements[j] = elements[size - 1 - j];
            elements[size - 1 - j] = temp;
        }

    }

    /**
     * Returns a new ObjectList sharing the element objects, or null when the list is released.
     */
    @Override
    public Object clone() {
        return copyRange(0, size());
    }

    /**
     * The same view is returned until the next structural change replaces it with a fresh one.
     */
    public synchronized ObjectListView<T> getView() {

        if(view == null) {
            view = new ObjectListView(this);
        }

        return view;
    }

    protected synchronized void invalidateView() {

        if (view != null) {
            view.release();
            view = null;
        }
    }

    /**
     * Each call builds a new uncached view, so later changes to this list do not release it; its
     * bounds are not checked against size.
     */
    public ObjectListView<T> slice(int start, int end) {
        return new ObjectListView(this, start, end);
    }

    /**
     * Only the first capacity slots are copied, which holds every live element; a released list,
     * with its null array, is left as it is.
     */
    public synchronized void ensureCapacity(int capacity) {
        if (this.capacity < capacity) {
            synchronized (this) {
                if (this.elements != null) {
                    Object[] elements = this.elements;
                    Object[] newElements = new Object[capacity];
                    System.arraycopy(elements, 0, newElements, 0, this.capacity);
                    this.elements = newElements;
                    this.capacity = capacity;
                }
            }
        }
    }

    public int getArrayLength() {
        Object[] elements = this.elements;
        return (elements == null) ? 0 : elements.length;
    }

    /**
     * The iterator keeps the current array and size, so elements added after this call are not
     * seen, while in-place changes below that size are.
     */
    @Override
    public Iterator<T> iterator() {
        return new ObjectListIterator(this, elements, size);
    }

    /**
     * Shares the backing array rather than copying it.
     */
    public ArrayRange asRange() {
        return new ListArrayRange(this, elements, size);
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

    /**
     * Returns the backing array itself, including unused trailing slots.
     */
    public Object[] getElements() {
        return elements;
    }
}
