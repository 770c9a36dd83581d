/*
 * Stacks a chart area and overlay panels in one layered pane, with the chart on the default layer
 * and every registered panel on layer 1 above it. Adding or removing a panel only updates the list
 * and posts a PaneRebuildTask, which later calls rebuildLayers unless the pane has been released
 * by then.
 */
package CVS.chart;

import CVS.collections.ObjectList;
import CVS.util.SwingUtils;

import javax.swing.BorderFactory;
import javax.swing.JLayeredPane;

class ChartLayerPane extends JLayeredPane implements ItemCollection
{
	/**
	 * Once set, release does nothing more and pending rebuild tasks skip their work.
	 */
	private boolean released = false;

	private ChartArea chart;
	private ObjectList layers;

	public ChartLayerPane(ChartArea chart)
	{
		this.chart = chart;
		layers = new ObjectList();
		rebuildLayers();
	}

	public void release()
	{
		if (released)
			return;

		layers.release();
		chart = null;
		released = true;
	}

	public boolean isReleased()
	{
		return(released);
	}

	private void scheduleRefresh()
	{
		SwingUtils.invokeLater(new PaneRebuildTask(this));
	}

	/**
	 * Rebuilds all children from the list. setLayer is called before each add so that JLayeredPane
	 * puts the component on the intended layer.
	 */
	final void rebuildLayers()
	{
		removeAll();
		setLayer(chart, JLayeredPane.DEFAULT_LAYER);

		for (int i = 0 ; i < layers.size() ; i++)
			setLayer((BoundedPanel)layers.get(i), 1);

		add(chart);

		// the container's own add, not the panel registration below
		for (int i = 0 ; i < layers.size() ; i++)
			super.add((BoundedPanel)layers.get(i));

		setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
	}

	public void addItem(BoundedPanel panel)
	{
		// Panels share the chart's viewport, so this needs an unreleased pane because release
		// clears chart.
		panel.setViewport(chart.getViewport());
		layers.add(panel);
		scheduleRefresh();
	}

	public void removeItem(BoundedPanel panel)
	{
		layers.removeIdentity(panel);
		scheduleRefresh();
	}

	public boolean containsItem(BoundedPanel panel)
	{
		return (layers.indexOf(panel) >= 0);
	}

	public void setBounds(int x, int y, int width, int height)
	{
		super.setBounds(x, y, width, height);

		try
		{
			// The chart always fills the pane from its origin. Any throwable is swallowed,
			// including the one from a null chart after release.
			chart.setBounds(0, 0, width, height);
		}
		
		catch (Throwable ex)
		{
		}
	}
}
