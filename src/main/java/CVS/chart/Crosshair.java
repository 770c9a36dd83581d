package CVS.chart;

/**
 * The crosshair of a chart panel, as far as the panel's key listener drives it: whether the
 * crosshair snaps to the bars (holding Shift turns snapping off).
 */
class Crosshair {
	private boolean snapEnabled = true;

	void setSnapEnabled(boolean snapEnabled) {
		this.snapEnabled = snapEnabled;
	}
}
