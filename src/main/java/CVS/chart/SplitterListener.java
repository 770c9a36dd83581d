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

	/**
	 * Splitters are matched by name; unknown names are ignored, and a null name throws.
	 */
	public void onSplitterMoved(String name)
	{
		if (name.equals("Primary Groups Splitter"))
		{
			chart.primaryGroups.setSplitter(chart.overlayGroups);
			// Layout runs before repaint so that the repaint sees the new pane sizes.
			chart.relayoutPanes();
			chart.repaintChart();
		}
		else if (name.equals("Overlay Groups Splitter"))
		{
			chart.overlayGroups.setSplitter(chart.primaryGroups);
			chart.relayoutPanes();
			chart.repaintChart();
		}
		else if (name.equals("Values Scale Splitter") || name.equals("Overlay Values Scale Splitter"))
		{
			if (name.equals("Values Scale Splitter"))
				chart.valuesSplitter.setPrimaryPosition(chart.primaryValuesScale.getWidth());
			else if (name.equals("Overlay Values Scale Splitter"))
			{
				// The overlay scale's width is read only when an overlay exists.
				if (chart.hasOverlay())
					chart.valuesSplitter.setOverlayPosition(chart.overlayValuesScale.getWidth());
			}

			chart.relayoutValuesScales();
			chart.repaintChart();
		}
	}
}
