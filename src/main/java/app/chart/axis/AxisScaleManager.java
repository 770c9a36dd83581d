/*
 * Computes and applies the axis size for a chart area. It follows the paired plot through
 * onPairChanged, keeping it as the listener when it implements AxisListener, and tracks overlays
 * by name through the group callbacks. The size is pushed to the chart area only while the manager
 * is active: the listener is enabled, or some overlay's chart data view is an enabled
 * AxisListener.
 */
package app.chart.axis;

import CVS.LifecycleObject;
import CVS.chart.AbstractChart;
import CVS.chart.ChartArea;
import CVS.chart.ChartOverlay;
import CVS.chart.GroupListener;
import CVS.chart.PairListener;
import CVS.chart.PlotItem;

import java.util.HashMap;

public final class AxisScaleManager extends LifecycleObject implements GroupListener, PairListener {

	private ChartArea chartArea;
	private AxisListener listener;
	/**
	 * Overlays keyed by overlay name; the first one registered under a name is kept.
	 */
	private HashMap seriesByName;
	private int padding;
	private int size;

	public AxisScaleManager(ChartArea container) {
		this.chartArea = container;
		this.seriesByName = new HashMap();
	}

	@Override
	public void release() {
		if(isReleased2()) {
			return;
		}
		this.seriesByName.clear();
		this.chartArea = null;
		this.listener = null;
		super.release();
	}

	@Override
	public void onPairChanged(PlotItem oldPlot, PlotItem newPlot) {
		// The old plot is detached only if it is the current listener.
		if(oldPlot instanceof AxisListener axis && axis == this.listener) {
			axis.detach(this);
			this.listener = null;
		}
		if(newPlot instanceof AxisListener axis) {
			axis.attach(this);
			this.listener = axis;
		}
	}

	public void setPadding(int padding) {
		if(this.padding == padding) {
			return;
		}
		this.padding = padding;
		updateSize();
	}

	public int getSize() {
		return this.size;
	}

	private void updateSize() {
		// Never below 3: padding 0 gives 4, padding -1 gives 3, padding -5 still 3.
		final int size = Math.max(3, this.padding + 4);
		// No change when the area already has that size; an inactive manager only records the new
		// size.
		if(this.chartArea.getAxisSize() == size) {
			return;
		}
		this.size = size;
		if(isActive()) {
			this.chartArea.setAxisSize(size);
		}
	}

	public boolean isActive() {
		boolean active = false;
		// Without an attached listener nothing counts, not even enabled overlays.
		if(this.listener == null) {
			return active;
		}

		active = this.listener.isEnabled();

		//  if the attached plot is not enabled,
		//  check the overlaid charts
		if(active == false && this.seriesByName.isEmpty() == false) {
			for(Object value : this.seriesByName.values()) {
				final ChartOverlay series = (ChartOverlay)value;
				if(series == null) continue;

				AbstractChart chart = series.getOverlayChart();
				if(chart == null) {
					continue;
				}
				if(chart.getDataView() instanceof AxisListener axis) {
					active |= axis.isEnabled();
					if(active) {
						break;
					}
				}
			}
		}
		return active;
	}

	private void registerSeries(ChartOverlay series) {
		if(series == null) {
			return;
		}
		// Duplicate names are ignored, so onIndicatorChanged does not replace an existing entry.
		if(this.seriesByName.containsKey(series.getOverlayName()) == false) {
			this.seriesByName.put(series.getOverlayName(), series);
		}
	}

	@Override
	public void onIndicatorAdded(ChartOverlay series) {
		registerSeries(series);
	}

	@Override
	public void onIndicatorRemoved(ChartOverlay series) {
		if(series == null) {
			return;
		}
		final String name = series.getOverlayName();
		if(this.seriesByName.containsKey(name)) {
			this.seriesByName.remove(name);
		}
	}

	@Override
	public void onIndicatorChanged(ChartOverlay series) {
		registerSeries(series);
	}

	@Override
	public void onChanged() {
		this.seriesByName.clear();
	}
}
