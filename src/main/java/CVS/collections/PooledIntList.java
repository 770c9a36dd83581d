package CVS.collections;

import CVS.LifecycleObject;

/**
 This is a pool of undisposed intlists.
 Use this if you need many temporary intlists.
 Use it in a class to pool its intlists, use it in a static field
 to pool up all intlists of the class.

 <pre>
 private static PooledIntList INT_LIST = new PooledIntList();

 public void bar( Collection<Integer> c ) {
 IntList list = INT_LIST.borrow();
 for ( Integer element : c ) {
 list.add( element );
 }
 doSomethingWithIntList( list );
 // finally:
 INT_LIST.recycle( list );
 }
 </pre>
 */
public class PooledIntList extends LifecycleObject {
	// ------------------------------------- state -----------------------------
	private ObjectPool pool;
	
	// -------------------------------------- constructor ----------------------
	public PooledIntList() {
		// The factory builds new IntLists when the pool has none to hand out.
		this.pool = new ObjectPool( new IntListPoolFactory( this ) );
	}
	
	// ------------------------------------- methods ---------------------------
	@Override
	public void release() {
		if ( isReleased2() ) {
            return;
        }
		// The pool is released before the base release marks this object as released.
		this.pool.release();
		super.release();
	}
	
	/**
	 Borrow an IntList. Make sure to only use your borrowed intlist on method level
	 and not store it in object fields.
	 Use recycle(IntList) to put any IntList back to the pool.

	 @return  a IntList, borrowed from this pool
	 */
	public IntList borrow() {
		// The list stays open. After recycle() it holds no elements and keeps its grown array.
		return (IntList) this.pool.obtain();
	}
	
	/**
	 Give back any IntList to this pool for later reuse.
	 The IntList will be cleared, but not closed.

	 @param list  some IntList to recycle
	 */
	public void recycle( IntList list ) {
        // Cleared rather than closed, so the next borrower gets an empty list that still has its
        // array. Clearing a closed list does nothing.
        list.clear();
		this.pool.giveBack( list );
	}
	
}	/* END CLASS */
