package CVS.xml;

import java.util.HashSet;

class KeyLocks {
	
	private static KeyLocksPool pool = new KeyLocksPool();
	
	private HashSet locked = new HashSet();
	
	public KeyLocks() {}
		
	final void dispose() {
		locked.clear();
		locked = null;
	}
	
	public static KeyLocks getInstance() {
		return (KeyLocks)pool.getOrCreate();
	}
	
	void lock( String key ) {
		for( ;; ) {
			if( !locked.contains( key ) ) break;
			try {
				Thread.sleep( 10 );
			} catch( InterruptedException e ) {
				e.printStackTrace();
			} 
		
		}
		
		synchronized( locked ) {
			locked.add( key );
		}
	}
	
	void unlock( String key ) {
		synchronized( locked ) {
			locked.remove( key );
		}
	}
	
}
