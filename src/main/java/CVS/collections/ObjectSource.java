package CVS.collections;

/**
 * Mechanism for acquiring and destroying objects.<p>
 * This interface can be implemented in order to supply objects to other classes,
 * such as an <code>ObjectPool</code>.
 * 
 * @see ObjectPool
 */
public interface ObjectSource {

	/**
	 * Creates an object or acquires one from somewhere.
	 * 
	 * @return An object.
	 */
	Object acquire();

	/**
	 * Destroys or recycles the given object.
	 * 
	 * @param o The object to recycle or destroy.
	 */
	void recycle(Object o);
}
