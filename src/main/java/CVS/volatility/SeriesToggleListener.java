package CVS.volatility;

import CVS.ComponentsV2.listener.CheckListener;

import java.util.Objects;

/**
 * Shows or hides the chart series named by a toggled check box, then redraws the chart.
 */
class SeriesToggleListener implements CheckListener {

	final VolatilityChartPanel owner;

	SeriesToggleListener(VolatilityChartPanel owner) {
		Objects.requireNonNull(owner);
		this.owner = owner;
	}

	@Override
	public void checkPerformed(String name, boolean checked) {
		owner.setSeriesVisible(name, checked);
		owner.resetModel();
	}
}
