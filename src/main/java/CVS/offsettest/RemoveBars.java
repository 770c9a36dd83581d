package CVS.offsettest;

/**
 * The Class RemoveBars.
 */
class RemoveBars extends Operation {

	/** The count. */
	private int count;
	
	/** The offset. */
	private int offset;

	/**
	 * Instantiates a new removes the bars.
	 *
	 * @param count the count
	 * @param offset the offset
	 */
	public RemoveBars(int count, int offset) {
		super();
		this.count = count;
		// The offset is kept separate from the count and passed as the first argument in execute.
		this.offset = offset;
	}

	/* (non-Javadoc)
	 * @see CVS.tools.offsettest.Operation#execute(CVS.tools.offsettest.TestSession)
	 */
	@Override
	public void execute(TestSession session) {

		System.err.println("Execute: " + this);

		// The offset and count go to removeBars as its first and second arguments, and from there
		// to setRange unchanged.
		session.removeBars(offset, count);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {

		return "Remove " + count + " bars at " + offset;
	}
}
