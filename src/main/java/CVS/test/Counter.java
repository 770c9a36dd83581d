package CVS.test;

/**
 * Counter collaborator. This object itself is not
 * synchronized.
 */
class Counter {
	
	/**
	 * Current count.
	 */
	private long count;

	/**
	 * Creates the counter. The initial value is zero (0).
	 */
	public Counter () {
		count = 0;
	}
	
	/**
	 * Increments the current count by one (1).
	 */
	public void increment () {
		// Has no overflow guard, so it wraps past Long.MAX_VALUE as Java long arithmetic does.
		count ++;
	}
	
	/**
	 * Decrements the current count by one (1).
	 */
	public void decrement () {
		count --;
	}
	
	/**
	 * Returns the current count.
	 * @return current count.
	 */
	public long getCount () {
		return count;
	}
}
