/*
 * Supplies the pool with new default-capacity IntList instances and closes each list it is asked
 * to recycle, which drops its array.
 */
package CVS.collections;

import java.util.Objects;

class IntListPoolFactory implements ObjectSource {
	
	IntListPoolFactory( PooledIntList parent ) {
		Objects.requireNonNull( parent );
	}
	
	@Override
	public IntList acquire() {
		return new IntList();
	}
	
	public void dispose( IntList list ) {
		list.close();
	}
	
	@Override
	public void recycle( Object obj ) {
		dispose( (IntList) obj );
	}
	
}   /* END CLASS */
