package CVS.chart;

import CVS.ComponentsV2.PopupContent;

import java.util.Objects;

/**
 * Keeps which overlay pane of the chart preferences panel was focused last: the overlay focus
 * manager sets its number when an "overlay_no_<n>" pane gains the focus.
 */
class ChartHost {
	/** The number of the focused overlay pane; -1 until one gains the focus. */
	private int overlayIndex = -1;

	/**
	 * The preferences panel is only checked for null and is not stored.
	 */
	ChartHost(PopupContent panel) {
		Objects.requireNonNull(panel);
	}

	void setOverlayIndex(int overlayIndex) {
		this.overlayIndex = overlayIndex;
	}
}
