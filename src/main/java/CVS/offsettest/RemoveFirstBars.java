package CVS.offsettest;

/**
 * The Class RemoveFirstBars.
 */
class RemoveFirstBars extends Operation {

	/** The count. */
	private int count;

	/**
	 * Instantiates a new removes the first bars.
	 *
	 * @param count
	 *            the count
	 */
	public RemoveFirstBars(int count) {
		super();
		this.count = count;
	}

	/*
	 * (non-Javadoc)
	 * @see CVS.tools.offsettest.Operation#execute(CVS.tools.offsettest.TestSession)
	 */
	@Override
	public void execute(TestSession session) {

		System.err.println("Execute: " + this);

		// A fixed first argument of 0 applies the count from the start of the series.
		session.removeBars(0, count);
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {

		return "Remove first " + count + " bars";
	}
}
