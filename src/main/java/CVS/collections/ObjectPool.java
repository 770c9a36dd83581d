package CVS.collections;

import CVS.LifecycleObject;

/**
 * Thread-safe collection of objects that can be acquired and later reused.
 */
public class ObjectPool extends LifecycleObject {

	private ObjectSource source;
	private int maxIdle;
	private Queue2 idle;

	/**
	* Creates an empty object pool
	* @param source the source of new objects and recycler of surplus ones
	*/
	public ObjectPool(ObjectSource source) {
		this.source = source;
		this.maxIdle = Integer.MAX_VALUE;
		this.idle = new Queue2();
	}

	/**
	* Destroys the idle queue and releases the pool.
	* This makes the pool unusable.
	*/
	@Override
	public synchronized void release() {
		if (isReleased2()) {
			return;
		}
		// A destroyed queue ignores pushes and its pops return null, so after release obtain only
		// ever returns null.
		this.idle.destroy();
		this.source = null;
		super.release();
	}

	/**
	 * Returns an object from the idle-queue on a first-in-first-out basis, 
	 * or acquires a new one from the source when the queue is empty.
	 * 
	 * @return An object, or null when none is available.
	 */
	public final synchronized Object obtain() {
		Object v = this.idle.pop();
		// The source is null after release, so an empty queue then yields null instead of a new
		// object.
		if (v == null && this.source != null) {
			v = this.source.acquire();
		}
		return v;
	}
	/**
	 * Returns an object to the pool, so it can be reused by others. 
	 * When the pool already holds the maximum of idle objects, the returned object is recycled by the source.
	 * 
	 * @param o The object to return.
	 */
	public final synchronized void giveBack(Object o) {
		// With maxIdle at zero or below, every returned object goes straight back to the source.
		if (this.idle.size() >= this.maxIdle) {
			this.source.recycle(o);
		} else {
			this.idle.push(o);
		}
	}

	/**
	 * Sets the maximum number of idle objects to keep in the pool.
	 * The default is no limit.
	 * @param maxIdle Maximum idle objects.
	 */
	public synchronized void setMaxIdle(int maxIdle) {
		this.maxIdle = maxIdle;
		// Surplus idle objects are recycled oldest first, because pop serves from the head.
		while (this.idle.size() > maxIdle) {
			Object v = this.idle.pop();
			this.source.recycle(v);
		}
	}
}
