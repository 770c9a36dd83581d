/*
 * Links one chart data set in the shared registry to a DualTimeframeIndicator. It registers the
 * chart, listens for its bar events and calls the owner's update on each add, update, replace or
 * removal. The getValue methods read the high, low, first or last price of the latest bar, or of a
 * bar counted back from it. They answer NaN when the chart, bar or position is missing. release
 * undoes the registration and hands back its registry reference.
 */
package CVS.trend;

import CVS.LifecycleObject;
import CVS.chart.AbstractChart;
import CVS.chart.DataSetListener;
import CVS.chart.PriceBar;
import CVS.chart.SeriesAccessor;
import CVS.chartmonitor.ChartRegistry;

import java.util.Objects;
import java.util.Vector;

class PriceSource extends LifecycleObject implements DataSetListener {
	
	private ChartRegistry registry;
	private String seriesKey;
	private AbstractChart series;
	final DualTimeframeIndicator owner;
	
	public PriceSource(DualTimeframeIndicator owner, String dataSetName) {
		super();
		this.owner = Objects.requireNonNull(owner);
		this.seriesKey = dataSetName;
				
        registry = SharedDataHolder.acquire();
		// A null chart is accepted: no listener is attached, and every getValue returns NaN.
		series = registry.registerChart(dataSetName);
        if (series != null) {
            series.addModule(this);
        }
	}
		
	@Override
	public void release() {
		if (isReleased2()) {
			return;
		}
		
        if (series != null) {
            series.removeModule(this);
        }
        // Runs whether or not registration returned a chart, matching the register call in the
        // constructor.
        registry.unregisterChart(seriesKey);
        series = null;
        
        SharedDataHolder.release(registry);
        registry = null;
        super.release();
	}
	
    public double getValue(PriceField field) {
        // Read once into a local, so the null check and the later use see the same reference.
        AbstractChart series = this.series;
        if (series == null) {
            return Double.NaN;
        }
        
        Object bar = series.getStartTime().getLast();
        if (bar == null) {
            return Double.NaN;
        }
        
        return getValue(field, (PriceBar) bar);
    }
    
    public double getValue(PriceField field, int index) {
        AbstractChart series = this.series;
        if (series == null) {
            return Double.NaN;
        }
        
        SeriesAccessor bars = series.getStartTime();
        // The index is relative to the last bar: 0 is the latest and -1 the one before it. With 20
        // bars, index -1 gives position 18. Positions outside the series give NaN instead of an
        // exception.
        int position = bars.size() - 1 + index;
        Object bar = (position >= 0 && position < bars.size()) ? bars.itemAt(position) : null;
        if (bar == null) {
            return Double.NaN;
        }
        
        return getValue(field, (PriceBar) bar);
    }
    
    public double getValue(PriceField field, PriceBar bar) {
        if (bar == null) {
            return Double.NaN;
        }
        
        if (field == PriceField.HIGH) {
            return bar.high;
        } else if (field == PriceField.LOW) {
            return bar.low;
        } else if (field == PriceField.LAST) {
            return bar.last;
        } else if (field == PriceField.FIRST) {
            return bar.first;
        }
        
        return Double.NaN;
    }
	
	@Override
	public void onChanged() {
		// Do nothing here
	}

	@Override
	public void onBarRemoved(PriceBar bar) {
		owner.update();
	}

	@Override
	public void onBarUpdated(PriceBar bar) {
		owner.update();
	}

	@Override
	public void onBarReplaced(PriceBar bar) {
		owner.update();
	}

	@Override
	public void onBarsRemoved(Vector points) {
		owner.update();
	}

	@Override
	public void onBarsAdded(Vector points) {
		owner.update();
	}

	@Override
	public void onBarsUpdated(Vector points) {
		owner.update();
	}

	@Override
	public void onBarAdded(PriceBar bar) {
		owner.update();
	}	
}
