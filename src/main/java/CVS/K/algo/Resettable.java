package CVS.K.algo;

/**Interface implemented by classes that are resettable 
 * (reset their state to initial or other values).
 */
public interface Resettable {

	/**
	 * Returns the implementor's state to initial or other chosen values.
	 */
	void reset();
}
