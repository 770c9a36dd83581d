/*
 * Resuming refreshes the panel's charts; pausing does nothing, so no state is kept between the
 * two.
 */
package CVS.chart;

import java.util.Objects;

class PanelListener implements Pausable {
	final ChartArea panel;

	PanelListener(ChartArea panel) {
		Objects.requireNonNull(panel);
		this.panel = panel;
	}

	@Override
	public void resume() {
		panel.refreshCharts();
	}

	@Override
	public void pause() { }

}
