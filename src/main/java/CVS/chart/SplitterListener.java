/*
 * Reacts to named splitter moves on a chart. The two groups splitters copy one group layout onto
 * the other so both stay aligned, and the values-scale splitters snap to the current axis width.
 * Every handled name ends with a relayout and repaint; other names are ignored.
 */
package CVS.chart;

import java.util.Objects;

class SplitterListener implements NameHandler
{
	final ChartArea chart;

	SplitterListener(ChartArea chart)
	{
		Objects.requireNonNull(chart);
		this.chart = chart;
	}

	public void onSplitterMoved(String name)
	{
		if (name.equals("Primary Groups Splitter"))
		{
			chart.overlayGroups.copyFrom(chart.primaryGroups);
			chart.relayoutPanes();
			chart.repaintChart();
		}
		else if (name.equals("Overlay Groups Splitter"))
		{
			chart.primaryGroups.copyFrom(chart.overlayGroups);
			chart.relayoutPanes();
			chart.repaintChart();
		}
		else if (name.equals("Values Scale Splitter") || name.equals("Overlay Values Scale Splitter"))
		{
			if (name.equals("Values Scale Splitter"))
				chart.valuesSplitter.setPosition(chart.chartPanel.getLeftAxis().getBounds().width);
			else if (name.equals("Overlay Values Scale Splitter"))
			{
				// Without an overlay the overlay splitter is left alone, but the value scales are
				// still relaid out and repainted.
				if (chart.hasOverlay())
					chart.overlaySplitter.setPosition(chart.chartPanel.getRightAxis().getBounds().width);
			}

			chart.relayoutValuesScales();
			chart.repaintChart();
		}
	}
}
