package CVS.offsettest;

/**
 * The Class AddLastBars.
 */
class AddLastBars extends Operation {

	/** The count. */
	private int count;

	/**
	 * Instantiates a new adds the last bars.
	 *
	 * @param count the count
	 */
	public AddLastBars(int count) {
		// The count is fixed at construction, but the insert position is only read in execute.
		super();
		this.count = count;
	}

	/* (non-Javadoc)
	 * @see CVS.tools.offsettest.Operation#execute(CVS.tools.offsettest.TestSession)
	 */
	@Override
	public void execute(TestSession session) {

		System.err.println("Execute: " + this);

		// The session's current bar count is used as the position and read at execute time, so it
		// reflects earlier adds and removes.
		session.addBars(session.getBarCount(), count);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {

		return "Add last " + count + " bars";
	}
}
