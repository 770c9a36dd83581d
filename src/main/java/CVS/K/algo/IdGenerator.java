package CVS.K.algo;

import CVS.LifecycleObject;
import CVS.util.ErrorReporter;

/**Generate names by incrementing a counter. 
 */
class IdGenerator extends LifecycleObject {

	private String prefix;
	private int counter;
	
	/**Constructor initialize the id generator with given prefix
	 * @param prefix the prefix to be prepended in front of counter
	 */
	public IdGenerator(String prefix) {
		// A null prefix becomes "". Ids then look like "_1", and consume accepts any id.
		this.prefix = prefix == null ? "" : prefix;
		this.counter = 0;
	}

	@Override
	public void release() {
		if (isReleased2()) {
			return;
		}
		super.release();
	}
	
	/**Reset (start counting from beggining).
	 */
	public void reset() {
		counter = 0;
	}
	
	/**Generate a new name for this generator by incrementing the counter.
	 * @return the new generated name
	 */
	public String nextId() {
		// Pre-increment, so the first id after construction or reset ends in 1, as in "blk_1".
		++counter;
		return prefix + "_" + counter;
	}
	
	/**Take the id in consideration: the counter is raised to the number
	 * that follows the prefix and the separator in the given id.
	 * @param id the id to consume
	 */
	public void consume(String id) {
		if (id == null || id.startsWith(prefix) == false) {
			return;
		}
		try {
			// The +1 skips the "_" separator. Example: prefix "blk", id "blk_7" sets counter 7, so
			// the next id is "blk_8". A lower value leaves the counter unchanged. A
			// non-numeric tail is reported and leaves the counter unchanged.
			counter = Math.max(counter, Integer.parseInt(id.substring(prefix.length() + 1)));
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "ALGO - id generator - consume: " + id);
		}
	}
}
