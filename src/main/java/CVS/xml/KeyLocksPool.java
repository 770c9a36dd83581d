/*
 * CachedValue that creates KeyLocks instances on demand and disposes of each by clearing and
 * dropping its key set.
 */
package CVS.xml;

import CVS.resource.CachedValue;

class KeyLocksPool extends CachedValue {
		
	@Override
	protected KeyLocks create() {
		return new KeyLocks();
	}

	protected void disposeInstance( KeyLocks s ) {
		s.dispose();				
	}

	@Override
	protected void dispose( Object t ) {
		disposeInstance( (KeyLocks)t );
	}
	
}
