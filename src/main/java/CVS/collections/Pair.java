package CVS.collections;

/**
 * <p>Container class for an ordered
 * pair of objects (first and second)<p>
 */
public class Pair {
	/**
	* First value of pair
	*/
	private Object first;
	/**
	* Second value of pair
	*/
	private Object second;
	/**
	* Creates a Pair of two given objects
	* @param first the first value
	* @param second the second value
	*/
	Pair(Object first, Object second) {
		// The constructor and setters are package-private, so only classes in this package can
		// create or change a pair, while other code can only read it.
		this.first = first;
		this.second = second;
	}
	/**
	* Set first and second items to null
	*/
	final void clear() {
		this.first = null;
		this.second = null;
	}
	/**
	 * Returns first item
	 * @return first item
	 */
	public Object getFirst() {

		return first;
	}
	/**
	 * Returns second item
	 * @return second item
	 */
	public Object getSecond() {
		return second;
	}
	/**
	* Changes first element to given object
	*/
	final void setFirst(Object first) {
		this.first = first;
	}
	/**
	 * Changes second element to given object
	 */
	final void setSecond(Object second) {
		this.second = second;
	}
	/**
	 * Returns a string representation of this Pair
	 * @return a string representation of this Pair
	 */
	@Override
	public String toString() {
		// Null values print as "null", so a pair of two nulls reads 'null=null'.
		return "'" + this.first + "="  + this.second + "'";
	}
}
