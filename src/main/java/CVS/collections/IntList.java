package CVS.collections;

/**
 A type-specific, non-versioned, still fast list class. This list provides
 retrieval just like Vector does, i.e. by element or by index. In contrast
 to Java’s Vector, IntList is not clonable. This list follows early binding mechanics
 for its view class to reduce danger of exceptions.
 */
public class IntList {
    // ------------------------------------- state -----------------------------
    private int capacity;
    /**
     * Slots emptied by removal are reset to Integer.MIN_VALUE. get() returns the same value for
     * out-of-range indices, so MIN_VALUE also means "no element" here.
     */
    protected int[] elements;
    protected int count;
    protected boolean closed = false;
    /**
     * Holds at most one view. Every mutation drops it through releaseView(), and the next
     * getView() then builds a fresh one.
     */
    private IntListView view;

    // ------------------------------------- constructors ----------------------


    /**
     Constructor with a default capacity of 10
     */
	public IntList() {
        this( 10 );
    }


    /**
     Constructor
     <p/>
     @param capacity  array size
     */
	public IntList( int capacity ) {
        // A capacity below 1 is raised to 1. Growth is min(capacity, 1024), so a zero capacity
        // would never grow and add() would write past the array.
        if (capacity < 1) {
		     capacity = 1;
        }
		this.capacity = capacity;
		elements = new int[ capacity ];
		for ( int i = 0; i < elements.length; i++ ){
            elements[ i ] = Integer.MIN_VALUE;
        }
		count = 0;
	}


    // ------------------------------------- methods ---------------------------


    /**
     This list must be closed to free up memory
     */
	synchronized public void close() {
		if ( closed ) {
		    return;
		}
		closed = true;
		// Clears the elements first, which also releases the view and sets count to 0. After
		// close, first() and last() return Integer.MIN_VALUE and the mutators do nothing.
		removeRangeUnchecked( 0, count );
		elements = null;
	}


	/**
	 Compute next growth
	 <p/>
	 @return  the current capacity, at most 1024
	 */
	private int nextGrowth() {
		// The array doubles until it reaches 1024, then grows by 1024 each step. For example, 10
		// becomes 20, 1024 becomes 2048, and 4096 becomes 5120.
		return Math.min( capacity, 1024 );
	}


	/**
	 Add an element to the end of the list. May grow internal array.
	 <p/>
	 @param element  the element to be added to the end of the list
	 */
	synchronized public void add( int element ) {
		if ( closed ) {
		    return;
		}
		// The view is released before any change, so a view handed out earlier never shows the new
		// contents.
		releaseView();
		if ( count == capacity ) {
			// Need to grow array.
			int growth = nextGrowth();
			ensureCapacity( capacity + growth );
		}

		elements[ count ] = element;
		count++;
	}


	/**
	 Add all elements of a list view to the end of this lists elements. May grow internal array.
	 Copying stops at the first Integer.MIN_VALUE.
	 <p/>
	 @param otherList  the list of elements to be added
	 */
	synchronized public void addAll( IntListView otherList ) {
		if ( closed ) {
            return;
        }
		if ( otherList == null || otherList.size() == 0 ) {
            return;
        }

		// Holds the monitor of the object returned by otherList.getList() while both its size and
		// its elements are read.
		synchronized ( otherList.getList() ) {
			if ( count + otherList.size() > capacity ) {
				// Need to grow array.
				int growth = nextGrowth();
				// Grows to at least count plus the incoming size, because one growth step may not
				// be enough. For example, with capacity 10, count 10 and 50 incoming, the new
				// capacity is max(20, 60) = 60.
				ensureCapacity( Math.max( capacity + growth, count + otherList.size() ) );
			}

			int n = otherList.size();
			for ( int i = 0; i < n; i++ ) {
			    int value = otherList.get( i );
				// Copying stops at the first Integer.MIN_VALUE, and count grows only by the number
				// of values actually copied.
				if ( value == Integer.MIN_VALUE ) {
					n = i;
					break;
				}
				elements[ count + i ] = value;
			}
			// Released only after the copy, as otherList may be this list's own view.
			releaseView();
			count += n;
		}
	}


	/**
	 Returns the current number of elements present in this list.
	 <p/>
	 @return  The number of elements in this list.
	 */
	public int size() {
		return count;
	}


	/**
	 Returns the element at the given index.
	 <p/>
	 @return  the element, or Integer.MIN_VALUE if closed or out of range
	 */
	synchronized public int get( int index ) {
		if ( !closed && index >= 0 && index < count ) {
			return elements[ index ];
		}

		return Integer.MIN_VALUE;
	}


	/**
	 Returns the index of the given element.
	 <p/>
	 @return  the index, or -1 if not found or closed
	 */
	synchronized public int indexOf( int element ) {
		if ( closed ) {
            return -1;
        }
		return search( element );
	}


	/**
	 Returns the first element.
	 <p/>
	 @return  the first element, or Integer.MIN_VALUE if empty
	 */
	synchronized public int first() {
		if ( count == 0 ) {
            return Integer.MIN_VALUE;
        }
		return elements[ 0 ];
	}


