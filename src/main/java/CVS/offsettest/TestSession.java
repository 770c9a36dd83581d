package CVS.offsettest;

import CVS.LifecycleObject;
import CVS.chart.ChartBarSeries;
import CVS.chart.ChartFrame;
import CVS.xml.XmlNode;

/**
 * The Class TestSession.
 */
class TestSession extends LifecycleObject {
	
	/** The session. */
	private ChartFrame session;
	
	/** The name. */
	private String name;
	
	/** The description. */
	private String description;
	
	/** The result. */
	private ChartBarSeries result;

	/**
	 * Instantiates a new test session.
	 *
	 * @param session the session
	 */
	public TestSession(ChartFrame session) {
		super();
		this.session = session;
		// Name and description are copied once here, so later changes on the pane do not show up.
		this.name = session.getName();
		this.description = session.getTitle();
		// This keeps the pane's chart layout object, and release hands it back to the pane.
		this.result = session.getSnapshot();
	}

	/* (non-Javadoc)
	 * @see CVS.LifecycleObject#release()
	 */
	@Override
	public synchronized void release() {

		// A second release returns at once, because the write-back below must happen only once.
		if (isReleased2()) {
			return;
		}
		// The layout is put back on the pane before the references are cleared, so changes made
		// through this session stay with the pane.
		session.setSnapshot(result);
		result = null;
		session = null;
		super.release();
	}

	/**
	 * To string.
	 *
	 * @return the string
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {

		return description;
	}

	/**
	 * Gets the offset.
	 *
	 * @return the offset
	 */
	public int getOffset() {

		// This returns the series bar count, while getBarCount returns the data size, and the two
		// are distinct. After release, every accessor dereferences a null result.
		return result.getBarCount();
	}
	
	/**
	 * Gets the end.
	 *
	 * @return the end
	 */
	public int getEnd() {
		return result.getVisibleCount();
	}

	/**
	 * Gets the ref time.
	 *
	 * @return the ref time
	 */
	public long getRefTime() {

		return result.getTimestamp();
	}

	/**
	 * Gets the bar count.
	 *
	 * @return the bar count
	 */
	public int getBarCount() {

		return result.getDataSize();
	}

	/**
	 * Removes the bars.
	 *
	 * @param from the from
	 * @param to the to
	 */
	public void removeBars(int from, int to) {

		// The arguments go unchanged to setRange in the order given.
		result.setRange(from, to);
	}

	/**
	 * Adds the bars.
	 *
	 * @param from the from
	 * @param to the to
	 */
	public void addBars(int from, int to) {

		result.addBars(from, to);
	}

	/**
	 * Gets the data.
	 *
	 * @return the data
	 */
	public XmlNode getData() {

		return result.getSettings();
	}

	/**
	 * Sets the data.
	 *
	 * @param data the new data
	 */
	public void setData(XmlNode data) {

		result.setSettings(data);
	}
}
