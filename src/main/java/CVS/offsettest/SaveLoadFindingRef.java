package CVS.offsettest;

import CVS.xml.XmlNode;

/**
 * The Class SaveLoadFindingRef.
 */
class SaveLoadFindingRef extends Operation {

	/**
	 * Instantiates a new save load finding ref.
	 */
	public SaveLoadFindingRef() {
		super();
	}

	/* (non-Javadoc)
	 * @see CVS.tools.offsettest.Operation#execute(CVS.tools.offsettest.TestSession)
	 */
	@Override
	public void execute(TestSession session) {

		XmlNode saved;

		System.err.println("Execute: " + this);

		// Settings are taken before the bars change and restored afterwards, so the saved
		// reference is applied to a series shifted by 100 bars.
		saved = session.getData();
		session.removeBars(0, 100);
		// The insert position is read after the removal, so the 100 bars go after the reduced
		// data.
		session.addBars(session.getBarCount(), 100);
		session.setData(saved);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {

		return "Save / load finding ref";
	}
}
