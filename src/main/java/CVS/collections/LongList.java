package CVS.collections;

import java.util.Arrays;

/**
 A type-specific, non-versioned, still fast list class. This list provides
 retrieval just like Vector does, i.e. by element or by index. In contrast
 to Java’s Vector, LongList is not clonable. This list follows early binding mechanics
 for its view class to reduce danger of exceptions.
 */
public class LongList {
    // ------------------------------------- state -----------------------------
    private int capacity;
    /**
     * Unlike IntList, new slots start at 0. Only slots emptied by removal are reset to
     * Long.MIN_VALUE.
     */
    protected long[] elements;
    protected int count;
    // for Disposable behaviour
    protected boolean closed = false;
    private LongListView view;

    // ------------------------------------- constructors ----------------------
    /**
     Constructor with a default capacity of 10
     */
    public LongList() {
        this( 10 );
    }

    /**
     Constructor

     @param capacity     array size
     */
    public LongList( int capacity ) {
        // A capacity below 1 is raised to 1 so that nextGrowth() is never 0 and add() always has
        // room after growing.
        if ( capacity < 1 ) {
            capacity = 1;
        }
        this.capacity = capacity;
        this.elements = new long[capacity];
        this.count = 0;
    }

    /**
     This list must be closed to free up memory
     */
    synchronized public void close() {
        if ( closed ) return;
        closed = true;
        // Clearing first also releases any view, and leaves count at 0 before the array is
        // dropped.
        removeRangeUnchecked( 0, count );
        this.elements = null;
    }

    // ------------------------------------- methods ---------------------------
    /**
     Compute next growth

     @return      the current capacity, at most 1024
     */
    private int nextGrowth() {
        // The array doubles up to 1024, then grows linearly: 10 becomes 20, and 2048 becomes 3072.
        return Math.min( capacity, 1024 );
    }

    /**
     Add an element to the end of the list. May grow internal array.

     @param element      the element to be added to the end of the list
     */
    synchronized public void add( long element ) {
        if ( closed ) return;
        releaseView();

        if ( count == capacity ) {
            // Need to grow array.
            int growth = nextGrowth();
            ensureCapacity( capacity + growth );
        }

        this.elements[this.count] = element;
        this.count++;
    }

    /**
     Removes the first occurrence of the element

     @param element       element to be removed
     */
    synchronized public void remove( long element ) {
        if ( closed ) return;
        // Removes only the first match. A missing element gives search() -1, which
        // removeRangeUnchecked ignores.
        removeRangeUnchecked( search( element ), 1 );
    }


    /**
     Returns the current number of elements present in this list.

     @return  The number of elements in this list.
     */
    public int size() {
        return count;
    }

    /**
     Returns the element at the given index.

     @return  the element, or Long.MIN_VALUE if closed or out of range
     */
    synchronized public long get( int idx ) {
        if ( closed || idx < 0 || idx >= count ) return Long.MIN_VALUE;
        return this.elements[idx];
    }

    /**
     Returns the index of the given element.

     @return  the index, or -1 if not found or closed
     */
    synchronized public int indexOf( long element ) {
        if ( closed ) return -1;
        return search( element );
    }

    /**
     Removes an arbitrary range from this list.

     @param startIdx   the first index of the range
     @param size       the number of elements to be removed
     */
    synchronized public void removeRange( int startIdx, int size ) {
        if ( closed ) return;
        removeRangeUnchecked( startIdx, size );
    }

    /**
    Removes all elements from the list.
     */
    synchronized public void clear() {
        if ( closed ) return;
        removeRangeUnchecked( 0, count );
    }

    /**
     Removes an arbitrary range from this list.

     @param startIdx   the first index of the range
     @param size          the number of elements to be removed
     */
    protected void removeRangeUnchecked( int startIdx, int size ) {
        // Not synchronized, so callers must hold the lock. Bad starts and non-positive sizes are
        // ignored.
        if ( startIdx < 0 || startIdx >= count || size <= 0 ) return;
        releaseView();

        // An overlong range is clipped. For example, with count 5, startIdx 2 and size 9, three
        // elements are removed and nothing is shifted.
        if ( startIdx + size >= count ) {
            size = count - startIdx;
        } else {
            System.arraycopy( this.elements, startIdx + size, this.elements, startIdx, count - startIdx - size );
        }
        for ( int n = count - size; n < count; n++ ) {
            this.elements[n] = Long.MIN_VALUE;
        }
        count -= size;
    }

