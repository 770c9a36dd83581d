package CVS.offsettest;

/**
 * The Class AddBars.
 */
class AddBars extends Operation {

	/** The bar count. */
	private int barCount;
	
	/** The offset. */
	private int offset;

	/**
	 * Instantiates a new adds the bars.
	 *
	 * @param barCount the bar count
	 * @param offset the offset
	 */
	public AddBars(int barCount, int offset) {
		// Any change made here is lost when the subclass field initializers run.
		super();
		this.barCount = barCount;
		this.offset = offset;
	}

	/* (non-Javadoc)
	 * @see CVS.tools.offsettest.Operation#execute(CVS.tools.offsettest.TestSession)
	 */
	@Override
	public void execute(TestSession session) {

		System.err.println("Execute: " + this);

		// The offset goes first and the count second, and both are forwarded unchanged to the
		// chart series.
		session.addBars(offset, barCount);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {

		return "Add " + barCount + " bars at " + offset;
	}
}
