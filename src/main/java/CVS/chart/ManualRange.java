package CVS.chart;

import CVS.xml.XmlNode;

/**
 * Scaling of one overlay: its limits, whether it shares the group scale (enabled), whether it
 * follows the primary values scale, and the overlay index it belongs to, saved with the limits.
 */
public class ManualRange extends ScalingSettings {

	private int index;

	private boolean enabled;

	private boolean syncWithPrimary;

	public ManualRange() {
		super();
	}

	public int getSortKey() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isSyncWithPrimary() {
		return syncWithPrimary;
	}

	public void setSyncWithPrimary(boolean sync) {
		syncWithPrimary = sync;
	}

	/**
	 * The overlay uses the primary values scale.
	 */
	public boolean isManual() {
		return syncWithPrimary;
	}

	public void setManual(boolean manual) {
		syncWithPrimary = manual;
	}

	/**
	 * While the overlay follows the primary scale, its axis is fixed to the primary range.
	 */
	public boolean isFixed() {
		return syncWithPrimary;
	}

	/**
	 * Following the primary scale, both axes range over all items together.
	 */
	public boolean isAutoRange() {
		return syncWithPrimary;
	}

	/**
	 * Fixes the limits to the two values, in either order.
	 */
	public void setLimits(double a, double b) {
		setAbsoluteLimits(Math.min(a, b), Math.max(a, b));
		setAutoResize(false);
	}

	public double getMin() {
		return getAbsoluteMin();
	}

	public double getMax() {
		return getAbsoluteMax();
	}

	@Override
	protected void writeSettings(XmlNode node) {
		super.writeSettings(node);
		node.setAttribute("index", String.valueOf(index));
		node.setAttribute("enabled", String.valueOf(enabled));
		node.setAttribute("syncWithPrimary", String.valueOf(syncWithPrimary));
	}

	public void loadSettings(XmlNode node) {
		readSettings(node);
		if (node == null)
			return;
		try {
			String value = node.getAttribute("index");
			index = value == null ? 0 : Integer.parseInt(value);
		} catch (NumberFormatException e) {
			index = 0;
		}
		enabled = Boolean.valueOf(node.getAttribute("enabled"));
		syncWithPrimary = Boolean.valueOf(node.getAttribute("syncWithPrimary"));
	}

	/**
	 * The index stays: it belongs to the overlay, not to the copied scaling.
	 */
	@Override
	public void copyFrom(ScalingSettings from) {
		super.copyFrom(from);
		if (from instanceof ManualRange) {
			enabled = ((ManualRange) from).enabled;
			syncWithPrimary = ((ManualRange) from).syncWithPrimary;
		}
	}

	@Override
	public void reset() {
		super.reset();
		enabled = false;
		syncWithPrimary = false;
	}

	@Override
	public Object clone() {
		ManualRange copy = new ManualRange();
		copy.copyFrom(this);
		copy.index = index;
		return copy;
	}
}
