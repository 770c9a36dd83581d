package CVS.collections;

/**
 * Dynamic array implementation of doubles.
 */
public class DoubleList {
    /** Max capacity */
    private int capacity;

    /** Contents */
    protected double[] elements;

    /** Actual number of elements */
    protected int size;

    /**
     * Once closed, mutators return at once, get returns NaN and indexOf returns -1.
     */
    protected boolean closed = false;
    
    /**
     * Shared slice handed out by getView. Every change to the contents releases it, so no caller
     * keeps a view of old contents.
     */
    private DoubleSlice view;

    /**
     * Creates a new DoubleList.
     * The default capacity will be set to 10.
     */
    public DoubleList() {
        this(10);
    }

    /**
     * Creates a new DoubleList instance.
     *
     * @param initialCapacity Initial size of the DoubleList
     */
    public DoubleList(int initialCapacity) {
        if (initialCapacity < 1) {
            initialCapacity = 1;
        }
        
        capacity = initialCapacity;
        elements = new double[initialCapacity];
        size = 0;
    }

    public synchronized void close() {
    	if (closed) return;

    	closed = true;
    	
    	removeElements(0, size);
	    elements = null;
    }
    
    /**
     * Adds min(capacity, 1024): doubling while small, then steps of 1024, e.g. 10 to 20 and 2048
     * to 3072.
     */
    private int growthIncrement() {
    	return Math.min(capacity, 1024);
    }

    /**
     * Adds a value to the DoubleList.
     *
     * @param value The value that has to be added to the DoubleList
     */
    public synchronized void add(double value) {
    	if (closed) return;
    	
    	invalidateView();
    	
    	if (size == capacity) {
            int inc = growthIncrement();
    		ensureCapacity(capacity + inc);
    	}

        elements[size] = value;
        
        size += 1;
    }

    /**
     * Adds all the elements of a DoubleSlice.
     *
     * @param slice The DoubleSlice that contains all the new elements
     */
    public synchronized void addAll(DoubleSlice slice) {
    	if (closed || slice == null || slice.size() == 0) return;
    	
    	// Holds the slice source's monitor while copying, so its synchronized methods wait until
    	// the copy ends.
    	synchronized (slice.getSource()) {
	    	// check capacity
	    	if (size + slice.size() > capacity) {
            	int inc = growthIncrement();
	    		// Grows to at least size + slice.size(), so the whole slice fits in one step.
	    		ensureCapacity(Math.max(capacity + inc, size + slice.size()));
	    	}
	
	    	int i = 0;
	    	int positions = slice.size();
	    	
	    	while (i < positions) {
	    		double val = slice.get(i);
	    		// Double.compare matches NaN, unlike ==. The first NaN, the marker removeElements
	    		// leaves in freed slots, ends the copy and only earlier values are counted.
	    		if (Double.compare(val, Double.NaN) == 0) {
	    			// found start of deleted area at i
	    			positions = i;
	    		}
	    		else elements[size + i] = val;
	    		
	    		i++;
	    	}
	        
	    	// Released only after the copy, as the slice may be this list's own view.
	    	invalidateView();
	        size += positions;
    	}
    }

    /**
     * Removes an element with a specific value from the DoubleList.
     *
     * @param value The value that has to be removed from the DoubleList
     */
    public synchronized void remove(double value) {
    	if (closed) return;
    	
        int i = findIndex(value);

		if (i >= 0) {
			// found value at i. Let's remove it...
			removeElements(i, 1);
		}
    }

    /**
     * Returns the actual number of elements in the DoubleList.
     *
     * @return The actual number of elements in the DoubleList.
     */
    public int size() {
        return size;
    }

    /**
     * Returns the element at a given position in the DoubleList. Returns <code>Double.NaN</code> if the
     * index value is out of range.
     *
     * @param index The index of the element that has to be returned
     *
     * @return The element at  a given position in the DoubleList
     */
    public synchronized double get(int index) {
    	if (closed) return Double.NaN;
    	
        if ((index >= 0) && (index < size)) {
            return elements[index];
        }
        else return Double.NaN;
    }

    /**
     * Find the index of a given value in the DoubleList. 
     * Will return -1 if the value is not found or if the DoubleList is closed.
     * 
     * @return the value's index in the DoubleList or -1.
     */
    public synchronized int indexOf(double value) {
    	if (closed) return -1;
    	
    	return findIndex(value);
    }
    
