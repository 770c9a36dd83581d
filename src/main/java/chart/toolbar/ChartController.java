/*
 * Connects a chart host to a chart tools toolbar. The constructor builds a PadModel from the
 * chart's pad settings and the host's chart panel, wraps it in a ChartToolsToolbar, and registers
 * that toolbar with the host both as an input listener and as a hit tester. The ToolPad calls pass
 * straight to the toolbar, and release removes both registrations before releasing the toolbar.
 */
package chart.toolbar;

import CVS.LifecycleObject;
import CVS.chart.ChartSettings2;
import CVS.q.c.layout.Layer;
import CVS.charts.primitives.MessageSink;
import app.chart.toolpad.model.ChartToolsHost;
import app.chart.toolpad.model.ChartToolsSettings;
import app.chart.toolpad.model.PropertyListener;
import app.chart.toolpad.model.ToolPad;
import CVS.chart.toolbar.pad.PadModel;

/**
 * Thin wrapper connecting the chart-level ToolPad to ChartToolsToolbar.
 */
public class ChartController extends LifecycleObject implements ToolPad 
{
	private final PadModel chartModel;
	private final ChartToolsToolbar toolbar;
	private ChartToolsHost host;
	private ChartToolsSettings chart;

	public ChartController(ChartToolsHost host, ChartSettings2 chart) 
	{
		this.host = host;
		this.chart = chart.getChartToolsPadSettings();
		this.chartModel = new PadModel(chart.getChartToolsPadSettings(), host.getChartPanel());
		this.toolbar = new ChartToolsToolbar(host.getHost(), chartModel);
		host.addInputListener((Layer) toolbar);
		host.addHitTester((MessageSink) toolbar);
	}

	@Override
	public void release() 
	{
		// Release runs only once; a repeated call returns here without unregistering from the host
		// again.
		if (isReleased2()) 
		{
			return;
		}
		host.removeInputListener((Layer) toolbar);
		host.removeHitTester((MessageSink) toolbar);
		toolbar.release();
		chart = null;
		super.release();
	}

	@Override
	public void addGraphics(ChartSettings2 chart) 
	{
		toolbar.applyContext(chart);
	}

	@Override
	public void removeGraphics(ChartSettings2 chart) 
	{
		// Writes the toolbar's current position and pad settings into the given chart settings.
		this.toolbar.saveBounds(chart);
	}

	@Override
	public void setListener(PropertyListener listener) 
	{
		this.toolbar.setListener(listener);
	}

	@Override
	public void show() 
	{
		// Flips the pad's enabled flag rather than forcing it on, so two calls restore the
		// original state.
		chart.setPadEnabled(!chart.isPadEnabled());
	}
}
