/*
 * Singleton registry of search terms kept in insertion order. Null and blank strings are ignored,
 * and getTerms returns the live set.
 */
package CVS.news.search.temporary;

import CVS.ByteEventListener;

import java.util.HashSet;
import java.util.LinkedHashSet;

enum SearchTermRegistry implements ByteEventListener {

	INSTANCE;
	
	protected void clear() {
		
		// The flag is never reset, so only the first clear actually empties the set.
		if( cleared ) return;
		if( terms != null ) terms.clear();
		cleared = true;
	}

	/* (non-Javadoc)
	 * @see CVS.ByteEventListener#onEvent(byte)
	 */
	@Override
	public void onEvent( final byte p_event ) {

		// only event code 2 clears the registered terms
		if( p_event != 2 ) return;
		clear();
	}

	void addTerm( final String p_term ) {
		
		if( p_term == null ) return;
		if( p_term.trim().isEmpty() ) return;
		terms.add( p_term );
	}
	
	HashSet getTerms() {
		
		return terms;
	}
	
	private final LinkedHashSet terms = new LinkedHashSet();
	private boolean cleared = false;
}
