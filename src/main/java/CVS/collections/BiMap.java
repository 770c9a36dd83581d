package CVS.collections;

import CVS.LifecycleObject;

/**
 Collection of entries, each key and each value used in at most one entry.
 Don't use this for long lists, better stick to java collections if applicable.

 This class is LifecycleObject.
 */
public class BiMap extends LifecycleObject {
	// -------------------------------------------- state --------------------------------------
	private ObjectList entries;

	// -------------------------------------------- constructor --------------------------------
	public BiMap() {
		this.entries = new ObjectList();
	}

	// -------------------------------------------- methods ------------------------------------
	@Override
    public void release() {
		if (isReleased2())
			return;
        // Each pair is cleared before the list itself is released.
        for ( Pair pair : (Iterable<Pair>) this.entries ) {
            pair.clear();
        }
        this.entries.release();
        super.release();
	}

    /**
     * A linear search using equals(). Null slots and pairs whose key is null never match.
     */
    private Pair findByKey( Object key ) {
        for ( int n = 0; n < this.entries.size(); n++ ) {
            Pair pair = (Pair) this.entries.get( n );
			if ( pair == null ) {
                continue;
            }
            Object first = pair.getFirst();
            if ( first == null || !first.equals( key ) )
                continue;
            return pair;
        }
        return null;
    }

    /**
     * Same rules as findByKey, applied to the value side.
     */
    private Pair findByValue( Object value ) {
        for ( int n = 0; n < this.entries.size(); n++ ) {
            Pair pair = (Pair) this.entries.get( n );
			if ( pair == null ) {
                continue;
            }
            Object second = pair.getSecond();
            if ( second == null || !second.equals( value ) )
                continue;
            return pair;
        }
        return null;
    }


	/**
	 Associate a key with a value.
	 <p>
     An entry with the same key gets the new value, an entry with the same value gets the new key.
     If both exist in different entries, the key entry takes the value and the value entry is removed.
     */
    public void put( Object key, Object value ) {
        Pair entry1 = findByKey( key );
        Pair entry2 = findByValue( value );

        // so, we have four possible cases
        // 1) none found
        if ( entry1 == null && entry2 == null ) {
            entry1 = new Pair( key, value );
            this.entries.add( entry1 );
        }
        // 2) at least one is found
        else {
            // For example, with entries {a=1, b=2}, put(a, 2) makes a map to 2 and removes the b
            // entry, so each key and each value stays in at most one entry.
            if ( entry1 == null ) {
                // overwrite key, because key was not found
                entry2.setFirst( key );
            } else if ( entry2 == null ) {
                // overwrite value, because value was not found
                entry1.setSecond( value );
            } else if ( entry1 != entry2 ) {
                // remove entry2, because its value now belongs to entry1
                entry1.setSecond( value );
                // Removes by reference, so a different pair that is merely equal stays in the
                // list.
                this.entries.removeIdentity( entry2 );
            } else {
                // both are equal, nothing to do
            }
        }
    }

    public Object get( Object key ) {
        Pair entry = findByKey( key );
        // null is returned both for a missing key and for a key whose value is null.
        return entry != null ? entry.getSecond() : null;
    }

    public int size() {
        return this.entries.size();
    }

    public Pair getEntry( int index ) {
        return (Pair) this.entries.get( index );
    }

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder();
		b.append( this.getClass().getName() );
		b.append( ":[" );

		for ( int i = 0; i < this.entries.size(); i++ ) {
			b.append( this.entries.get( i ) );
			if ( i < this.entries.size() - 1 )
				b.append( ", " );
		}
		b.append( ']' );

		return b.toString();
	}
}