    /**
     Puts the element at the given index. May grow internal array.

     @param element     the element to put
     @param index       the index to put
     */
    synchronized public void insert( long element, int index ) {
        if ( closed ) return;
        if ( index < 0 ) return;
        // An index at or past the end appends at count.
        if ( index >= count ) {
            add( element );
            return;
        }
        releaseView();

        // Grows before the shift, which writes one slot past count.
        if ( count == capacity ) {
            int growth = nextGrowth();
            ensureCapacity( capacity + growth );
        }
        System.arraycopy( this.elements, index, this.elements, index + 1, count - index );
        this.elements[index] = element;
        count++;
    }

    /**
     *  Linear search for the element; returns its index or -1
     */
    protected int search( long element ) {
        for ( int n = 0; n < this.count; n++ ) {
            if ( this.elements[n] == element ) return n;
        }
        return -1;
    }

    /**
     Ensure Capacity

     @param min           minimal new capacity
     */
    synchronized public void ensureCapacity( int min ) {
        // Never shrinks the array, and does nothing after close().
        if ( this.capacity >= min ) return;
        synchronized ( this ) {
            if ( this.elements == null ) return;

            long[] oldArr = this.elements;
            this.elements = new long[min];
            System.arraycopy( oldArr, 0, this.elements, 0, this.capacity );
            this.capacity = min;
        }
    }

    /**
     Get a safe view into this list. There wil always be only one view requestable at a time.
     That view is not modifyable!

     @return             a view into this list
     */
    synchronized public LongListView getView() {
        if ( view == null ) {
            view = new LongListView( this );
        }
        // The same view is returned until the next mutation releases it.
        return view;
    }

    /**
     Invalidate the current view
     */
    synchronized private void releaseView() {
        if ( view != null ) {
            view.release();
            view = null;
        }
    }

    @Override
    synchronized public String toString() {
        StringBuilder b = new StringBuilder();
        b.append( getClass().getName() );
        b.append( ":[" );

        for ( int i = 0; i < size(); i++ ) {
            b.append( get( i ) );
            if ( i < size() - 1 ) {
                b.append( ", " );
            }
        }
        b.append( ']' );
        return b.toString();
    }

	/**
	 Sorts the underlying list
	 */
	synchronized
	public void sort() {
		if (this.count == 0)
			return;
        // sort
		long[] src = Arrays.copyOf(this.elements, this.elements.length);
		// The sorted result lands in the copy (dest), which is then copied back in full. Slots
		// past count pass through unchanged, and the order is ascending and stable.
		mergeSort(this.elements, src, 0, this.count);
		// map to sorted
		for (int n=0; n < src.length; n++)
			this.elements[n] = src[n];
    }


	/**
	 mergesort
	 */
	private void mergeSort(long src[], long dest[], int low, int high) {
		int length = high - low;

		// Insertion sort on smallest arrays
		if (length < 7) {
			// Runs shorter than 7 are insertion-sorted in place in dest.
			for (int i = low; i < high; i++)
				for (int j = i; j > low && dest[j - 1] > dest[j]; j--) {
					swap( dest, j, j-1 );
				}
			return;
		}

		// Recursively sort halves of dest into src
		int destLow  = low;
		int destHigh = high;
		// The unsigned shift keeps the midpoint correct even if low + high overflows int.
		int mid      = (low + high) >>> 1;
		// Source and destination swap roles at each level, so after these calls both halves are
		// sorted in src.
		mergeSort(dest, src, low, mid);
		mergeSort(dest, src, mid, high);

		// If list is already sorted, just copy from src to dest.
		if (src[mid-1] <= src[mid]) {
			// When the two halves are already in order, a plain copy replaces the merge.
			System.arraycopy(src, low, dest, destLow, length);
			return;
		}

		// Merge sorted halves (now in src) into dest
		for(int i = destLow, p = low, q = mid; i < destHigh; i++) {
			// Using <= takes equal values from the left half first, which keeps the sort stable.
			if (q >= high || p < mid && src[p] <= src[q])
				dest[i] = src[p++];
			else
				dest[i] = src[q++];
		}
	}


    private void swap( long[] elements, int i, int j ) {
        long swap_helper = elements[i];
        elements[i] = elements[j];
        elements[j] = swap_helper;
    }

}
