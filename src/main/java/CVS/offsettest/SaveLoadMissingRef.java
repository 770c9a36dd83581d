/*
 * Saves the session's settings, removes and re-adds 100 bars, then reloads the settings with their
 * reference timestamp moved one year later.
 */
package CVS.offsettest;

import CVS.util.DateTime;
import CVS.xml.XmlNode;

/**
 * The Class SaveLoadMissingRef.
 */
class SaveLoadMissingRef extends Operation {

	/**
	 * Instantiates a new save load missing ref.
	 */
	public SaveLoadMissingRef() {
		super();
	}

	/* (non-Javadoc)
	 * @see CVS.tools.offsettest.Operation#execute(CVS.tools.offsettest.TestSession)
	 */
	@Override
	public void execute(TestSession session) {

		// 365 × 24 × 60 × 60 × 1000 = 31,536,000,000 milliseconds; the long literal keeps the
		// product from overflowing int.
		final long MILLIS_IN_YEAR = 365L * 24 * 60 * 60 * 1000;
		XmlNode saved;
		XmlNode offset;
		String timeString;
		long time, newTime;

		System.err.println("Execute: " + this);

		saved = session.getData();
		session.removeBars(0, 100);
		session.addBars(session.getBarCount(), 100);
		offset = saved.getChild("offset");
		timeString = offset.getAttribute("refTimestamp");
		// A missing or non-numeric refTimestamp makes parseLong throw NumberFormatException before
		// setData runs.
		time = Long.parseLong(timeString);
		newTime = time + MILLIS_IN_YEAR;
		offset.setAttribute("refTimestamp", String.valueOf(newTime));
		System.err.println("Change ref from: " + (new DateTime(time)) + " to " + (new DateTime(newTime)));
		session.setData(saved);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {

		return "Save / load missing ref";
	}
}
