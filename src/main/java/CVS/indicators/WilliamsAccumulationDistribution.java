/*
 * Defines a Williams Accumulation Distribution indicator whose only component, WAD, is drawn as a
 * continuous white line. recalculate builds a CumulativeSwing over the chart's price series, and
 * computeComponentValue reads every value from it regardless of the component name. recalculate
 * must therefore run with a chart attached before any value is computed.
 */
package CVS.indicators;

import CVS.chart.AbstractChart;
import CVS.chart.AbstractIndicator;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;
import CVS.candle.pattern.CumulativeSwing;

import java.awt.Color;

/**
 * Williams Accumulation Distribution Indicator
 */

public class WilliamsAccumulationDistribution extends AbstractIndicator {

	/** Cumulative swing of the price series. */
	private CumulativeSwing swing;

	public WilliamsAccumulationDistribution() {
		super();

		setCategory(IndicatorGroup.VOLUME);
		setType("WAD");
		setDescription("Williams' Accumulation Distribution");
		
		addComponent("WAD", "Lines");
		setComponentProperty("WAD", "Line Color", Color.WHITE);
		setComponentProperty("WAD", "Line Width", Integer.valueOf(1));
		setComponentProperty("WAD", "Line Style", "Continuous");
	}

	/**
	 * Creates the components for the Accumulation/
	 * Distribution.
	 */
	@Override
	protected void recalculate() {
		AbstractChart chart = getChart();
		// With no chart, the swing object from the previous run is kept.
		if (chart == null) {
			return;
		}

		SeriesAccessor series = chart.getSeries();
		this.swing = new CumulativeSwing(series);
	}

	@Override
	protected double computeComponentValue(String componentName,
			Object position) {
		return this.swing.cumulativeSwing(position);
	}
}
