/*
 * Makes put run under this instance's lock; every other method is inherited unchanged.
 */
package CVS.collections;

/**
 * ExpiringDoubleCache whose put is synchronized.
 */
public class SyncedNamedVector extends ExpiringDoubleCache {

	public SyncedNamedVector(String name, int capacity) {
		super(name, capacity);
	}
	
	@Override
	public synchronized void put(double doubleKey, double value) {
		super.put(doubleKey, value);
	}
}