    /** Returns the first value of the DoubleList. */
    public synchronized double first() {
    	// After close the size is 0, so this returns NaN.
    	if (size == 0) return Double.NaN;
    	return elements[0];
    }
    
    /** Returns the last value of the DoubleList. */
    public synchronized double last() {
    	if (size == 0) return Double.NaN;
    	return elements[size - 1];
    }
    
    /**
     * Removes a range from the DoubleList.
     * 
     * @param start. The first item to be removed.
     * @param end. The number of items to be removed.
     */
    public synchronized void removeRange(int start, int end) {
    	if (closed) return;
    	
    	removeElements(start, end);
    }
    
    /**
     * Removes all items from the DoubleList.
     */
    public synchronized void clear() {
    	if (closed) return;
    	
    	removeElements(0, size);
    }

    /**
     * Removes elements in a range from the DoubleList.
     * 
     * @param start. The first item to be removed.
     * @param end. The number of items to be removed.
     */
    protected void removeElements(int start, int end) {
    	// The second argument is a count, not an end index. A start outside 0..size-1 or a count
    	// of zero or less does nothing.
    	if ((start < 0) || (start >= size) || (end <= 0)) return;

    	invalidateView();
    	
    	// remove all elements
    	if (start + end >= size) end = size - start;
        else System.arraycopy(elements, start + end, elements, start, size - start - end);
        
        // Freed slots get NaN, the value addAll treats as end of data.
        for (int i=size - end; i<size; i++) 
        	elements[i] = Double.NaN;
        
        size -= end;
    }
    
    /**
     * Inserts a value into the DoubleList at the given index.
     *
     * @param value The value that has to be added to the DoubleList
     */
    public synchronized void insert(double value, int index) {
    	if (closed) return;
    	
    	if (index < 0) return;
    	
    	// An index at or past the end appends instead.
    	if (index >= size) {
    		add(value);
    		return;
    	}
    	
    	invalidateView();
    	
    	if (size == capacity) {
            int inc = growthIncrement();
    		ensureCapacity(capacity + inc);
    	}

        System.arraycopy(elements, index, elements, index + 1, size - index);
        
        elements[index] = value;

        size += 1;
    }

    /**
     * Sets the value of the DoubleList on the given index.
     *
     * @param value The value that has to be set in the DoubleList
     */
    public synchronized void set(double value, int index) {
    	if (closed) return;
    	
    	if (index < 0) return;
    	
    	if (index >= size) {
    		add(value);
    		return;
    	}
        
        elements[index] = value;
    }

    /**
     * Finds the index of a given value in the DoubleList. 
     * Will return -1 if the value is not found.
     * 
     * @return the value's index in the DoubleList or -1.
     */
    protected int findIndex(double value) {
        for (int i = 0; i < size; i++) {
            // == never matches NaN, so NaN is never found, and -0.0 matches 0.0.
            if (elements[i] == value) {
                return i;
            }
        }
        
        return -1;
    }

    /**
     * Reverses the order of the elements in the DoubleList.
     */
    public synchronized void reverse() {
    	if (size == 0) return;
    	
    	double temp;
    	// Swaps pairs up to the middle; the middle element of an odd length stays put.
    	int newIndex = size >> 1;

        for (int i = 0; i < newIndex; i++) {
        	temp = elements[i];
            elements[i] = elements[size - 1 - i];
            elements[size - 1 - i] = temp;
        }
    }
    
    /** Makes sure the DoubleList has the given capacity. */
    public synchronized void ensureCapacity(int newCapacity) {
    	if (capacity < newCapacity) {
	        synchronized (this) {
	            // A closed list has no array, so there is nothing to grow.
	            if (elements == null) return;
	            
	            double[] newElements = new double[newCapacity];
		        System.arraycopy(elements, 0, newElements, 0, capacity);
		        elements = newElements;
		        capacity = newCapacity;
	        }
    	}
    }

    @Override
    public String toString() {
    	StringBuilder s = new StringBuilder();
    	s.append(getClass().getName()).append(":[");
    	
    	for (int i=0; i<size(); i++) {
    		s.append(get(i));
    		
    		if (i < size() - 1) s.append(", ");
    	}
    	
    	s.append(']');
    	
    	return s.toString();
    }

	public synchronized DoubleSlice getView() {
		if (view == null)
			view = new DoubleSlice(this);

		return view;
	}
	
	private synchronized void invalidateView() {
		if (view != null) {
			view.release();
			view = null;
		}
	}
}
