/*
 * Plots On Balance Volume by returning, for each time, the signed volume sum from a
 * SignedVolumeSum built over the chart's start time.
 */
package CVS.indicators;

import CVS.candle.pattern.SignedVolumeSum;
import CVS.chart.AbstractChart;
import CVS.chart.AbstractIndicator;
import CVS.chart.IndicatorGroup;
import CVS.chart.SeriesAccessor;

import java.awt.Color;

/**
 * Granville's On Balance Volume Indicator
 */
public class OnBalanceVolumeIndicator extends AbstractIndicator
{
	private SignedVolumeSum volume;

	public OnBalanceVolumeIndicator()
	{
		setCategory(IndicatorGroup.VOLUME);
		setType("OBV");
		setDescription("Granville's On Balance Volume");
		addComponent("OBV", "Lines");
		setComponentProperty("OBV", "Line Color", Color.WHITE);
		setComponentProperty("OBV", "Line Width", Integer.valueOf(1));
		setComponentProperty("OBV", "Line Style", "Continuous");
	}

	@Override
	protected double computeComponentValue(String componentName, Object time)
	{
		// recalculate must have run with a data set first, because volume is null until then.
		return volume.signedVolumeSum(time);
	}

	@Override
	protected void recalculate()
	{
		AbstractChart dataSet = getDataSet();
		// Without a data set, any SignedVolumeSum from an earlier call stays in place.
		if (dataSet == null) return;
		SeriesAccessor start = dataSet.getStartTime();
		volume = new SignedVolumeSum(start);
	}
}