	/**
	 Returns the last element.
	 <p/>
	 @return  the last element, or Integer.MIN_VALUE if empty
	 */
	synchronized public int last() {
		if ( count == 0 ) {
            return Integer.MIN_VALUE;
        }
		return elements[ count - 1 ];
	}


	/**
	 Removes an arbitrary range from this list.
	 <p/>
	 @param start    the first index of the range
	 @param numElem  the number of elements to be removed
	 */
	synchronized public void removeRange( int start, int numElem ) {
		if ( closed ) {
            return;
        }
		removeRangeUnchecked( start, numElem );
	}


	/**
	 Removes all elements from the list.
	 */
	synchronized public void clear() {
	   if ( closed ) {
    	    return;
	   }
	   removeRangeUnchecked( 0, count );
	}


	/**
	 Remove this element.
	 <p/>
	 @param element  element to be removed
	 */
	synchronized public void remove( int element ) {
		if ( closed ){
            return;
        }
		// search() returns -1 for a missing element, and removeRangeUnchecked ignores a negative
		// start. So removing an absent value does nothing, and only the first occurrence is
		// removed.
		removeRangeUnchecked( search( element ), 1 );
	}


	/**
	 Removes an arbitrary range from this list.
	 <p/>
	 @param startIndex  the first index of the range
	 @param numElem     the number of elements to be removed
	 */
	protected void removeRangeUnchecked( int startIndex, int numElem ) {
		// Not synchronized itself, so callers must hold this list's lock. A start outside
		// 0..count-1 or a count of zero or less is ignored.
		if ( startIndex < 0 || startIndex >= count || numElem <= 0 ) {
		    return;
        }
		releaseView();
		// A range that runs past the end is clipped. For example, with count 5, start 3 and
		// numElem 10, only 2 elements are removed and nothing is shifted.
		if ( startIndex + numElem >= count ) {
            numElem = count - startIndex;
        }
		else {
			System.arraycopy( elements, startIndex + numElem, elements, startIndex, count - startIndex - numElem );
		}

		// The tail slots freed by the shift are reset to Integer.MIN_VALUE.
		for ( int i = count - numElem; i < count; i++ ) {
            elements[ i ] = Integer.MIN_VALUE;
        }
		count -= numElem;
	}


	/**
	 Puts the element at the given index. May grow internal array.
	 <p/>
	 @param element   the element to put
	 @param index     the index to put
	 */
	synchronized public void insert( int element, int index ) {
		if ( closed ) {
            return;
        }
		if ( index < 0 ) {
            return;
        }
		// An index at or past the end appends instead of leaving a gap. For example, with count 3,
		// insert(x, 10) puts x at index 3.
		if ( index >= count ) {
			add( element );
			return;
		}
		releaseView();
		// Grows before shifting, because the arraycopy writes one slot past count.
		if ( count == capacity ) {
			int growth = nextGrowth();
			ensureCapacity( capacity + growth );
		}

		System.arraycopy( elements, index, elements, index + 1, count - index );
		elements[ index ] = element;
		count++;
	}


	/**
	 * Linear search for the element; returns its index or -1
	 */
	protected int search( int element ) {
		for ( int i = 0; i < count; i++ ) {
            if ( elements[ i ] == element ) {
                return i;
            }
        }
		return -1;
	}


	/**
	 Ensure Capacity
	 <p/>
	 @param min  minimal new capacity
	 */
	synchronized public void ensureCapacity( int min ) {
		// Never shrinks the array, and does nothing once close() has set elements to null.
		if ( capacity < min ) {
			synchronized ( this ) {
				if ( elements == null ) {
					return;
				}

				int[] oldElements = elements;
				elements = new int[ min ];
				System.arraycopy( oldElements, 0, elements, 0, capacity );
				capacity = min;
			}
		}
	}


	/**
	 Get a safe view into this list. There wil always be only one view requestable at a time.
	 That view is not modifyable!
	 <p/>
	 @return        a view into this list
	 */
	synchronized public IntListView getView() {
	    if ( view == null ) {
		    view = new IntListView(this);
		}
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
    public String toString() {
        StringBuilder b = new StringBuilder( );
        b.append( getClass().getName( ) );
        b.append( ":[" );

        // Not synchronized, so each size() and get() call locks separately.
        for( int i = 0; i < size(); i++ ) {
            b.append( get( i ) );
            if( i < size() -1 )
                b.append( ", " );
        }
        b.append( ']' );
        return b.toString();
	}


	/**
	 * Sets a value at a custom index. Appends the value if the index is
	 * not smaller than size.
	 *
	 * @param value The value to set
	 * @param index The index to set
	 */
	synchronized public void set( int value, int index ) {
		if ( closed ) {
		    return;
		}
		if ( index < 0 ) {
		    return;
		}
		// Like insert(), an index past the end appends at count rather than at index.
		if ( index >= count ) {
            add(value);
		}
		else {
            elements[index] = value;
        }
	}

}   /* END CLASS */
