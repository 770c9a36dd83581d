package CVS.chart;

/**
 * The zoom controller of a chart panel, as far as the panel's key listener drives it: whether the
 * zoom is locked (releasing Shift locks it).
 */
class ZoomController {
	private boolean locked;

	void setLocked(boolean locked) {
		this.locked = locked;
	}
}
