/*
 * Per-key mutual exclusion. lock polls every 10 ms until the key is absent from a shared set, then
 * adds it, and unlock removes it so the next poller can take it. The lock is not reentrant, so a
 * thread locking a key it already holds waits forever. Instances come from a KeyLocksPool through
 * getInstance.
 */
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
		boolean interrupted = false;
		for( ;; ) {
			synchronized( locked ) {
				if( !locked.contains( key ) ) {
					locked.add( key );
					break;
				}
			}
			try {
				Thread.sleep( 10 );
			} catch( InterruptedException e ) {
				e.printStackTrace();
				// An interrupt does not end the wait; the flag is restored once the key is taken.
				interrupted = true;
			} 
		
		}
		
		if( interrupted ) {
			Thread.currentThread().interrupt();
		}
	}
	
	void unlock( String key ) {
		synchronized( locked ) {
			locked.remove( key );
		}
	}
	
}
