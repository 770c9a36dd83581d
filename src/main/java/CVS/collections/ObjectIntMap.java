package CVS.collections;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;

/**
Maps objects to int values using a chained hash table.
Lookups of missing keys yield -1.
*/
public class ObjectIntMap
	extends LifecycleObject {
	// ----------------------------------------------- state -------------------
	/**
	the hash bins
	 */
	private HashEntry[] table;
	/**
	 * Number of entries. The table grows once count reaches the number of bins, so chains average
	 * at most one entry before growth.
	 */
	private int count;
	/**
	 * Kept so that clear() returns to the original number of bins.
	 */
	private int initialSize;


	// ---------------------------------------------- constructor --------------
	/**
	 * Constructor
	 */
	public ObjectIntMap() {
		this( 16 );
	}


	/**
	 * Constructor
	 *
	 * @param initialSize initial size (number of bins)
	 */
	public ObjectIntMap( int initialSize ) {
		if ( initialSize < 1 ) {
            initialSize = 1;
        }
		this.initialSize = initialSize;
		table            = newTable( initialSize );
		count            = 0;
	}

	@Override
	synchronized
	public void release() {
		if ( isReleased2() ) {
            return;
        }
		clear();
		super.release();
	}


	// ---------------------------------------------- methods ------------------
	/**
	 Create a new table
	 @param size the number of bins
	 @return the initialized table
	 */
	private HashEntry[] newTable( int size ) {
		return new HashEntry[ size ];
	}


	private int indexFor( int hash, int size ) {
		// Folds the high 16 bits into the low ones so small tables still feed on the upper hash
		// bits. For example, 0x00010000 becomes 0x00010001. The mask clears the sign bit so the
		// modulo result is never negative.
		hash =  (hash >>> 16) ^ hash;
		return (hash & 0x7fff_ffff) % size;
	}


	/**
	Find an entry
	@param hash the entries hash
	@param key the key
	@return  the entry or null
	 */
	private HashEntry findEntry( int hash, Object key ) {
		try {
			int index = indexFor( hash, table.length );

			HashEntry e = table[ index ];
			while ( e != null ) {
				// The stored hash is compared first, which is cheaper than equals().
				if ( e.hash == hash ) {
					if ( e.key.equals( key ) ) {
						return e;
					}
				}
				e = e.next;
			}
		}
		catch ( Throwable t ) {
			// A failure is reported and then treated as "not found".
			ErrorReporter.report( t, getClass(), "Item to Index Hash - fetch for " + key );
		}

		return null;
	}


	/**
	 Add a hash entry, inc. count
	@param entry the entry to add
	 */
	private void addEntry( HashEntry entry ) {
		try {
			// Grows before the new entry is placed, so the entry goes into the table it will stay
			// in.
			if ( count == table.length ) {
				grow();
			}
			placeEntry( entry, table );
			count++;
		}
		catch ( Throwable t ) {
			ErrorReporter.report( t, getClass(), "Item to Index Hash - append " + entry.key );
		}
	}


	/**
	 Place an entry at the head of its bin
	@param entry the entry to place
	@param t the target table
	 */
	private void placeEntry( HashEntry entry, HashEntry[] t ) {
		int index = indexFor( entry.hash, t.length );
		HashEntry prev = t[ index ];
		if ( prev != null ) {
			// New entries go to the head of their bin's chain.
			entry.next = prev;
		}
		t[ index ] = entry;
	}


	/**
	Remove an entry
	@param e the entry
	 */
	private void removeEntry( HashEntry e ) {
		try {
			int index = indexFor( e.hash, table.length );

			HashEntry first = table[ index ];
			if ( first == e ) {
				table[ index ] = e.next;
				// count drops only when the entry was actually unlinked.
				count--;
			}
			else {
				HashEntry prev = first;
				HashEntry next = first.next;
				while ( next != e && next != null ) {
					prev = next;
					next = next.next;
				}
				if ( next == e ) {
					prev.next = next.next;
					count--;
				}
			}
		}
		catch ( Throwable t ) {
			ErrorReporter.report( t, getClass(), "Item to Index Hash - delete " + e.key );
		}
	}


	/**
	Put into map
	@param key the key of any object
	@param value the int value
	 */
	synchronized public void put( Object key, int value ) {
		// Null keys are ignored, and so are puts after release.
		if ( key == null || isReleased2() ) {
            return;
        }

		int hash = key.hashCode();
		HashEntry entry = findEntry( hash, key );

		if ( entry == null ) {
			addEntry( new HashEntry( hash, key, value ) );
		}
		else {
			entry.value = value;
		}
	}


	/**
	Get value for key
	@param key the key of objects
	@return the value associated to the key, or -1
	 */
	synchronized public int get( Object key ) {
		// -1 is returned for a missing key, so a stored value of -1 cannot be told apart from
		// absence.
		int value = -1;
		if ( key != null ) {
			HashEntry entry = findEntry( key.hashCode(), key );
			if ( entry != null ) {
				value = entry.value;
			}
		}
		return value;
	}


	synchronized public void remove( Object key ) {
		if ( key != null ) {
			HashEntry entry = findEntry( key.hashCode(), key );
			if ( entry != null ) {
				removeEntry( entry );
			}
		}
	}


	synchronized public void clear() {
		// Replaces the table rather than emptying the bins, which drops any table grown past the
		// initial size.
		table = newTable( initialSize );
		count = 0;
	}


	/**
	 increase the number of bins
	 */
	private void grow() {
		final int FAST_GROW_SIZE = 25_000;
		final int MAX_SIZE = 10_000_000;

		int originalSize = table.length;

		int growth;
		int newSize;
		// Below 25,000 bins the table doubles, capped at 25,000: 16384 becomes 25,000. Above that
		// it grows by half, rounded up to a multiple of 25,000: 25,000 becomes 50,000, and 110,000
		// becomes 185,000.
		if ( originalSize < FAST_GROW_SIZE ) {
			// double up to FAST_GROW_SIZE
			growth = originalSize;
			newSize = originalSize + growth;
			if ( newSize > FAST_GROW_SIZE ) {
                newSize = FAST_GROW_SIZE;
            }
		}
		else {
			// grow by half, at least FAST_GROW_SIZE
			growth = Math.max( originalSize >> 1, FAST_GROW_SIZE );
			// round growth up to a multiple of FAST_GROW_SIZE
			int g = (growth / FAST_GROW_SIZE) * FAST_GROW_SIZE;
			if ( growth  > g ) {
				growth = g + FAST_GROW_SIZE;
			}
			newSize = originalSize + growth;
		}

		// maximum size check
		if ( newSize > MAX_SIZE ) {
			// The table is capped at 10,000,000 bins. At that size it stops growing and the chains
			// simply get longer.
			newSize = MAX_SIZE;
			if ( originalSize == newSize ) {
                // no resize
				return;
			}
		}

		resize( newSize );
	}


	/**
	Resize the hash map.
	All entries are copied into a new table of the given size
	 */
	private void resize( int newSize ) {
		try {
			// create new target table
			HashEntry[] originalTable = table;
			HashEntry[] newTable = newTable( newSize );

			for ( int i = 0; i < originalTable.length; i++ ) {
				HashEntry e = originalTable[ i ];
				// Copies each entry instead of moving it. placeEntry rewrites next, so reusing e
				// would change e.next before the walk reads it.
				while ( e != null ) {
					// copy old table to new table in new partitions
					placeEntry( new HashEntry( e.hash, e.key, e.value ), newTable );
					e = e.next;
				}
			}
			// The table is swapped in only after the full copy, so a failure during resize keeps
			// the old table.
			table = newTable;
		}
		catch ( Throwable t ) {
			ErrorReporter.report( t, getClass(), "Item to Index Hash - resize" );
		}
	}
}	/* END CLASS */
