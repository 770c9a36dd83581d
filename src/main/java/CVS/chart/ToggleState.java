/*
 * Decides whether the volume band and every sub-panel's right axis are shown, from a manual and an
 * auto flag. The flag just set wins on its own; the other flag counts only while the panel has
 * volume space, e.g. setManual(false) with auto true and no space hides them.
 */
package CVS.chart;

import java.util.Objects;
import java.util.Vector;

class ToggleState {

	private boolean manual = false;
	private boolean auto = false;
	final ChartArea panel;

	public ToggleState(ChartArea panel) {
		Objects.requireNonNull(panel);
		this.panel = panel;
		manual = false;
		auto = false;
	}

	final void setManual(boolean manual) {
		this.manual = manual;
		boolean state = this.manual || (auto && panel.hasVolumeSpace());
		applyState(state);
	}

	final void setAuto(boolean auto) {
		this.auto = auto;
		boolean state = this.auto || (manual && panel.hasVolumeSpace());
		applyState(state);
	}

	private void applyState(boolean state) {
		panel.volumeBand.setVisible(state);

		for(ChartPanel chart : (Vector<ChartPanel>) panel.subPanels) {
			chart.getRightAxis().setVisible(state);
		}

		// The layout's margin follows the band height while shown and drops to 0 when hidden.
		if(state) {
			panel.layoutRects.setLeftMargin(panel.volumeBand.getHeight());
		} else {
			panel.layoutRects.setLeftMargin(0);
		}
	}

}
