/*
 * Keeps XML attributes in an ObjectList sorted by name, so lookups use binary search and put
 * either updates an existing name or inserts at the sorted position. The list is created on the
 * first put. Every public method is synchronized on the map, and equality compares attributes
 * pairwise in sorted order.
 */
package CVS.xml;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;

import java.io.Serializable;

class AttributeMap extends LifecycleObject implements XmlAttributes, Serializable {
	
	private ObjectList entries;
	
	public AttributeMap() {
		
	}

	@Override
	public synchronized void release() {
		if( isReleased2() ) return;
		if( entries != null ) entries.release();
		super.release();
	}

	/**
	 * Returns the index of an equal name, otherwise the slot that keeps the list sorted; e.g.
	 * names [a, c, e] and key d end with lo=2, hi=1, giving 2.
	 */
	private int findInsertIndex( String name ) {		
		Object[] arr = entries.getElements();
		int len = entries.size();
		int lo = 0;
		int hi = len-1;
		int ind = -1;

		while( lo <= hi ) { 
		    int mid = (lo + hi) >> 1;
		    int data = ((XmlAttribute)arr[ mid ]).getName().compareTo( name );
		    if( data == 0 ) {
		    	ind = mid; 
		    	break;
		    }
			if( data > 0 ) {
				hi = mid - 1;
			} else if( data < 0 ) {
				lo = mid + 1;
			}
		}
		
		if( ind < 0 ) {
			if( lo >= len ) {
				ind = len;
			} else if( hi < 0 ) {
				ind = 0;
			} else {
				ind = lo;
			}			
		}
		return ind;
	}	

	private int binarySearch( String name ) {
		Object[] arr = entries.getElements();
		int len = entries.size();
		int lo = 0;
		int hi = len-1;

		while( lo <= hi ) { 
		    int mid = (lo + hi) >> 1;
		    int data = ((XmlAttribute)arr[ mid ]).getName().compareTo( name );
		    if( data == 0 ) {
		    	return mid; 
		    } else if( data > 0 ) {
				hi = mid - 1;
			} else if( data < 0 ) {
				lo = mid + 1;
			}
		}
		
		return -1;
	}	
	
	public synchronized void put( String key, String value ) {		
		// Null keys, null values and puts after release are ignored.
		if( key == null || value == null || isReleased2() ) return;
					
		if( entries == null ) entries = new ObjectList( 1 );	
		
		int i = findInsertIndex( key );
		XmlAttribute a = (XmlAttribute)entries.get( i );
		// The name check chooses update or insert, because i may point at a larger name or past
		// the last entry.
		if( a != null && a.getName().compareTo( key ) == 0 ) {
			a.setValue( value );	
			
		} else {			
			XmlAttribute attribute = new XmlAttribute(key, value);
			int len = entries.size();
			// Once more than 15 entries fill the array, capacity grows to the next multiple of 5
			// above the size; e.g. 17 full slots grow to 20, and 20 grow to 25.
			if( entries.getArrayLength() == len && len > 15 ) {
				entries.ensureCapacity( len - (len % 5) + 5 );
			}
			entries.insert( attribute, i );
		}
	}
	
	public synchronized String get( String key ) {
		if( entries == null || key == null ) return null;

			
		int i = binarySearch( key );
		// Returns null when the name is absent or nothing has been stored yet.
		return i < 0 ? null : ((XmlAttribute)entries.get( i )).getValue();
	}
	
	public synchronized void remove( String key ) {
		if( entries == null || key == null ) return;

		int i = binarySearch( key );
		// An absent name is ignored.
		if( i >= 0 ) entries.removeRange( i, 1 );
		
	}
	
	@Override
	public synchronized int size() {
		return entries == null ? 0 : entries.size();
	}
			
	@Override
	public synchronized XmlAttribute getAttribute( int i ) {
		return entries == null ? null : (XmlAttribute)entries.get( i );
	}
	
	/**
	 * Both lists are sorted by name, so index-by-index matching with equal sizes is enough to
	 * compare contents.
	 */
	public synchronized boolean contentEquals( AttributeMap m ) {				
		final int s = size();
		if( s != m.size() ) return false;
		for( int i=0; i < s; i++ ) {
			if( !getAttribute( i ).matches( m.getAttribute( i ) ) ) return false;
		}
		return true;		
	}
	
	@Override
	public synchronized boolean equals( Object o ) {		
		if( this == o ) return true;
		// The classes must be exactly the same, so an instance of a subclass never equals a plain
		// AttributeMap.
		if( o == null || getClass() != o.getClass() ) return false;
		return contentEquals( (AttributeMap)o );		
	}
	
}
